/*
 * Shows the edited picture after a save and offers the next steps: share it, view it full screen,
 * start a new edit, or open the premium screen. The bitmap comes from the App singleton; onCreate
 * saves it to the gallery through showSavedBadge unless the screen was opened as a demo, and
 * isDemo decides which controls are visible. Starting a new edit runs a chain: read permission,
 * then write permission, then the Matisse picker. Results from the picker, the premium screen and
 * the share targets all come back through onActivityResult, keyed by request code. A delayed
 * interstitial is queued on a Handler that onDestroy clears.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.io.File;
import java.util.List;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageFileSaver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog.DialogCallback;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.picker.MatisseLauncher;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AdManager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewAnimator;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

/**
 * Handles its own clicks through one onClick that switches on view id, and implements
 * DialogCallback.
 */
public class SaveActivity extends BaseActivity implements View.OnClickListener, DialogCallback {
    static {
        // Runs once when the class loads, so AppCompat can inflate vector drawables from resources
        // for every instance.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request code 5 is matched in onActivityResult, which reads the premium screen's "save_once"
     * and "purchased" extras.
     */
    private void openPremium() {
        startActivityForResult(new Intent(this, PremiumActivity.class), 5);
    }

    private LinearLayout editNextPremiumContainer;
    private RelativeLayout fullscreenLayout;
    private ImageView fullscreenImage;
    private TextView reeditText;
    private ImageView backButton;
    private TextView titleText;
    private ImageView previewImage;
    private LinearLayout demoDescriptionLayout;
    private LinearLayout shareBar;
    private LinearLayout savedBadge;
    private LinearLayout hdQualityLayout;
    private LinearLayout actionContainer;
    /**
     * Read from the "DEMO_PIC_RES" extra in onCreate before initViews, which already depends on
     * it.
     */
    private boolean isDemo;
    /**
     * Only the request-600 branch of onActivityResult reads this, and that branch returns when it
     * is null.
     */
    private Uri savedUri;
    // Holds the delayed interstitial, removed at destroy.
    private Handler interstitialHandler;

    /**
     * First step of the new-edit chain. When the permission is already held, the chain goes on at
     * once; otherwise it goes on in onRequestPermissionsResult under code 4401.
     */
    public void checkReadPermission() {
        // Check for the read external storage permission
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted, request it.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 4401);
        } else {
            onReadPermissionGranted();
        }
    }

    public void checkWritePermission() {
        // Check for the write external storage permission
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            // If the permission is not granted, request it.
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 4402);
        } else {
            onWritePermissionGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Granted only when there is exactly one result and it is PERMISSION_GRANTED, so an empty
        // grantResults array from an interrupted request counts as denied.
        boolean permissionGranted;
        //Init boolean to check whether permission was granted or not
        permissionGranted = grantResults.length == 1 && grantResults[grantResults.length - 1] == PackageManager.PERMISSION_GRANTED;

        //Check the request code
        switch (requestCode) {
            case 4401:

                //Check whether permission has been granted or not
                if (permissionGranted) {
                    onReadPermissionGranted();

                } else {
                    // If permission is not granted ask permission again
                    if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE")) {
                        // Asking again brings the answer back through this same handler, so the
                        // prompt repeats for as long as the system still offers a rationale.
                        checkReadPermission();
                    } else {
                        // If permission has been permanently denied show a dialog
                        // showing a message that the permission is denied and needed
                        showPermissionDeniedDialog("android.permission.READ_EXTERNAL_STORAGE");
                    }
                }
                break;


            case 4402:

                //Check whether permission has been granted or not
                if (permissionGranted) {
                    onWritePermissionGranted();

                } else {
                    // If permission is not granted ask permission again
                    if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        checkWritePermission();
                    } else {
                        // If permission has been permanently denied show a dialog
                        // showing a message that the permission is denied and needed
                        showPermissionDeniedDialog("android.permission.WRITE_EXTERNAL_STORAGE");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows a red two-second SuperActivityToast with the given string resource; used when the
     * share target app cannot be launched.
     */
    private static void showInstallToast(final Context context, final int messageId) {
        final SuperToast superToast = SuperActivityToast.create(context, new Style(), 1);
        superToast.setText(context.getString(messageId));
        superToast.setDuration(2000);
        superToast.setFrame(2);
        superToast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
        superToast.setAnimations(4);
        superToast.show();
    }

    /**
     * Tells the user the permission was permanently denied and sends them to this app's system
     * details page.
     */
    void showPermissionDeniedDialog(String permission) {
        // Shortens the name for the message: "android.permission.READ_EXTERNAL_STORAGE" becomes
        // "READ_EXTERNAL_STORAGE".
        permission = permission.replace("android.permission.", "");
        final String message = "You have forcefully denied " + permission + " permission for this action. Please open settings, go to permissions and allow them.";
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permissions Required");
        builder.setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        final Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 4404);
                    }
                })
        ;


        // Back and outside touches cannot dismiss the dialog, so its only button, Settings, is the
        // way out.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Read access alone is not enough; the chain needs write access too before the picker opens.
     */
    void onReadPermissionGranted() {
        checkWritePermission();
    }

    /**
     * Binds the views and routes their clicks and long clicks to this activity. In demo mode it
     * hides the back arrow and its label, so isDemo must already be set.
     */
    public void initViews() {
        backButton = findViewById(R.id.iv_back);
        if (isDemo) {
            backButton.setVisibility(View.INVISIBLE);
            findViewById(R.id.tv_word_back).setVisibility(View.INVISIBLE);
        }
        titleText = findViewById(R.id.tv_title_setting);

        previewImage = findViewById(R.id.iv_preview);
        savedBadge = findViewById(R.id.ll_saved_badge);
        actionContainer = findViewById(R.id.ll_action_container);
        editNextPremiumContainer = findViewById(R.id.ll_edit_next_premium_container);

        fullscreenLayout = findViewById(R.id.rl_fullscreen);
        fullscreenImage = findViewById(R.id.iv_fullscreen);
        reeditText = findViewById(R.id.tv_reedit);

        shareBar = findViewById(R.id.ll_share_bar);

        hdQualityLayout = findViewById(R.id.ll_hd_quality);

        demoDescriptionLayout = findViewById(R.id.ll_demo_description);

        backButton.setOnClickListener(this);
        previewImage.setOnClickListener(this);
        fullscreenImage.setOnClickListener(this);
        reeditText.setOnClickListener(this);
        findViewById(R.id.iv_share_gmail).setOnClickListener(this);
        findViewById(R.id.iv_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.iv_share_facebook).setOnClickListener(this);
        findViewById(R.id.iv_share_messenger).setOnClickListener(this);
        findViewById(R.id.iv_share_more).setOnClickListener(this);
        findViewById(R.id.ll_edit_next).setOnClickListener(this);
        findViewById(R.id.ll_edit_next_premium).setOnClickListener(this);

        findViewById(R.id.iv_preview).setOnClickListener(this);

        hdQualityLayout.setOnClickListener(this);

        View fabCancel = findViewById(R.id.fab_cancel);
        fabCancel.setOnClickListener(this);
        // A long press shows a small text hint next to the button instead of acting on it.
        fabCancel.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ViewUtils.showCustomToast(v, getString(R.string.cancel), SaveActivity.this);
                return true;
            }
        });
        backButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ViewUtils.showCustomToast(v, getString(R.string.back), SaveActivity.this);
                return true;
            }
        });
    }

    /**
     * Opens the Matisse picker, not a file save; the choice comes back to onActivityResult under
     * 9999. Any exception while opening it is logged and the screen stays as it is.
     */
    public void saveImage() {
        try {
            // Start Matisse pick
            MatisseLauncher.openPicker(this);
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

    public void closeActivity() {
        finish();
    }

    /**
     * Saves the current bitmap again and sends the resulting file to the app behind the tapped
     * icon; the "more" icon opens the system chooser instead.
     */
    public void shareToApp(int viewId) {
        // A null path means the save failed, and nothing is shared.
        String savedPath = ImageFileSaver.saveToGallery(this, App.getInstance().getBitmap());
        if (savedPath == null) {
            return;
        }

        // Allows sharing a file:// Uri
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        final Intent intent = new Intent();
        // Starts the target app in its own task rather than on top of this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(new File(savedPath));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // set the type
        intent.setType("image/png");

        // Defaults for an id with no case below: an empty target means the intent is never
        // started.
        String shareTo = "";
        int installToastId = R.string.share_app_install;
        switch (viewId) {
            case R.id.iv_share_facebook:
                shareTo = "com.facebook.katana";
                installToastId = R.string.share_facebook_install;
                break;
            case R.id.iv_share_messenger:
                shareTo = "com.facebook.orca";
                installToastId = R.string.share_messenger_install;
                break;
            case R.id.iv_share_gmail:
                shareTo = "com.google.android.gm";
                installToastId = R.string.share_gmail_install;
                break;
            case R.id.iv_share_whatsapp:
                intent.putExtra(Intent.EXTRA_TEXT, " " + " ");

                shareTo = "com.whatsapp";
                installToastId = R.string.share_whatsapp_install;
                break;
        }
        // The chooser lets the user pick any app that accepts image/png, so it needs no package
        // and no install toast.
        if (viewId == R.id.iv_share_more) {
            startActivityForResult(Intent.createChooser(intent, "Share Image"), 350);
        } else {
            try {
                if (!shareTo.isEmpty()) {
                    intent.setPackage(shareTo);
                    startActivityForResult(intent, 350);
                    // Reached only when startActivityForResult did not throw, so only launched
                    // shares are recorded.
                    ActivityUtils.recordShare(this, shareTo);
                }
            } catch (ActivityNotFoundException e) {
                showInstallToast(this, installToastId);
            }
        }
    }

    /**
     * Last permission step; the chain ends by opening the picker.
     */
    void onWritePermissionGranted() {
        saveImage();
    }

    /**
     * Saves the bitmap to the gallery. Only when that returns a path does the "saved" badge
     * animate in and an interstitial get queued for 7000 ms later.
     */
    public void showSavedBadge() {
        if(ImageFileSaver.saveToGallery(this, App.getInstance().getBitmap())!=null) {
            ViewAnimator animator = new ViewAnimator(savedBadge, 9);
            animator.setDuration(500);
            animator.setInterpolator(new AnticipateInterpolator());
            animator.setFillAfter(true);
            animator.start();

            // Kept in a field so onDestroy can drop the pending Runnable.
            interstitialHandler = new Handler();
            interstitialHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the ad when the screen is already closing but not yet destroyed.
                    if (isFinishing()) {
                        return;
                    }
                    try {
                        AdManager.showInterstitial(SaveActivity.this, false, null);
                    } catch (IllegalStateException e) {
                        timber.log.Timber.e(e);
                    }
                }
            }, 7000);
        }
    }

    /**
     * Routes results by request code: 9999 is a picker choice, 5 is the premium screen, and 600
     * reopens the editor on savedUri.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check whether the request code are the Request Code we send

        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                List<Uri> selected = com.zhihu.matisse.Matisse.obtainResult(data);
                List<String> pathResult = com.zhihu.matisse.Matisse.obtainPathResult(data);

                timber.log.Timber.d("Matisse uriResult: %s", selected);
                timber.log.Timber.d("Matisse pathResult: %s", pathResult);

                Intent in = new Intent(SaveActivity.this, MainActivity.class);
                in.putExtra("USED_DEMO_PIC", false);
                // With no path, MainActivity is still started, only without "URI_PIC_PATH".
                if (pathResult.size() > 0) {
                    String path = pathResult.get(0);
                    in.putExtra("URI_PIC_PATH", path);
                    timber.log.Timber.i("Matisse Constants.URI_PIC_PATH, image.getPath()=%s", path);
                }
                startActivity(in);
                // Closes this screen and returns, so the premium and 600 checks below never see a
                // picker result.
                finish();
                return;

            }
        }
        // Result from PremiumActivity
        if (requestCode == 5) {
            // Only a real purchase, not a one-time save, saves the picture and refreshes the
            // controls.
            if (resultCode == RESULT_OK) {
                boolean saveOnce = data.getBooleanExtra("save_once", false);
                boolean purchased = data.getBooleanExtra("purchased", false);

                // update viewVisibility of components
                if (!saveOnce && purchased) {
                    showSavedBadge();
                    updateViewVisibility();
                }
            }
        } else if (requestCode == 600) {
            if (savedUri == null)
                return;
            Intent in = new Intent(SaveActivity.this, MainActivity.class);
            // Clears the task so MainActivity becomes its only activity.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.putExtra("USED_DEMO_PIC", false);
            in.putExtra("URI_PIC_PATH", savedUri.getPath());
            in.putExtra("URI_BITMAP_PATH", savedUri.toString());
            startActivity(in);
            finish();
        }
    }

    /**
     * Switches between the two layouts. A normal save shows the share bar and actions; a demo
     * shows the premium edit-next button and the description, and retitles the screen.
     */
    public void updateViewVisibility() {
        AppPrefs.isUserPremium(this);
        // With hdView fixed at true, the HD-quality row is hidden whenever the screen is not a
        // demo.
        boolean hdView = true;

        // not demo
        if (!isDemo) {
            actionContainer.setVisibility(View.VISIBLE);
            editNextPremiumContainer.setVisibility(View.INVISIBLE);
            shareBar.setVisibility(View.VISIBLE);

            demoDescriptionLayout.setVisibility(View.INVISIBLE);
            if (hdView) {
                hdQualityLayout.setVisibility(View.GONE);
            }
        }
        // demo
        else {
            shareBar.setVisibility(View.INVISIBLE);
            actionContainer.setVisibility(View.INVISIBLE);
            editNextPremiumContainer.setVisibility(View.VISIBLE);

            demoDescriptionLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.save_preview);
        }
    }

    @Override
    public void onClick(View v) {
        // Re-edit is checked before the full-screen state, so it closes the screen in either
        // state.
        if (v.getId() == R.id.tv_reedit) {
            finish();
            return;
        }
        // full screen on top
        if (fullscreenLayout.getVisibility() == View.VISIBLE) {
            switch (v.getId()) {
                case R.id.fab_cancel:
                case R.id.iv_fullscreen:
                    ViewAnimator closeAnimator = new ViewAnimator(fullscreenLayout, 10);
                    closeAnimator.setDuration(500);
                    closeAnimator.setInterpolator(new AnticipateInterpolator());
                    closeAnimator.setFillAfter(true);
                    closeAnimator.start();
                    // The close animation is started on the layout before it is marked invisible.
                    fullscreenLayout.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // full screen off top
        else {
            switch (v.getId()) {
                case R.id.iv_back:
                    closeActivity();
                    break;

                case R.id.iv_preview:
                    ViewAnimator openAnimator = new ViewAnimator(fullscreenLayout, 9);
                    openAnimator.setDuration(500);
                    openAnimator.setInterpolator(new AnticipateInterpolator());
                    openAnimator.setFillAfter(true);
                    openAnimator.start();
                    fullscreenLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_share_gmail:
                case R.id.iv_share_whatsapp:
                case R.id.iv_share_messenger:
                case R.id.iv_share_facebook:
                case R.id.iv_share_more:
                    shareToApp(v.getId());
                    break;
                // Both edit-next buttons start the same permission chain, which ends in the
                // picker.
                case R.id.ll_edit_next:
                    checkReadPermission();
                    break;
                case R.id.ll_edit_next_premium:
                    timber.log.Timber.d("ll_edit_next_premium");
                    checkReadPermission();
                    break;
                case R.id.ll_hd_quality:
                    openPremium();
                    break;
            }
        }
    }

    /**
     * The order matters: isDemo is read before initViews, and the views must exist before
     * showSavedBadge, updateViewVisibility and loadPreviewImage use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        isDemo = getIntent().getBooleanExtra("DEMO_PIC_RES", false);
        getResources().obtainTypedArray(R.array.demoImages).recycle();
        initViews();
        if (!isDemo) {
            showSavedBadge();
        } else {
            timber.log.Timber.d("DEMO_IMAGE - EVENT_SAVED_IMAGE_TUTORIAL");
        }
        updateViewVisibility();
        loadPreviewImage();
    }

    /**
     * Puts the shared bitmap into both image views, then resizes the preview to fit its box while
     * keeping the bitmap's aspect ratio.
     */
    void loadPreviewImage() {
        previewImage.setImageBitmap(App.getInstance().getBitmap());
        fullscreenImage.setImageBitmap(App.getInstance().getBitmap());
        // Posted to the view's queue so its width and height are read after layout, not during
        // onCreate, when they are still zero.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = previewImage.getLayoutParams();
                int maxWidth = previewImage.getWidth();
                int maxHeight = previewImage.getHeight();
                // With no bitmap there is nothing to show, so the screen closes.
                if (App.getInstance().getBitmap() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                    return;
                }
                final float imageWidth = App.getInstance().getBitmap().getWidth();
                final float imageHeight = App.getInstance().getBitmap().getHeight();
                // The smaller ratio makes both sides fit: a 1000x800 box and a 2000x1000 bitmap
                // give min(0.5, 0.8) = 0.5, so the preview becomes 1000x500.
                final float scale = Math.min(maxWidth / imageWidth, maxHeight / imageHeight);
                params.width = (int) (imageWidth * scale);
                params.height = (int) (imageHeight * scale);

                previewImage.setLayoutParams(params);

            }
        });

        // Only a real save shows the badge; a demo never saved anything.
        if (!isDemo) {
            savedBadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every pending callback on interstitialHandler so the delayed ad never runs after
     * destroy. The null check covers screens where showSavedBadge never created the handler.
     */
    @Override
    protected void onDestroy() {
        if (interstitialHandler != null) {
            interstitialHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
