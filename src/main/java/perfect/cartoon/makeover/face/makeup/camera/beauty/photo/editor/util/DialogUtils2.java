package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.PremiumActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.consent.ConsentDialog;

/**
 * The session-analytics consent dialog.
 */
public class DialogUtils2 {

    /**
     * "OK" turns the analytics on. "No" (when withNo) turns them off, and "Go premium" (when
     * withPremium) opens the premium screen.
     */
    public static void showConsentDialog(final FragmentActivity activity, boolean withNo, boolean withPremium) {
        ConsentDialog dialog = ConsentDialog.newInstance()
                .setFirstCallback(() -> AppPrefs.setAppseeEnabled(activity, true));
        if (withNo) {
            dialog.setSecondCallback(() -> AppPrefs.setAppseeEnabled(activity, false));
        }
        if (withPremium) {
            dialog.setThirdCallback(() -> activity.startActivity(new Intent(activity, PremiumActivity.class)));
        }
        dialog.show(activity);
    }

    /**
     * Opens the privacy policy that the dialog's linked line points to.
     */
    public static void handleLinkClick(ConsentDialog dialog) {
        Context context = dialog.requireContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.privacy_policy_url))));
        } catch (ActivityNotFoundException e) {
            Timber.e(e);
        }
    }
}
