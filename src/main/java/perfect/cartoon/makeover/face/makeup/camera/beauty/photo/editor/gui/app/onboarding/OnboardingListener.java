package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding;

/**
 * Told when the onboarding ends: finished through, or skipped (a paywall closed).
 */
public interface OnboardingListener {
    void onOnboardingFinished();

    /**
     * Called instead of onOnboardingFinished, not after it.
     */
    void onSkipped();
}
