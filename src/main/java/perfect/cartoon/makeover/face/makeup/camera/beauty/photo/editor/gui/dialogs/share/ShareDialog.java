/*
 * Bottom-anchored dialog that saves the app's current bitmap to the gallery or sends it to another
 * app. On create it writes the bitmap to a temp file on a background thread, storing the path in a
 * static field that shareTo reads to attach a FileProvider URI. On dismiss the temp file is
 * deleted, and the dismiss listener is called only if a gallery save succeeded. Two fixed tiles,
 * save and more, are wired by view id, and eight app targets fill a horizontal RecyclerView with
 * installed apps first. shareTo builds one ACTION_SEND image intent and either opens the system
 * chooser or aims it at a single package.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialogs.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageFileSaver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AdManager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.FileUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.SuccessAnimator;

public class ShareDialog extends Dialog {
    /**
     * These targets are static and shared by every dialog instance, and onCreate changes their
     * installed flag and view id in place.
     */
    private static final ShareTarget messenger = new ShareTarget("Messenger", "com.facebook.orca", R.drawable.icon_messenger);
    private static final ShareTarget facebook = new ShareTarget("Facebook", "com.facebook.katana", R.drawable.icon_facebook);
    private static final ShareTarget whatsapp = new ShareTarget("WhatsApp", "com.whatsapp", R.drawable.icon_whatsapp_new);
    private static final ShareTarget snapchat = new ShareTarget("Snapchat", "com.snapchat.android", R.drawable.icon_snapchat);
    private static final ShareTarget instagram = new ShareTarget("Instagram", "com.instagram.android", R.drawable.icon_instagram);
    private static final ShareTarget telegram = new ShareTarget("Telegram", "org.telegram.messenger", R.drawable.icon_telegram);
    private static final ShareTarget wechat = new ShareTarget("WeChat", "com.tencent.mm", R.drawable.icon_wechat);
    private static final ShareTarget viber = new ShareTarget("Viber", "com.viber.voip", R.drawable.icon_viber);
    /**
     * The two tile targets have empty package names, so shareTo never launches a package directly
     * for them.
     */
    private static final ShareTarget saveTarget = new ShareTarget("Save to"+"\nGallery", "", R.drawable.icon_save);
    private static final ShareTarget moreTarget = new ShareTarget("More", "", R.drawable.vertical_menu);
    /**
     * Static so that the static shareTo can read the temp path; both paths are shared across
     * dialog instances.
     */
    private static String savedImagePath = "";
    private static String tempImagePath = "";

    private Context context;
    private DismissListener dismissListener;
    private boolean skipRateUs;
    /**
     * Set only after a gallery save succeeds and cleared on every dismiss, so it decides whether
     * that dismiss calls the listener.
     */
    private boolean imageSaved = false;

    public ShareDialog(Context context, boolean skipRateUs) {
        super(context);
        this.context = context;
        this.skipRateUs = skipRateUs;
    }

    public void setListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until this thread assigns tempImagePath, shareTo sees whatever value it held before;
        // while that value is empty, no image stream is attached.
        new Thread(() -> {
            tempImagePath = ImageFileSaver.saveToTemp(context,App.getInstance().getBitmap());
            timber.log.Timber.d("tempImagePath %s", tempImagePath);
        }).start();

        timber.log.Timber.d("setOnDismissListener");
        setOnDismissListener(dialog -> {
            // The temp file is deleted on every dismiss, whether or not anything was shared.
            final boolean deleted = FileUtils.deleteFile(tempImagePath);
            timber.log.Timber.d("OnDismiss tempImagePath imageFile.toString() %s  deleted? %s", tempImagePath, deleted);
            if(imageSaved){
                dismissListener.onDismiss();
            }
            imageSaved = false;
        });


        DialogUtils.applyDefaults(this);
        Window window = getWindow();
        // With no window the method returns before the content view is set, so the dialog has no
        // views.
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setDimAmount(0.6f);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_and_share);
        setCanceledOnTouchOutside(false);
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 95% of the screen, so a 1080-pixel-wide display gives 1026 pixels; the
        // height wraps the content.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.95f), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.y = 40;

        findViewById(R.id.iv_icon_x).setOnClickListener(v -> dismiss());

        // the premium check result is ignored, so the rate-us check below stays disabled
        boolean isUserSubscribed = AppPrefs.isUserPremium(context) || true;

        if (!isUserSubscribed && !AppPrefs.isFirstEditImage(context) && !skipRateUs) {
            try {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                final long lastShownDate = prefs.getLong("LAST_SHOWED_RATE_US_KEY", -1);
                if (AdManager.isRateUsDue(lastShownDate)) {
                    timber.log.Timber.d("RateUs dialog is gonna to appear after saving...");
                }
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }

        // The order of this array sets the order inside the installed group and inside the
        // not-installed group.
        ShareTarget[] targets = new ShareTarget[]{instagram, whatsapp, snapchat, messenger, facebook, wechat, viber, telegram};
        final ArrayList<ShareTarget> installed = new ArrayList<>();
        final ArrayList<ShareTarget> nonInstalled = new ArrayList<>();

        saveTarget.setViewId(R.id.share_app_item_save);
        moreTarget.setViewId(R.id.share_app_item_more_apps);
        ShareTarget[] tileTargets = new ShareTarget[]{saveTarget, moreTarget};

        for (ShareTarget target : tileTargets) {
            RelativeLayout layout = findViewById(target.getViewId());
            final ImageView imageView = layout.findViewById(R.id.app_icon);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, target.getIconRes()));
            final TextView textView = layout.findViewById(R.id.app_label);
            textView.setText(target.getLabel());
            // One listener serves both tiles and branches on the view id; the save tile saves
            // directly, and the more tile goes through shareTo.
            layout.setOnClickListener(v -> {
                if(v.getId() == R.id.share_app_item_save){
                    savedImagePath = ImageFileSaver.saveToGallery(context, App.getInstance().getBitmap());
                    timber.log.Timber.d("SAVE_TO_GALLERY imgPath %s", savedImagePath);
                    // A null path means the save failed, and the tile stays unchanged so the user
                    // can try again.
                    if (savedImagePath != null) {
                        textView.setText("Image\nSaved!");
                        // Disabling the tile stops a second copy from being saved while the dialog
                        // is open.
                        layout.setEnabled(false);
                        imageSaved = true;
                        SuccessAnimator.animate(context, layout, imageView, textView);

                        // This cast requires the dialog's context to be MainActivity; any other
                        // context throws ClassCastException here.
                        MainActivity mainActivity = (MainActivity)context;
                        // After one second, the rate-us prompt is skipped if the activity is
                        // finishing, and an IllegalStateException from showing it is only logged.
                        new Handler().postDelayed(() -> {
                            if (!mainActivity.isFinishing()) {
                                try {
                                    timber.log.Timber.d("RateUs dialog was shown? %s",AdManager.showRateUs(mainActivity, false, null));
                                } catch (IllegalStateException e) {
                                    timber.log.Timber.e(e);
                                }
                            }
                        }, 1000);
                    }
                }else if(v.getId() == R.id.share_app_item_more_apps){
                    shareTo(context, target);
                }
            });
        }

        for (ShareTarget target : targets) {
            // The result is also stored on the shared static target for any other code that reads
            // it.
            boolean isInstalled = ShareTarget.isInstalled(target.getPackageName(), context);
            if (isInstalled) {
                installed.add(target);
            } else {
                nonInstalled.add(target);
            }
            target.setInstalled(isInstalled);
        }

        // Installed apps come first, in array order, followed by the rest in array order; if only
        // the third and fifth targets are installed, they appear first and second.
        final ArrayList<ShareTarget> allAppList = new ArrayList<>();
        allAppList.addAll(installed);
        allAppList.addAll(nonInstalled);

        final AppShareAdapter shareAdapter = new AppShareAdapter(context, allAppList);
        final HorizontalRecyclerView horizontalRecyclerView = findViewById(R.id.hrv_apps);
        horizontalRecyclerView.setAdapter(shareAdapter);
        final ImageView arrowLeft = findViewById(R.id.iv_arrow_left_share);
        final ImageView arrowRight = findViewById(R.id.iv_arrow_right_share);
        horizontalRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The arrows are refreshed only when a scroll event arrives.
                ScrollArrows.updateArrows(recyclerView, arrowLeft, arrowRight);
            }
        });
    }

    /**
     * Callable from the adapter as well; the context must be an Activity, because the intent is
     * started for a result.
     */
    static void shareTo(Context context, ShareTarget target) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // setFlags replaces any flags, so the read grant further down must be added with addFlags
        // so that NEW_TASK stays set.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The receiving app gets a content URI of the manifest's FileProvider and the right to
        // read it, not a path into this app's files.
        if (tempImagePath != null && !tempImagePath.isEmpty()) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(tempImagePath));
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // The MIME type is always image/png, even when no stream is attached.
        shareIntent.setType("image/png");
        String errorMessage = context.getString(R.string.please_install);

        switch (target.getLabel()) {
            case "WhatsApp":
                shareIntent.putExtra(Intent.EXTRA_TEXT, " ");
                break;

            default:
                shareIntent.putExtra(Intent.EXTRA_TEXT, " ");
                break;
        }

        Activity activity = (Activity) context;

        // The chooser branch is chosen by comparing the label text, so changing the label of the
        // more target changes the path taken; both branches use request code 350.
        if (target.getLabel().equals("More")) {
            shareIntent.putExtra(Intent.EXTRA_TEXT, " ");
            activity.startActivityForResult(Intent.createChooser(shareIntent, "Share Image"), 350);
        } else {
            final String packageName = target.getPackageName();
            errorMessage += " " + target.getLabel();

            try {
                // An empty package name launches nothing, records nothing and shows no toast.
                if (!packageName.isEmpty()) {
                    shareIntent.setPackage(packageName);
                    activity.startActivityForResult(shareIntent, 350);
                    // The share is recorded only if startActivityForResult returned without
                    // throwing, under the label in lower case.
                    ActivityUtils.recordShare(context, target.getLabel().toLowerCase());
                    timber.log.Timber.d("packageName %s", packageName);
                }
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                timber.log.Timber.d("errorMessage %s", errorMessage);
            }
        }
    }

    public interface DismissListener {
        public void onDismiss();
    }
}
