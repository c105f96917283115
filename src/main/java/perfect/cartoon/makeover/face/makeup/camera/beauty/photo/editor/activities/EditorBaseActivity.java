package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.os.Bundle;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

/**
 * Base of the editor screens (MainActivity, CropActivity): slide transitions, the hooks a screen
 * fills in (edit mode, tool session, footer caption) and what happens when a dialog over the editor closes.
 */
public abstract class EditorBaseActivity extends AnimatedActivity {

    /** Runs after the subclass's onCreate has set its content view, so the footer caption can be set. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs for every subclass. A screen that leaves setFooterCaption empty gets no caption.
        setFooterCaption();
    }

    /** Sets the effect type this screen edits. */
    protected void initEditMode() {
    }

    /** Builds the tool description (label, icon, help) for the edit mode. */
    protected void initSession() {
    }

    /** Writes the screen's caption into its footer. */
    public void setFooterCaption() {
    }

    /** A dialog over the editor was closed: dialogs bring back the system bars, so hide them again. */
    public void onDialogClosed() {
        applyImmersiveMode();
    }

    /**
     * The welcome or premium dialog was closed without buying: in first-edit mode the onboarding goes
     * on with the showcase tutorial.
     */
    public void onSkipped() {
        applyImmersiveMode();
        // Outside first-edit mode, closing the dialog only hides the system bars again.
        if (AppPrefs.isFirstEditImage(this)) {
            onOnboardingFinished();
        }
    }

    /** Continues the first-edit tutorial once the onboarding dialogs are done. */
    public void onOnboardingFinished() {
    }
}
