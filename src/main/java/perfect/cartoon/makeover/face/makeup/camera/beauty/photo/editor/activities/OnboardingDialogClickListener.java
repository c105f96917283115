/*
 * Routes WelcomeDialog events to MainActivity: closing the welcome dialog continues with
 * onSkipped, and the purchase event calls showPurchase. It holds no state besides the activity
 * reference.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;

class OnboardingDialogClickListener implements WelcomeDialog.WelcomeListener {
    final MainActivity activity;

    OnboardingDialogClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onWelcomeClosed() {
        Timber.d("onDismissPurchaseDialogListener");
        activity.onSkipped();

    }

    @Override
    public void onPurchaseShown() {
        activity.showPurchase();
    }
}
