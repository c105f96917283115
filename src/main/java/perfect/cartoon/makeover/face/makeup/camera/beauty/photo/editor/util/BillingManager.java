package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing.PurchaseManager;

/**
 * Ties a screen's billing helper to the screen's lifecycle: resume re-checks the purchases,
 * release closes the billing connection. Between pause and resume nothing runs, so pause has
 * nothing to stop.
 */
public class BillingManager {

    private final PurchaseManager purchaseManager;

    public BillingManager(PurchaseManager purchaseManager) {
        this.purchaseManager = purchaseManager;
    }

    public void pause() {
    }

    public void resume() {
        purchaseManager.restorePurchases();
    }

    public void release() {
        purchaseManager.release();
    }
}
