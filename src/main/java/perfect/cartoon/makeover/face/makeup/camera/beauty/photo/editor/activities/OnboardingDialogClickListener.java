package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import l.a.a_2;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;

class OnboardingDialogClickListener implements WelcomeDialog.WelcomeListener {
    final MainActivity activity;

    OnboardingDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWelcomeClosed() {
        a_2.a("onDismissPurchaseDialogListener");
        activity.onSkipped();

    }

    @Override
    public void onPurchaseShown() {
        activity.showPurchase();
    }
}
