/*
 * Opens the Matisse picker from an activity so the user can choose one image or take a new photo,
 * with the result returned to that activity. The selection listeners only log. Any exception while
 * setting up the picker is logged and shown to the user as a short toast instead of being thrown.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.picker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

public class MatisseLauncher {

    public static void openPicker(final Activity activity) {
        try {
            // The callbacks passed to Matisse route its toasts to ViewUtils and its app-open
            // requests to ActivityUtils.
            SelectionCreator selectorCreator = Matisse
                    .from(
                            activity,
                            new Matisse.PickerCallback() {
                                @Override
                                public void showToast(final View view, final String message, final Context context) {
                                    ViewUtils.showCustomToast(view, message, context);
                                }

                                @Override
                                public void openApp(final View view, final String packageName, final Context context) {
                                    ActivityUtils.openApp(context, packageName);
                                }
                            },
                            view -> {
                                // Views are marked sensitive in Appsee only when the beta_flavor
                                // string equals prod, ignoring case, and the Appsee preference is
                                // on.
                                if ("prod".equalsIgnoreCase(activity.getString(R.string.beta_flavor)) &&
                                        AppPrefs.isAppseeEnabled(activity)) {
                                    com.appsee.Appsee.markViewAsSensitive(view);
                                }
                            })
                    .choose(MimeType.ofImage(), false);
            selectorCreator.countable(true);
            selectorCreator.capture(true);
            selectorCreator.showSingleMediaType(false);
            // The authority must match a FileProvider declared by the app, or taking a photo
            // fails.
            selectorCreator.captureStrategy(
                    new CaptureStrategy(
                            true,
                            "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.fileprovider"));
            selectorCreator.maxSelectable(1);
            // The later restrictOrientation call replaces this value, so the picker runs with
            // USER_PORTRAIT.
            selectorCreator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            selectorCreator.thumbnailScale(0.85f);
            selectorCreator.imageEngine(new GlideImageLoader());
            selectorCreator.setOnSelectedListener(
                    (uriList, pathList) -> {
                        timber.log.Timber.i("onSelected: uriList=%s", uriList);
                        timber.log.Timber.i("onSelected: pathList=%s", pathList);
                    });
            selectorCreator.setOnCheckedListener(
                    isChecked -> timber.log.Timber.i("onCheck: isChecked=%s", isChecked));
            selectorCreator.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
            selectorCreator.theme(R.style.Matisse_Selfix);
            // The chosen image arrives in the activity's onActivityResult under request code 9999,
            // which that handler must check.
            selectorCreator.forResult(9999);

        } catch (Exception e) {
            timber.log.Timber.e(e);
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
