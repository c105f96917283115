package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.Context;

/**
 * Filters screen: GPU image filters, or the ArtBot server filters when started with ARTBOT_FILTERS.
 */
public class FiltersActivity extends BaseActivity {

    public void showUnlockBanner() {
    }

    public void hideUnlockBanner() {
    }

    public void setPremiumPending(boolean pending) {
    }

    public void showBottomBar() {
    }

    public static void showErrorToast(String message, Context context) {
    }
}
