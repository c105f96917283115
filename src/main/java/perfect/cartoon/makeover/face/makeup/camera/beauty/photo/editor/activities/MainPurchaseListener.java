/*
 * Purchase callbacks that close MainActivity's dialog. BaseActivity calls onImmersiveMode first on
 * every purchase-flow result, closing it through DialogUtils.dismissSafely; after a completed
 * purchase onPurchaseComplete dismisses it directly and continues with onSkipped.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils;

class MainPurchaseListener implements BaseActivity.PurchaseListener {
    final MainActivity activity;

    MainPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseComplete(String sku) {
        Timber.d("onUserIsPremium! welcomeDialog from MainActivity");
        activity.dialog.dismiss();
        activity.onSkipped();
    }

    @Override
    public void onImmersiveMode() {
        DialogUtils.dismissSafely(activity.dialog);
    }
}
