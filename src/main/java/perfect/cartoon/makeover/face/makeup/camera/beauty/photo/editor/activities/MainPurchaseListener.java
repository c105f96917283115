package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import l.a.a_2;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils;

class MainPurchaseListener implements BaseActivity.PurchaseListener {
    final MainActivity activity;

    MainPurchaseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseComplete(String sku) {
        a_2.a("onUserIsPremium! welcomeDialog from MainActivity");
        activity.dialog.dismiss();
        activity.onSkipped();
    }

    @Override
    public void onImmersiveMode() {
        DialogUtils.dismissSafely(activity.dialog);
    }
}
