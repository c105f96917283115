/*
 * Runs the photo editor screen for one picture. The picture comes from a shared image, a bundled
 * demo resource or a file path; it is passed through ImageFileSaver.scaleDown, stored in the App
 * singleton and shown on the canvas. On the first resume, face detection runs on a background
 * thread, and the result leads to makeup initialisation, face selection or a no-face dialog.
 * Footer taps pick an EffectType and then either open an in-place adjust panel or launch the tool,
 * crop or filter activity once detection and landmark checks pass. Results come back through
 * onActivityResult, which takes the new bitmap from App, shows it and appends it to the undo/redo
 * history. A first-edit tutorial moves from one showcase step to the next through request codes.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selfix.FaceDetectEngine.FaceDetector;

import java.io.File;
import java.util.Collections;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.Meri_Add_Wali_Class;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust.AdjustController;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.FilterSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DeviceUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageFileSaver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog2.NoFaceDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.OnboardingListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog.NoMoreCreditsDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog.PremiumDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialogs.share.ShareDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EditorHost;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HostBinder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.LoadingDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.NonTouchableCoordinatorLayout;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ToolOptionsPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.ToolImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FooterClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.TouchListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils2;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.TutorialHelper;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.TutorialItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewAnimator;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

/**
 * The activity is its own listener for footer taps, editor tool entries, compare-touch events, the
 * no-more-credits upgrade and the end of onboarding. Those callbacks and onActivityResult are the
 * only ways state changes after onCreate and onResume.
 */
public class MainActivity extends EditorBaseActivity implements FooterClickListener, EditorHost.ToolListener, TouchListener, NoMoreCreditsDialog.UpgradeListener, OnboardingListener {

    static {
        // Turns on AppCompat's loading of vector drawables from resources for the whole class,
        // before any instance inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Starts at 35 and is replaced by whatever the main container reports through its finger-size
     * listener; startToolActivity passes the current value to the tool screen.
     */
    private float fingerSize = 35f;
    /**
     * Only logs a successful OpenCV load; other statuses go to the base callback's default
     * handling.
     */
    private BaseLoaderCallback openCvLoader;

    /**
     * Ten detector slots that the makeup engine fills in one detect call; detectFaces re-creates
     * and re-initialises all ten before each run, so results from an earlier run are not reused.
     */
    private final FaceDetector[] faceArray = new FaceDetector[10];
    /**
     * The tool chosen by the last footer tap, or null when no tool is opening. onFooterClick
     * ignores new taps while it is non-null, and it is cleared again when a tool activity returns,
     * an adjust panel opens or a no-face or landmark check fails.
     */
    private EffectType toolsType;
    /**
     * Gate against double taps: openImageFilter and onFooterClick set it false before starting
     * work. Each early exit of onFooterClick sets it back to true, and onResume resets it when the
     * user returns from a launched activity.
     */
    private boolean actionEnabled;
    /**
     * editedBitmap is what the canvas shows and what history and saving use; uneditedBitmap is
     * shown while the compare control is held. Both are set only through the setters, which ignore
     * null or recycled bitmaps.
     */
    private Bitmap editedBitmap , uneditedBitmap;
    /**
     * Undo/redo stack of bitmap pairs plus face data; controlBar receives the same instance in
     * initViews, so it is created first there.
     */
    protected FilterSettings history;
    /**
     * Assigned only inside a post on the footer RecyclerView in initViews, so it is still null
     * until that post runs after layout.
     */
    private EditorHost footerMenuController;
    /**
     * Undo/redo, compare and intensity controls; its button states are refreshed after history
     * changes.
     */
    private ToolOptionsPanel controlBar;
    private EffectSettings filterToolsBar;
    private ToolImageView userPhotoCanvas;
    HorizontalRecyclerView footerMenu;
    private ImageView arrowLeft, arrowRight;
    private TranslateAnimation slideAnimation;

    /**
     * True until the first onResume starts face detection, so returning from a child activity does
     * not detect again.
     */
    private boolean detectionPending;

    private ViewGroup footerView;
    private FloatingActionButton backButton;
    private FloatingActionButton saveButton;
    private boolean imageSaved = false;
    /**
     * Read from AppPrefs in onCreate; while true, the welcome tutorial runs, the canvas is
     * disabled and only the magic footer item reacts. finishTutorial clears it both here and in
     * AppPrefs.
     */
    private boolean firstEditImage;
    /**
     * Set per footer item in onFooterClick; when detection finds no face, a true value shows the
     * no-face dialog instead of opening the tool.
     */
    private boolean faceRequired;
    /**
     * Chooses in onSaveClicked between the share dialog (true) and SaveActivity with request code
     * 303 (false).
     */
    private boolean showDialogFirst = true;
    /**
     * While true, onBackPressed does nothing, so the user cannot leave in the middle of the
     * welcome tutorial.
     */
    private boolean showingTutorial;
    WelcomeDialog dialog = null;

    private boolean hasShownShowcase;
    /**
     * Showcase highlight padding in density-independent units, computed in showFilterShowcase.
     */
    private int showcasePadding;
    LinearLayout zoomShowcaseLayout;
    private PercentRelativeLayout bottomToolbarContainer;
    /**
     * True when the picture came from the bundled demo resource; it is forwarded to the share
     * dialog, the tool activity and the footer controller.
     */
    private boolean demoPicUsed;
    /**
     * Resource URI string of the demo picture, kept so the art-bot filter screen can receive a
     * picture path when the intent has no file path.
     */
    private String demoImageUri = null;

    /**
     * Set on compare press and cleared 300 ms later; the release handler waits for it, so even a
     * quick tap shows the unedited image for about 300 ms.
     */
    private boolean touchHeld;

    /**
     * A null or recycled bitmap is ignored and the previous field value stays, so callers cannot
     * blank the canvas source by accident.
     */
    public void setEditedBitmap(Bitmap editedBitmap) {
        if (editedBitmap != null)
        {
            if (!editedBitmap.isRecycled()) {
                this.editedBitmap = editedBitmap;
            }
        }
    }

    /**
     * Same rule as setEditedBitmap: only a non-null, non-recycled bitmap replaces the stored one.
     */
    public void setUneditedBitmap(Bitmap uneditedBitmap) {
        if (uneditedBitmap != null)
        {
            if (!uneditedBitmap.isRecycled()) {
                this.uneditedBitmap = uneditedBitmap;
            }
        }
    }

    Meri_Add_Wali_Class meraAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_gui);

        meraAD = new Meri_Add_Wali_Class(this);

        timber.log.Timber.d("MainActivity onCreate");
        toolsType = null;
        showingTutorial = false;
        hasShownShowcase = false;
        // Read once per creation; later changes go through finishTutorial, which writes both the
        // preference and this field.
        firstEditImage = AppPrefs.isFirstEditImage(this);
        demoPicUsed = false;
        // Resets the shared App state left by a previous editing session. A zoom point and scale
        // of -1 mean no stored zoom, and detection is marked not done so footer taps wait for the
        // new run.
        App.getInstance().firstOpen = true;
        App.getInstance().zoomPoint = new PointF(-1.0f, -1.0f);
        App.getInstance().zoomScale = -1.0f;
        App.getInstance().checkingFace = false;
        App.getInstance().setDetectionDone(false);
        detectionPending = true;
        // Views must exist before the bitmap is shown below, because userPhotoCanvas is looked up
        // here.
        initViews();
        touchHeld = false;

        // The callback is built before the bitmap work but only used at the end of onCreate, when
        // OpenCV is initialised.
        openCvLoader = new BaseLoaderCallback(this) {
            @Override
            public void onManagerConnected(int status) {
                if (status == SUCCESS) {
                    timber.log.Timber.v("OpenCV loaded successfully");
                } else {
                    super.onManagerConnected(status);
                }
            }
        };

        // Returns null when no source applies or loading fails; in the file-path case it may
        // already have called finish.
        Bitmap bitmap = getBitmapFromPreviousActivity();

        // With a null bitmap, getWidth throws a NullPointerException that is only logged here; the
        // null check below then ends the activity.
        try
        {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Sizes are logged before and after scaling so the effect of the 1500 limit passed to
            // scaleDown shows in the log.
            bitmap = ImageFileSaver.scaleDown(bitmap, 1500);
            int scaledBitmapWidth = bitmap.getWidth();
            int scaledBitmapHeight = bitmap.getHeight();

            timber.log.Timber.d("bitmapWidth %s, bitmapHeight %s", bitmapWidth, bitmapHeight);
            timber.log.Timber.d("scaledBitmapWidth %s, scaledBitmapHeight %s", scaledBitmapWidth, scaledBitmapHeight);
        }
        catch (Exception ex)
        {
            timber.log.Timber.e(ex);
        }

        // Without a picture there is nothing to edit, so the activity closes before anything
        // touches App.
        if (bitmap == null)
        {
            finish();
            return;
        }

        // The same bitmap becomes both the working and the unedited image in App, so the first
        // compare shows no difference.
        App.getInstance().setBitmap(bitmap);
        App.getInstance().setOriginalBitmap(bitmap);

        setEditedBitmap(App.getInstance().getBitmap());
        setUneditedBitmap(App.getInstance().getOriginalBitmap());

        if (!bitmap.isRecycled())
            bitmap.recycle();

        // refresh follows setImageBitmap so the canvas redraws with the new picture under its
        // current zoom state.
        userPhotoCanvas.setImageBitmap(editedBitmap);
        userPhotoCanvas.refresh();

        // A fresh flag array replaces any left over from a previous session.
        App.getInstance().featureFlags = new boolean[7];

        // initDebug loads OpenCV bundled with the app; if that fails, initAsync asks the external
        // manager and reports back through openCvLoader. In the bundled case the success callback
        // is called directly so both paths end the same way.
        if (!OpenCVLoader.initDebug()) {
            timber.log.Timber.d("Internal OpenCV library not found. Using OpenCV Manager for initialization");
            OpenCVLoader.initAsync("", this, openCvLoader);
        } else {
            timber.log.Timber.d("OpenCV library found inside package. Using it!");
            openCvLoader.onManagerConnected(BaseLoaderCallback.SUCCESS);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the native image processor first, then clears the App singleton, before the
        // framework tears the activity down.
        if (App.getInstance().imageProcessor != null) {
            App.getInstance().imageProcessor.release();
        }
        App.getInstance().clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        timber.log.Timber.d("MainActivity -> onResume. start");

        ((TouchImageView)userPhotoCanvas).setEnabled(!firstEditImage);

        // Re-enables footer and filter actions whenever the screen comes back, for example after a
        // tool or filter activity returns.
        actionEnabled = true;

        // Detection runs at most once per activity: it is skipped if App already has results, and
        // detectionPending is cleared before the thread starts.
        if (!App.getInstance().isDetectionDone())
        {
            if (this.detectionPending == true)
            {
                this.detectionPending = false;

                // First-time users get the welcome dialog instead of the loading dialog;
                // showingTutorial stops a second dialog and blocks back presses.
                if (firstEditImage)
                {
                    if (!showingTutorial)
                    {
                        showWelcomeDialog();
                        showingTutorial = true;
                    }
                }

                // Posting to the canvas waits until it has been laid out, so getHeight returns its
                // real size. For example, an 1800 px canvas gives a top offset of 900.
                if (!firstEditImage)
                {
                    ((TouchImageView) this.userPhotoCanvas).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            int halfCanvasHeight = (((TouchImageView) userPhotoCanvas).getHeight()) / 2;

                            App.getInstance().setTopOffset(halfCanvasHeight);
                            timber.log.Timber.d("!m_bFirstEditImage post userPhotoCanvas height/2 %s", halfCanvasHeight);

                            App.getInstance().loadingDialog = new LoadingDialog(MainActivity.this);
                            App.getInstance().loadingDialog.show(false);
                        }
                    });
                }

                // Detection and makeup initialisation use OpenCV and the native engine on this
                // worker thread; every UI step goes back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        ActivityUtils.logFaceDetectionStarted(MainActivity.this);
                        detectFaces();

                        int faceCount = App.getInstance().getFaceCount();

                        // One face: makeup initialises right here on the worker thread. Several
                        // faces: the user picks one in FaceSelectActivity (request 304), whose
                        // result runs initMakeup. No face: only the no-face dialog is shown.
                        if (faceCount == 1)
                        {
                            initMakeup();
                        }
                        else if (faceCount > 1)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    startFaceSelectActivity();
                                    ActivityUtils.logMultipleFacesDetected(MainActivity.this);
                                }
                            });
                        }
                        else
                        {
                            timber.log.Timber.d("showNoFaceDetectedDialog1");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NoFaceDialog.showNoFaceDialog(MainActivity.this, di -> onDialogClosed());
                                }
                            });
                        }

                        // Records the starting state as the first history entry, including the
                        // detected faces, so undo can return to it.
                        addHistoryElement();

                        // The loading dialog exists only in the non-tutorial path, so only that
                        // path dismisses it; the isFinishing check avoids touching a closing
                        // window.
                        if (!firstEditImage)
                        {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (!isFinishing() && App.getInstance().loadingDialog != null) {
                                        App.getInstance().loadingDialog.dismiss();
                                        App.getInstance().loadingDialog = null;
                                    }
                                }
                            });
                        }
                    }
                }).start();

            }
        }

        timber.log.Timber.d("MainActivity -> onResume. end");
    }

    /**
     * Converts editedBitmap to an OpenCV Mat, runs the makeup engine's detector into faceArray,
     * and stores the faces and a default selection in App. It then marks detection done and resets
     * the footer to its first layout on the UI thread. A NullPointerException or OutOfMemoryError
     * ends the activity with a low-memory toast.
     */
    private void detectFaces() {
        try {

            Bitmap bitmap = editedBitmap;

            // Utils.bitmapToMat fills a 4-channel Mat; cvtColor then converts it into the
            // 3-channel Mat the engine receives, and the 4-channel one is released at once to free
            // native memory.
            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, mat, false);

            Mat imgResult = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);
            Imgproc.cvtColor(mat, imgResult, 1);
            mat.release();

            // All ten slots are filled and initialised, because the engine writes into whichever
            // of them it needs.
            for (int i = 0; i < 10; i++) {
                faceArray[i] = new FaceDetector();
                faceArray[i].init();
            }

            // Detection runs on the unrotated, unflipped picture, and initMakeup later passes
            // these values to the engine.
            App.getInstance().rotation = 0;
            App.getInstance().flipped = false;

            if (!imgResult.empty()) {

                // The engine reads the Mat through its native address and returns how many slots
                // it filled. setSelectedFace(0) is called before the branch, and the branch
                // overrides it with -1 when the count is zero.
                int nFaceCount = SelfixApp.getMakeupEngine().detect(imgResult.getNativeObjAddr(), faceArray);
                App.getInstance().setFaces(faceArray, nFaceCount);
                App.getInstance().setSelectedFace(0);

                if (nFaceCount >= 1) {
                    App.getInstance().setSelectedFace(0);
                } else {
                    App.getInstance().setSelectedFace(-1);
                }

                imgResult.release();
            }

            // Marked done even when imgResult was empty and no detection ran; waiting footer taps
            // then see the face count from App.
            App.getInstance().setDetectionDone(true);

            // Requests garbage collection on the UI thread after the large temporary Mats and
            // bitmap work.
            runOnUiThread(System::gc);

            // footerMenuController may still be null if its post in initViews has not run yet; any
            // exception here is logged instead of stopping detection.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        footerMenuController.setupType(0);

                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                    }
                }
            });
        }
        catch (NullPointerException e)
        {
            // A NullPointerException here usually comes from a missing or recycled bitmap; the
            // activity shows a low-memory toast and finishes on the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MainActivity.this,"Low Memory",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
        catch (OutOfMemoryError e)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(MainActivity.this,"Low Memory",Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    /**
     * Feeds the selected face and the current rotation and flip to the makeup engine, built from
     * the same bitmap-to-Mat conversion as detectFaces, and then marks App ready. Waiting footer
     * taps poll that flag. With no faces it returns at once and ready is not set.
     */
    private void initMakeup() {

        if (App.getInstance().getFaceCount() <= 0) {
            return;
        }

        try {
            Bitmap bitmap = editedBitmap;

            Mat mat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4),
                    imgResult = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC3);

            Utils.bitmapToMat(bitmap, mat, false);
            Imgproc.cvtColor(mat, imgResult, 1);
            mat.release();

            // Only the face App currently has selected is passed, with a count of 1, so the engine
            // works on a single face.
            FaceDetector[] arr = {App.getInstance().getFaceDetector()};

            if (!imgResult.empty()) {
                SelfixApp.getMakeupEngine().init(imgResult.getNativeObjAddr(), arr, 1, App.getInstance().rotation, App.getInstance().flipped);
                imgResult.release();
            }

            // Set even when the Mat was empty and init was skipped, so waiting taps are not
            // blocked forever.
            App.getInstance().setReady(true);

        } catch (NullPointerException|OutOfMemoryError e) {
            // Failure closes the activity, because tools cannot run without an initialised engine.
            this.runOnUiThread(this::finish);
            timber.log.Timber.e(e);
            timber.log.Timber.i("EXCEPTION in makeup_init");
        }
    }

    /**
     * Sources are tried in order: an ACTION_SEND image share, then the bundled demo picture from
     * extras, then a file path from extras. A demo resource id of -1, a missing bundle or a failed
     * path load gives null.
     */
    public Bitmap getBitmapFromPreviousActivity()
    {
        Intent i = getIntent();
        timber.log.Timber.d("getBitmapFromPreviousActivity intent %s", i);

        // A shared image takes priority, so the extras are not read at all for a share intent.
        Bitmap sharedBitmap = getSharedBitmap(i);

        if (sharedBitmap != null)
        {
            return sharedBitmap;
        }

        Bundle bundle = getIntent().getExtras();

        if (bundle != null)
        {
            // Records whether the demo picture was used, for later share, tool and footer
            // behaviour.
            demoPicUsed = bundle.getBoolean("USED_DEMO_PIC");

            if (demoPicUsed == true) {
                // Without the extra, the id falls back to R.drawable.noimage; an explicit -1 means
                // no picture.
                int demoResId = bundle.getInt("DEMO_PIC_RES", R.drawable.noimage);

                if (demoResId == -1) {
                    return null;
                }
                // Builds an android.resource URI from the package name and resource id, so the
                // demo picture loads through the same loadBitmap path as a shared URI.
                Uri imageUri = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + demoResId);

                demoImageUri = imageUri.toString();

                timber.log.Timber.d("USED_DEMO_PIC imageUri %s", demoImageUri);

                return ImageFileSaver.loadBitmap(this, imageUri);

            } else {
                demoPicUsed = false;

                try {
                    // A missing URI_PIC_PATH makes new File(null) throw a NullPointerException,
                    // which the catch turns into a toast and finish.
                    String uriPicPath = bundle.getString("URI_PIC_PATH");
                    timber.log.Timber.d("imagePath: %s \n image file size: %s KB", uriPicPath, new File(uriPicPath).length() / 1024);
                    return ImageFileSaver.decodeFile(this, uriPicPath);
                } catch (NullPointerException e) {
                    timber.log.Timber.e(e);
                    Toast.makeText(this, "Image Load Failed...", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        }

        // Reached when there are no extras, or after the failed file-path case has already called
        // finish.
        return null;
    }

    /**
     * Points the tutorial at the first footer item; request code 100 brings the result back to
     * onActivityResult, which taps that item or ends the tutorial.
     */
    private void showFilterShowcase() {
        // Converts the padding dimension from pixels to dp by dividing by the display density; a
        // 24 px dimension at density 2.0 gives 12. Half of this value is passed to the tutorial
        // item.
        showcasePadding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);
        final View filterBtn = footerMenuController.getItemView(0);

        TutorialItem tutorialItem = new TutorialItem(filterBtn,
                getString(R.string.showcase_second_text),
                getString(R.string.showcase_second_title),
                showcasePadding / 2, false);
        TutorialHelper.launchTutorials(this, 100, 0,
                Collections.singletonList(tutorialItem), com.braunster.tutorialview.object.TutorialBuilder.InfoPosition.RIGHT);
    }

    /**
     * Counterpart of hideFabs: both buttons and their text labels come back, and onActivityResult
     * calls it after every child activity.
     */
    private void showFabs() {
        saveButton.show();
        backButton.show();
        // their words (activity_main_gui.xml) go with them
        findViewById(R.id.tv_word_save).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_word_back).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the welcome dialog only if the activity is still alive, SelfixApp reports ready and
     * the footer has not been scrolled. Any failure is logged and shown as a toast.
     */
    private void showWelcomeDialog() {
        // A zero delay still moves the work to a later message, after onResume has finished.
        new Handler().postDelayed(() -> {

            if (isFinishing()) {
                return;
            }

            // isDestroyed needs API 17, so it is only checked on devices at that level or above.
            if (DeviceUtils.isAtLeastApi17()) {

                if (isDestroyed()) {
                    return;
                }
            }

            if (!SelfixApp.getInstance().isReady()) {
                return;
            }

            if (footerMenuController != null && footerMenuController.isScrolled()) {
                return;
            }

            try {
                dialog = new WelcomeDialog(this);
                // The purchase listener and the dialog's click listener both take this activity,
                // so choices in the dialog come back here, for example as showPurchase.
                purchaseListener = new MainPurchaseListener(this);
                dialog.setListener(new OnboardingDialogClickListener(this));
                dialog.show();
            } catch (Exception e) {
                timber.log.Timber.e(e);
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }, 0);
    }

    /**
     * Opens the purchase screen when the user accepts the upgrade in the no-more-credits dialog.
     */
    @Override
    public void onUpgrade() {
        PremiumDialog premiumDialog = new PremiumDialog(this, R.layout.screen_purchase_screen_first, true);

        // After a purchase the dialog closes and the first footer item is tapped programmatically,
        // so the user goes straight into the tool they were trying to use.
        purchaseListener = s1 ->
        {
            premiumDialog.dismiss();

            View viewByPosition = footerMenu.getChildAt(0);

            if (viewByPosition != null) {
                viewByPosition.performClick();
            }

            timber.log.Timber.d("onUserIsPremium! CustomDialog from MainActivity no more credits - magic!");
        };

        premiumDialog.show();
    }

    /**
     * Type 44 makes animateToolbarAndOpen start FiltersActivity with the art-bot extra set.
     */
    @Override
    public void openArtBot() {
        animateToolbarAndOpen(44);
    }

    /**
     * Steps back one history entry and restores its bitmaps and face data; with nothing earlier,
     * it only shows a toast.
     */
    @Override
    public void onUndo() {

        ActivityUtils.logUndoClicked(this);
        FilterSettings.HistoryEntry state = history.getPrevElement();

        if (state != null) {
            restoreHistoryState(state);
        } else {
            Toast.makeText(this, "Original Image", Toast.LENGTH_SHORT).show();
            timber.log.Timber.d("Original Image");
        }
    }

    /**
     * Pulses the save button and logs the tap before the save flow starts.
     */
    public void onSaveClicked(View view) {
        ViewUtils.pulse(this.saveButton);
        ActivityUtils.logSaveClicked(this);

        // The worker thread only posts back to the UI thread, so all dialog and intent work
        // happens on the main thread.
        new Thread(() -> runOnUiThread(() -> {

            // After a confirmed share, the adjust state is reset and StartActivity opens with
            // USER_SAVED_IMAGE set; failures are only logged.
            if (showDialogFirst) {
                ShareDialog dialog = new ShareDialog(this, demoPicUsed);

                dialog.setListener(() -> {

                    try {
                        AdjustController.reset();
                        Intent intent = new Intent(MainActivity.this, StartActivity.class);
                        intent.putExtra("USER_SAVED_IMAGE", true);
                        startActivity(intent);

                    } catch (Exception e) {
                        timber.log.Timber.e(e);
                    }
                });

                dialog.show();

            } else {
                // SaveActivity answers with request code 303, which onActivityResult only logs.
                Intent intent = new Intent(MainActivity.this, SaveActivity.class);
                intent.putExtra("DEMO_PIC_RES", demoPicUsed);
                startActivityForResult(intent, 303);
            }
        })).start();
    }

    /**
     * Switches the footer to its makeup layout. While the first-edit tutorial is running on a
     * picture with a face and no showcase has been shown, it does nothing.
     */
    @Override
    public void openMakeup() {
        if (App.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this) && !hasShownShowcase) {
            return;
        }

        ActivityUtils.logRetouchClicked(this);

        footerMenuController.setupType(2);
        footerMenuController.refreshBadges();

        showArrows(true);
    }

    /**
     * Press-and-hold compare: on press the canvas shows uneditedBitmap and the compare control
     * dims to 0.7 alpha; on release both go back to the edited state.
     */
    @Override
    public void onRestoreTouch(MotionEvent motionEvent) {
        final int action = motionEvent.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                controlBar.setRestoreAlpha(0.7f);
                userPhotoCanvas.setImageBitmap(this.uneditedBitmap);
                userPhotoCanvas.refresh();
                ActivityUtils.logCompareTouched(this);

                // Only the first press starts the 300 ms hold window; repeat presses inside it do
                // not restart the timer.
                if (!touchHeld) {
                    touchHeld = true;
                    new Handler().postDelayed(() -> touchHeld = false, 300);
                }

                break;
            }
            // Release waits on a worker thread, checking every 10 ms until the hold window has
            // ended, then restores the edited image on the UI thread. For example, a 100 ms tap
            // keeps the unedited image about 200 ms longer.
            case MotionEvent.ACTION_UP: {
                new Thread(() -> {
                    while (touchHeld) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            timber.log.Timber.e(e);
                        }
                    }

                    runOnUiThread(() -> {
                        controlBar.setRestoreAlpha(1.0f);
                        userPhotoCanvas.setImageBitmap(this.editedBitmap);
                        userPhotoCanvas.refresh();
                    });
                }).start();

                break;
            }
        }
    }

    /**
     * Opens the filter screen with the zoom reset, unless actions are disabled or the first-edit
     * tutorial is running on a picture with a face.
     */
    @Override
    public void openImageFilter() {
        if (!actionEnabled) {
            return;
        }

        if (App.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this)) {
            return;
        }

        // Clears the stored zoom and unlocks the canvas, so the filter screen and the picture
        // after return start unzoomed.
        App.getInstance().zoomScale = -1.0f;
        App.getInstance().zoomPoint.set(-1.0f, -1.0f);
        ((TouchImageView) userPhotoCanvas).zoomLocked = false;

        userPhotoCanvas.refresh();
        // Blocks further taps until onResume runs after the filter activity returns.
        actionEnabled = false;
        ActivityUtils.logFiltersClicked(this);
        animateToolbarAndOpen(4);
    }

    public void onPremiumClicked() {
        showPremiumScreen();
    }

    /**
     * Dismissing the no-more-credits dialog for any reason runs onDialogClosed.
     */
    public void showPopupDialog() {
        Dialog dialog = new NoMoreCreditsDialog(this, this);
        dialog.setOnDismissListener(di -> onDialogClosed());
        dialog.show();
    }

    /**
     * Stores copies of both current bitmaps with the face list, count, selection, rotation and
     * mirror flag, so later edits to the live bitmaps do not change the entry. It returns false if
     * either bitmap is missing or recycled, or if the add fails.
     */
    public boolean addHistoryElement() {
        boolean added = false;

        if (this.editedBitmap == null || this.editedBitmap.isRecycled())
        {
            return added;
        }

        if (this.uneditedBitmap == null || this.uneditedBitmap.isRecycled())
        {
            return added;
        }

        try {
            int nFaceCount = App.getInstance().getFaceCount();
            int nSelectedFace = App.getInstance().getSelectedFace();
            int nRotation = App.getInstance().rotation;
            boolean bMirrored = App.getInstance().flipped;

            // Bitmap.copy with the source config and mutable=true makes new bitmaps that the
            // history owns.
            added = history.addElement(
                this.editedBitmap.copy(this.editedBitmap.getConfig(), true),
                this.uneditedBitmap.copy(this.uneditedBitmap.getConfig(), true),
                App.getInstance().getFaces(),
                nFaceCount,
                nSelectedFace,
                nRotation,
                bMirrored, null, null);
        } catch (final IllegalStateException|OutOfMemoryError e) {
            // An IllegalStateException or OutOfMemoryError here is logged after a
            // garbage-collection request; the entry is not added and false is returned.
            System.gc();
            timber.log.Timber.e(e, "mHistory.addElement");
        }

        // Undo and redo states are only refreshed once there are at least two entries, since a
        // single entry has nothing to undo.
        if (controlBar != null) {
            if (history.size() > 1) {
                runOnUiThread(() -> {
                    controlBar.updateButtonStates();
                });
            }
        }

        return added;
    }

    /**
     * Moves forward one history entry, using the same steps as restoreHistoryState. After the last
     * entry the redo button state is refreshed, and face data is restored with a new engine init
     * when the entry has faces.
     */
    @Override
    public void onRedo() {

        ActivityUtils.logRedoClicked(this);
        FilterSettings.HistoryEntry historyState = history.getNextElement();

        if (historyState != null) {
            try
            {
                App.getInstance().setBitmap(historyState.bitmap);
                App.getInstance().setOriginalBitmap(historyState.resultBitmap);

                setEditedBitmap(App.getInstance().getBitmap());
                setUneditedBitmap(App.getInstance().getOriginalBitmap());

                userPhotoCanvas.setImageBitmap(editedBitmap);
                App.getInstance().zoomScale = -1.0f;
                App.getInstance().zoomPoint.set(-1.0f, -1.0f);
                ((TouchImageView) userPhotoCanvas).zoomLocked = false;
                userPhotoCanvas.refresh();
            }
            catch (IllegalStateException|OutOfMemoryError e)
            {
                timber.log.Timber.e(e);
                Toast.makeText(this,"Low Memory",Toast.LENGTH_SHORT).show();
                finish();
            }

            // peekNextElement returning null means this was the last entry, so the control bar
            // updates its buttons.
            if (history.peekNextElement() == null) {
                controlBar.updateButtonStates();
            }

            if (historyState.faces != null) {
                App.getInstance().setFaces(historyState.faces, historyState.faceCount);
                App.getInstance().setFaceCount(historyState.faceCount);
                App.getInstance().setSelectedFace(historyState.selectedFace);
                // The entry's faceIndex field supplies the rotation, and mirrored supplies the
                // flip, before initMakeup passes both to the engine.
                App.getInstance().rotation = historyState.faceIndex;
                App.getInstance().flipped = historyState.mirrored;
                initMakeup();
            }
        }
    }

    /**
     * Waits 200 ms after onboarding before pointing at the first footer item.
     */
    @Override
    public void onOnboardingFinished() {
        ActivityUtils.logOnboardingFinished(this);
        new Handler().postDelayed(this::showFilterShowcase, 200);
    }

    /**
     * Switches the footer to the retouch tools and shows the arrows; skipped during the first-edit
     * tutorial when a face exists.
     */
    @Override
    public void openRetouch() {
        if (App.getInstance().getFaceCount() >= 1 && AppPrefs.isFirstEditImage(this)) {
            return;
        }
        ActivityUtils.logToolsClicked(this);
        footerMenuController.setupType(1);
        footerMenuController.refreshBadges();
        showArrows(true);
    }

    @Override
    public void onChangeFace() {
        startFaceSelectActivity();
    }

    /**
     * Handles every child screen's return. Each branch takes the new bitmap from App when the
     * result is OK, shows it, records history and restores zoom or footer state, and tutorial
     * request codes move the showcase forward.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        timber.log.Timber.d("MainActivity onActivityResult_requestCode %s", requestCode);
        timber.log.Timber.d("MainActivity onActivityResult_resultCode %s, intent %s", resultCode, data);

        // Every launch path hides the buttons, so they are shown again here for every result.
        showFabs();

        // Badges are refreshed when App asks for it or when no face was found; the request flag is
        // then cleared so the refresh happens once.
        if (App.getInstance().pendingRefresh || App.getInstance().getFaceCount() <= 0){
            if (this.footerMenuController != null) {
                this.footerMenuController.refreshBadges();
            }

            if (App.getInstance().pendingRefresh) {
                App.getInstance().pendingRefresh = false;
            }
        }

        // Child screens create large bitmaps, so garbage collection is requested before the
        // returned one is handled.
        System.gc();

        // Request code 300 is the tool activity started by startToolActivity.
        if (requestCode == 300) {
            timber.log.Timber.d("requestCode %s", "TOOL_ACTIVITY_REQUEST");

            // The toolbar was slid down by animateToolbarAndOpen, so it is slid back up whatever
            // the result.
            showBottomToolbar();

            if (resultCode == RESULT_OK) {
                // The tool screen leaves its output in App; only the edited side changes, and the
                // unedited image stays for compare.
                Bitmap bitmap = App.getInstance().getBitmap();
                if (bitmap != null) {
                    setEditedBitmap(bitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryElement();
                    // During the first-edit tutorial, the showcase continues with the backward
                    // button (type 0).
                    checkAndShowShowcase(0);
                }
            }

            // Clearing toolsType lets onFooterClick accept the next tool tap.
            toolsType = null;

            // Zoom is first cleared, then replaced by lastZoomDetails if present. Without them the
            // unboxing throws, and the zoom stays cleared with only a log entry.
            App.getInstance().zoomScale = -1.0f;
            App.getInstance().zoomPoint.set(-1.0f, -1.0f);

            ((TouchImageView) userPhotoCanvas).zoomLocked = false;

            try {
                Pair<Float, PointF> pair = App.getInstance().lastZoomDetails;
                Float zoomFloat = pair.first;
                PointF zoomPointF = pair.second;
                App.getInstance().zoomScale = zoomFloat;
                App.getInstance().zoomPoint.set(zoomPointF);
                timber.log.Timber.d("post: revert to user zoom scale: lastZoomDetails %s", pair);

            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
            userPhotoCanvas.refresh();

            // If the user skipped the tutorial inside the tool, the tutorial ends here as if
            // completed.
            if (App.getInstance().tutorialSkipped == true) {
                if (AppPrefs.isFirstEditImage(this)) {
                    Toast.makeText(this, "test1 Main from TOOL_ACTIVITY_REQUEST", Toast.LENGTH_SHORT).show();
                    finishTutorial(RESULT_OK);
                }
            }

        } else if (requestCode == 302) {
            // Crop can change the picture size, so both the edited and unedited images are
            // replaced together, only when both are available.
            timber.log.Timber.d("requestCode %s", "CROP_ACTIVITY_REQUEST");

            toolsType = null;
            showBottomToolbar();

            if (resultCode == RESULT_OK) {
                Bitmap bitmap = App.getInstance().getBitmap();
                Bitmap uneditedBitmap = App.getInstance().getOriginalBitmap();
                if (bitmap != null && uneditedBitmap != null) {
                    setEditedBitmap(bitmap);
                    setUneditedBitmap(uneditedBitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryElement();
                }
            }

            App.getInstance().zoomScale = -1.0f;
            App.getInstance().zoomPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).zoomLocked = false;
            userPhotoCanvas.refresh();

        } else if (requestCode == 301) {
            // Request code 301 is the filter screen: only the edited bitmap changes, followed by a
            // history entry and a zoom reset.
            timber.log.Timber.d("requestCode %s", "FILTERS_ACTIVITY_REQUEST");

            toolsType = null;

            showBottomToolbar();

            if (resultCode == RESULT_OK) {
                Bitmap bitmap = App.getInstance().getBitmap();
                if (bitmap != null) {
                    setEditedBitmap(bitmap);
                    userPhotoCanvas.setImageBitmap(editedBitmap);
                    addHistoryElement();
                }
            }

            App.getInstance().zoomScale = -1.0f;
            App.getInstance().zoomPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).zoomLocked = false;
            userPhotoCanvas.refresh();

        } else if (requestCode == 303) {
            // Request code 303 from SaveActivity needs no work beyond the shared steps above.
            timber.log.Timber.d("requestCode %s", "SAVE_ACTIVITY_REQUEST");

        } else if (requestCode == 350) {
            timber.log.Timber.d("requestCode %s intent data %s", "SHARE_IMAGE_REQUEST", data);

            if (imageSaved) {
            }

        } else if (requestCode == 5) {
            // Request code 5 is the premium screen.
            timber.log.Timber.d("requestCode %s", "Constants.TYPE_PREMIUM_ACTIVITY");

            if (resultCode == RESULT_OK) {
                // data must be non-null when the result is OK, since the extras are read from it
                // without a check.
                boolean save_once = data.getBooleanExtra("save_once", false);
                boolean purchased = data.getBooleanExtra("purchased", false);

                // With save_once false and purchased true, badges refresh and the first footer
                // item is tapped to continue; an unpurchased result returns without action.
                if (!save_once) {
                    if (!purchased) {
                        return;
                    }

                    this.footerMenuController.refreshBadges();

                    View viewByPosition = footerMenu.getChildAt(0);

                    if (viewByPosition != null) {
                        viewByPosition.performClick();
                    }
                }
            }
        }
        else if (requestCode == 304)
        {
            // Request code 304 is face selection: the engine is initialised for the face now
            // selected in App.
            timber.log.Timber.d("requestCode %s", "FACE_SELECT_ACTIVITY_REQUEST");
            initMakeup();
            controlBar.updateButtonStates();
            return;
        }
        else if (requestCode == 100)
        {
            // Request code 100 is the filter showcase from showFilterShowcase; an OK result either
            // ends a skipped tutorial or taps the first footer item for the user.
            timber.log.Timber.d("requestCode %s", "ShowCaseUtils.FILTER_REQUEST_CODE");
            timber.log.Timber.d("GlobalObject.getInstance().g_skipTutorial %s", App.getInstance().tutorialSkipped);

            if (resultCode == RESULT_OK)
            {
                if (App.getInstance().tutorialSkipped == true)
                {
                    finishTutorial(RESULT_OK);
                } else {
                    ActivityUtils.logShowcaseFilter(this);

                    View viewByPosition = footerMenu.getChildAt(0);
                    if (viewByPosition != null) {
                        viewByPosition.performClick();
                    }
                }
            }
            return;
        }
        else if (requestCode == 103)
        {
            // Request codes 103, 104 and 106 form a chain. The backward showcase clicks undo and
            // shows the forward one, the forward showcase clicks redo and shows the save one, and
            // the save showcase ends the tutorial.
            timber.log.Timber.d("requestCode %s", "ShowCaseUtils.BACKWARD_REQUEST_CODE");

            if (resultCode == RESULT_OK)
            {
                ActivityUtils.logShowcaseBackward(this);
                controlBar.getBackwardButton().performClick();
                checkAndShowShowcase(1);
            }
            return;
        }
        else if (requestCode == 104) {
            timber.log.Timber.d("requestCode %s", "ShowCaseUtils.FORWARD_REQUEST_CODE");

            if (resultCode == RESULT_OK) {
                ActivityUtils.logShowcaseForward(this);
                controlBar.getForwardButton().performClick();
                checkAndShowShowcase(3);
            }
        } else if (requestCode == 106) {
            timber.log.Timber.d("requestCode %s", "ShowCaseUtils.FINISH_REQUEST_CODE");

            finishTutorial(RESULT_OK);
        } else if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                timber.log.Timber.d("requestCode %s", "REQUEST_CODE_MATISSE");
            }
        }
    }

    /**
     * Shows one tutorial step 200 ms later, pointing at the undo button (type 0, result 103), the
     * redo button (type 1, result 104) or the save button (type 3, result 106). Any other type
     * points at undo with empty text and code 103.
     */
    private void checkAndShowShowcase(int type) {
        // A skipped tutorial ends here at once instead of showing the next step.
        if (App.getInstance().tutorialSkipped) {
            timber.log.Timber.i("checkAndShowShowcase MAIN_ACTIVITY stop");
            finishTutorial(RESULT_OK);
            return;
        }

        // Steps only show during the first edit and when a face was found.
        if (!AppPrefs.isFirstEditImage(this)) {
            return;
        }

        if (App.getInstance().getFaceCount() < 1) {
            return;
        }

        // Pixels divided by density gives dp, as in showFilterShowcase, but the full value is used
        // here instead of half.
        int padding = (int) (getResources().getDimension(R.dimen.showcase_padding_regular) / getResources().getDisplayMetrics().density);

        // The delay lets the returned screen settle, so the delayed work checks again that the
        // activity is alive and SelfixApp is ready.
        new Handler().postDelayed(() ->
        {
            if (isFinishing()) {
                return;
            }

            if (DeviceUtils.isAtLeastApi17()) {
                if (isDestroyed()) {
                    return;
                }
            }

            if (!SelfixApp.getInstance().isReady()) {
                return;
            }

            View targetView;
            String title = "";
            String text = "";
            int showcaseType = 103;

            switch (type) {
                case 0:
                    targetView = controlBar.getBackwardButton();
                    title = getString(R.string.showcase_backward_title);
                    text = getString(R.string.showcase_backward_text);
                    showcaseType = 103;
                    break;
                case 1:
                    targetView = controlBar.getForwardButton();
                    title = getString(R.string.showcase_forward_title);
                    text = getString(R.string.showcase_forward_text);
                    showcaseType = 104;
                    break;
                case 3:
                    targetView = this.saveButton;
                    title = getString(R.string.showcase_finish_title);
                    text = getString(R.string.showcase_finish_text);
                    showcaseType = 106;
                    break;
                default:
                    targetView = controlBar.getBackwardButton();
                    break;
            }

            // Circular highlight around the target button; the result comes back with showcaseType
            // as its request code.
            TutorialItem tutorialItem = new TutorialItem(targetView, text, title, padding, false);
            tutorialItem.setCircle(true);

            TutorialHelper.launchTutorials(this, showcaseType, 0, Collections.singletonList(tutorialItem),
                    com.braunster.tutorialview.object.TutorialBuilder.InfoPosition.LEFT);

        }, 200);
    }

    /**
     * Ends the first-edit tutorial in both the stored preference and the fields, so later taps and
     * resumes behave normally. With RESULT_OK it offers the try-now dialog.
     */
    private void finishTutorial(int result) {

        timber.log.Timber.d("resultCode %s (RESULT_OK == %s)", result, RESULT_OK);

        AppPrefs.setFirstEditImage(this, false);
        firstEditImage = false;
        showingTutorial = false;
        App.getInstance().tutorialSkipped = false;

        if (result == RESULT_OK) {
            ActivityUtils.logTryNowShown(this);

            try {
                PremiumDialog premiumDialog = new PremiumDialog(this, R.layout.dialog_try_now);

                // Tapping in the try-now dialog releases the session and returns to StartActivity
                // with USER_SAVED_IMAGE set.
                premiumDialog.setClickListener(view -> goToStart(true));

                premiumDialog.show();
            } catch (Exception e) {
                timber.log.Timber.e(e);
            }
        }
    }

    /**
     * Starts the crop screen with no transition animation, both by intent flag and by
     * overridePendingTransition(0, 0); its result arrives as request code 302.
     */
    void startCropActivity() {
        hideFabs();
        Intent intent = new Intent(this, CropActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 302);
        overridePendingTransition(0, 0);
    }

    /**
     * Starts the filter screen with request code 301. In art-bot mode it also passes a picture
     * path: the file path from the extras, or else the demo resource URI.
     */
    void startFiltersActivity(boolean withArtbot) {
        hideFabs();
        Intent intent = new Intent(this, FiltersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("ARTBOT_FILTERS", withArtbot);

        if (withArtbot) {
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {
                String uriPicPath = bundle.getString("URI_PIC_PATH");
                timber.log.Timber.d("uriPicPath %s", uriPicPath);
                timber.log.Timber.d("demoImageUri %s", demoImageUri);

                // A demo picture has no file path in the extras, so the stored demoImageUri is
                // used instead.
                if (uriPicPath == null) {
                    uriPicPath = demoImageUri;
                }

                intent.putExtra("URI_PIC_PATH", uriPicPath);
            }
        }

        startActivityForResult(intent, 301);
        overridePendingTransition(0, 0);
    }

    /**
     * Starts the tool screen with request code 300 and passes the selected tool, finger size and
     * demo flag.
     */
    void startToolActivity() {
        hideFabs();
        Intent intent = new Intent(this, ToolActivity.class);
        // toolsType is the value set in onFooterClick; it is cleared again when the result
        // returns.
        intent.putExtra("TOOL_KEY", toolsType);
        intent.putExtra("FINGERSIZE_KEY", fingerSize);
        intent.putExtra("DEMO_PIC_RES", demoPicUsed);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 300);
        overridePendingTransition(0, 0);
    }

    /**
     * Creates the history and the panels that depend on it, the canvas, and the button listeners;
     * the footer controller is created after layout through a post.
     */
    void initViews() {
        zoomShowcaseLayout = findViewById(R.id.zoom_showcase_layout);
        zoomShowcaseLayout.bringToFront();

        // ToolOptionsPanel receives this history instance, so it must exist before the panel is
        // built.
        history = new FilterSettings();
        controlBar = new ToolOptionsPanel(this, this, history, findViewById(R.id.control_bar), null);
        filterToolsBar = new EffectSettings(getBaseContext(), findViewById(R.id.filter_tools), findViewById(R.id.tools_ui), controlBar);

        // Creating a GPUImage here only tests for OpenGL ES 2.0; an IllegalStateException becomes
        // a long toast and the screen carries on.
        try
        {
            new GPUImage(getBaseContext());
        }
        catch (IllegalStateException e)
        {
            Toast.makeText(this,"OpenGL ES 2.0 is not supported on this phone.",Toast.LENGTH_LONG).show();
            timber.log.Timber.e(e);
        }

        userPhotoCanvas = (TouchImageView) findViewById(R.id.user_photo_canvas);
        userPhotoCanvas.setFilterToolsBar(filterToolsBar);

        NonTouchableCoordinatorLayout mainContainer = findViewById(R.id.mainContainer);

        // Keeps fingerSize in step with the size the container measures from touches.
        mainContainer.setOnFingerSizeCaughtListener(fingerSize -> this.fingerSize = fingerSize);

        this.footerMenu = findViewById(R.id.footer_menu);

        this.arrowLeft = findViewById(R.id.iv_arrow_left);
        this.arrowRight = findViewById(R.id.iv_arrow_right);

        // The controller needs the laid-out RecyclerView, so it is built in a post, together with
        // its listener and initial type 0.
        this.footerMenu.post(() -> {
            footerMenuController = new EditorHost(getBaseContext(), getWindowManager(), this, footerMenu, arrowLeft, arrowRight, demoPicUsed);
            footerMenuController.setToolListener(this);
            footerMenuController.setupType(0);
        });

        // Back button taps pulse and then go through onBackPressed, so the tutorial and loading
        // guards apply; long presses on both buttons show a hint toast.
        backButton = findViewById(R.id.btnBack);

        backButton.setOnClickListener(view ->
        {
            ViewUtils.pulse(backButton);
            onBackClicked(view);
        });

        backButton.setOnLongClickListener(v -> {
            ViewUtils.showCustomToast(v, getString(R.string.back), this);
            return true;
        });

        saveButton = findViewById(R.id.btnSave);

        saveButton.setOnLongClickListener(v ->
        {
            ViewUtils.showCustomToast(v, getString(R.string.save), this);
            return true;
        });

        saveButton.setOnClickListener(new MainClickListener(this));

        bottomToolbarContainer = findViewById(R.id.bottom_toolbar_container);

        new HostBinder(footerMenuController);
    }

    /**
     * Recycles the cached bitmaps and both editing bitmaps and clears the history. It resets App
     * to no detection, not ready, face count -1 and no selected face, so the next session starts
     * empty.
     */
    public void releaseResources() {

        if (App.getInstance().cachedBitmap != null) {
            App.getInstance().cachedBitmap.recycle();
            App.getInstance().cachedBitmap = null;
        }

        if (App.getInstance().cachedPreview != null) {
            App.getInstance().cachedPreview.recycle();
            App.getInstance().cachedPreview = null;
        }

        // The field is nulled even if the bitmap was already recycled, so the setters and checks
        // later see no bitmap.
        if (this.uneditedBitmap != null) {
            if (!this.uneditedBitmap.isRecycled()) {
                this.uneditedBitmap.recycle();
            }
            this.uneditedBitmap = null;
        }

        if (this.editedBitmap != null) {
            if (!this.editedBitmap.isRecycled()) {
                this.editedBitmap.recycle();
            }

            this.editedBitmap = null;
        }

        App.getInstance().setImagePath("");

        history.clear();
        imageSaved = false;
        App.getInstance().setDetectionDone(false);
        App.getInstance().setReady(false);
        App.getInstance().setFaceCount(-1);
        App.getInstance().setSelectedFace(-1);
        AdjustController.reset();
    }

    /**
     * Slides the bottom toolbar down and, when the view animation ends, starts the screen for the
     * given type: 2 tool, 3 crop, 4 filters, 44 art-bot filters. Other values start nothing.
     */
    public void animateToolbarAndOpen(int type) {
        slideAnimation = ViewAnimator.slideDown(bottomToolbarContainer);
        bottomToolbarContainer.setAnimation(slideAnimation);

        // withEndAction runs after the view's property animation ends, so the new screen starts
        // only after the toolbar has moved.
        bottomToolbarContainer.animate().withEndAction(() ->

        runOnUiThread(() ->
        {
            timber.log.Timber.d("prlBottomToolbarContainer type %s", type);

            switch (type)
            {
                case 2:
                    try
                    {
                        startToolActivity();
                    }
                    catch (Exception e)
                    {
                        timber.log.Timber.e(e);
                    }
                    break;

                case 3:
                    startCropActivity();
                    break;

                case 4: {
                    startFiltersActivity(false);
                    break;
                }

                case 44: {
                    timber.log.Timber.d("TYPE_ARTBOT_FILTERS_ACTIVITY %s", type);
                    startFiltersActivity(true);
                    break;
                }
            }
        })).start();
    }

    /**
     * Cancelable leave confirmation; the positive button goes to MainDialogClickListener and the
     * negative one only closes the dialog.
     */
    protected void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_leave);
        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.leave), new MainDialogClickListener(this));
        builder.setNegativeButton(getString(R.string.cancel), (di, i) -> {
        });
        builder.show();
    }

    /**
     * The leave dialog is shown only when not in the tutorial and either makeup is ready or the
     * face count is exactly 0. For example, with count 1 and makeup still initialising, only the
     * please-wait toast appears.
     */
    @Override
    public void onBackPressed() {
        if (showingTutorial) {
            timber.log.Timber.d("m_bShowingTutorial - no exit");
            return;
        }

        final boolean isMakeupReady = App.getInstance().isReady();

        // A face count of -1 after releaseResources also counts as not zero here, so it gets the
        // toast.
        if (!isMakeupReady && App.getInstance().getFaceCount() != 0) {
            Toast.makeText(this, R.string.alert_leave, Toast.LENGTH_SHORT).show();
        } else {
            showLeaveDialog();
        }
    }

    public void onBackClicked(View view) {
        ActivityUtils.logBackClicked(this);
        onBackPressed();
    }

    /**
     * Marks the session saved in App and writes the edited bitmap to the gallery.
     */
    public void onSaveLocallyClicked(View view) {

        App.getInstance().setSaved(true);
        ImageFileSaver.saveToGallery(this, this.editedBitmap);
    }

    /**
     * Undoes showAdjustFooter: removes the bottom margin, hides the footer and intensity controls,
     * returns the footer to type 0 and scrolls it to position 9.
     */
    public void hideAdjustFooter() {

        bottomToolbarContainer.setLayoutParams(ViewUtils.setBottomMarginPercent(0f, bottomToolbarContainer));

        this.footerView.setVisibility(View.GONE);

        controlBar.hideIntensityLayout();

        footerMenuController.setupType(0);
        this.footerMenu.smoothScrollToPosition(9);
    }

    /**
     * Brings back the toolbar that animateToolbarAndOpen slid down.
     */
    public void showBottomToolbar() {
        ViewAnimator.slideUp(bottomToolbarContainer);
    }

    /**
     * true makes the right arrow visible; false hides both arrows.
     */
    public void showArrows(boolean showArrows) {
        if (showArrows) {
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides both floating buttons and their labels while a child screen or adjust panel is open.
     */
    private void hideFabs() {
        saveButton.hide();
        backButton.hide();
        findViewById(R.id.tv_word_save).setVisibility(View.GONE);
        findViewById(R.id.tv_word_back).setVisibility(View.GONE);
    }

    /**
     * Opens the Adjust footer: the toolbar rises by a 6.25 percent bottom margin, the footer
     * switches to type 5, and the Cancel and Done buttons are wired to end the session.
     */
    private void showAdjustFooter() {
        bottomToolbarContainer.setLayoutParams(ViewUtils.setBottomMarginPercent(6.25f, bottomToolbarContainer));

        // footerView is assigned only here, so showAdjustPanel and hideAdjustFooter depend on this
        // method having run at least once.
        this.footerView = findViewById(R.id.footer_v_x_main_activity);
        this.footerView.setVisibility(View.VISIBLE);
        footerMenuController.setupType(5);
        footerMenuController.refreshBadges();

        ImageButton ibCancel = footerView.findViewById(R.id.footer_ib_cancel);
        // Cancel brings back the photo as Adjust opened on it (a copy of it)
        Bitmap opened = editedBitmap.copy(editedBitmap.getConfig(), true);

        // Cancel drops the preview colour filter and puts the saved copy back as the edited
        // bitmap, with no history entry.
        ibCancel.setOnClickListener(view -> {
            showFabs();
            hideAdjustFooter();
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            App.getInstance().setBitmap(opened);
            setEditedBitmap(App.getInstance().getBitmap());
            userPhotoCanvas.setImageBitmap(editedBitmap);
            userPhotoCanvas.refresh();
            AdjustController.reset();
        });

        ImageButton ibDone = footerView.findViewById(R.id.footer_ib_done);

        // Done bakes the canvas colour filter into a new bitmap through
        // ImageFileSaver.applyColorFilter before the filter is cleared, so the result matches what
        // the user saw.
        ibDone.setOnClickListener(view ->
        {
            showFabs();
            hideAdjustFooter();
            ColorFilter colorFilter = ((ImageView) userPhotoCanvas).getColorFilter();
            App.getInstance().setBitmap(ImageFileSaver.applyColorFilter(editedBitmap, colorFilter));
            // the adjusted photo becomes the edited image (filter baked in) and a history step
            setEditedBitmap(App.getInstance().getBitmap());
            ((ImageView) userPhotoCanvas).setColorFilter(null);
            userPhotoCanvas.setImageBitmap(editedBitmap);
            addHistoryElement();
            userPhotoCanvas.refresh();
            // the held values are baked into the image now: Adjust opens again from 0 on it
            AdjustController.reset();
        });
    }

    /**
     * Gates the tap, maps the item's icon to an EffectType and whether a face is needed, and opens
     * adjust panels at once. Other tools wait on a worker thread for detection, check the face and
     * landmarks, and then start the crop or tool screen through animateToolbarAndOpen.
     */
    @Override
    public void onFooterClick(final View view, final int index, final View itemView) {

        // A tap while another action is in progress is dropped; every return path below sets the
        // flag back to true or leaves it to onResume.
        if (!actionEnabled) {
            timber.log.Timber.d("m_bActionEnabled is false, do nothing");
            return;
        }

        actionEnabled = false;
        System.gc();

        try {
            EditSession editSession = this.footerMenuController.getSession(index);
            timber.log.Timber.d("FilterModel button %s", editSession);
            timber.log.Timber.d("FilterModel.getLabel %s", editSession.getLabel());

            // A tool is already opening, so the tap only re-enables actions.
            if (toolsType != null) {
                actionEnabled = true;
                return;
            }

            // During the first edit only the magic item may open; other items do nothing.
            if (firstEditImage && editSession.getIconRes() != R.drawable.icon_magic) {
                actionEnabled = true;
                return;
            }

            // In the tutorial path onResume showed no loading dialog, so it is shown here while
            // the magic tool waits for detection.
            if (firstEditImage)
            {
                ((TouchImageView) this.userPhotoCanvas).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        int halfCanvasHeight = (((TouchImageView) userPhotoCanvas).getHeight()) / 2;

                        App.getInstance().setTopOffset(halfCanvasHeight);
                        timber.log.Timber.d("m_bFirstEditImage post userPhotoCanvas height/2 %s", halfCanvasHeight);
                    }
                });

                App.getInstance().loadingDialog = new LoadingDialog(this);
                App.getInstance().loadingDialog.show(false);
            }

            // Hides the filter tools bar before any tool or panel opens.
            filterToolsBar.hide();

            // Built once before the switch so every failed landmark check below can show the same
            // alert; its OK button closes it and calls onDialogClosed.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.str_alert));
            builder.setMessage("Invalid Landmark - please use other filters instead");
            builder.setPositiveButton(android.R.string.ok, (dialog, which) ->
            {
                if (!isFinishing()) {
                    dialog.dismiss();
                    onDialogClosed();
                }
            });

            // Default is that a face is needed; items that work on any picture set it to false in
            // their case.
            faceRequired = true;

            switch (editSession.getIconRes())
            {
                case R.drawable.icon_magic:
                {
                    toolsType = EffectType.MAGIC;
                    faceRequired = true;

                    if (!AppPrefs.isUserPremium(this) && !demoPicUsed) {
                    }
                    break;
                }

                case R.drawable.icon_crop: //Crop
                {
                    toolsType = EffectType.CROP;
                    actionEnabled = true;
                    faceRequired = false;
                    break;
                }

                // The tune item opens the Adjust footer and then the brightness panel directly,
                // with a new EditSession, and returns before any waiting.
                case R.drawable.icon_image_tune: //Brightness
                {
                    showAdjustFooter();
                    showArrows(true);

                    actionEnabled = true;
                    toolsType = null;
                    toolsType = EffectType.BRIGHTNESS;

                    hideFabs();

                    showAdjustPanel(new EditSession(getString(R.string.brightness),
                            R.drawable.icon_brightness, 0, toolsType));
                    return;
                }

                // The separate adjust items only change toolsType and reuse the already open
                // footer; showAdjustPanel then clears toolsType again.
                case R.drawable.icon_brightness: //Brightness
                {
                    toolsType = EffectType.BRIGHTNESS;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_contrast: //Contrast
                {
                    toolsType = EffectType.CONTRAST;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_saturation: //Saturation
                {
                    toolsType = EffectType.SATURATION;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_highlights: //HightLights
                {
                    toolsType = EffectType.HIGHLIGHTS;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_shadow: //Shadow
                {
                    toolsType = EffectType.SHADOW;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_vignette: //Vignette
                {
                    toolsType = EffectType.VIGNETTE;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_grain: //Grain
                {
                    toolsType = EffectType.GRAIN;
                    showAdjustPanel(editSession);
                    return;
                }

                case R.drawable.icon_temperature: //Temperature
                {
                    toolsType = EffectType.TEMPERATURE;
                    showAdjustPanel(editSession);
                    return;
                }

                // Cases that break out of the switch fall through to the worker thread below,
                // which waits for detection before opening the tool.
                case R.drawable.icon_reshape:
                {
                    toolsType = EffectType.RESHAPE;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_face_reshape:
                case R.drawable.icon_nose:
                {
                    toolsType = EffectType.NOSE;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_slim:
                {
                    toolsType = EffectType.SLIM;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eye_scale:
                {
                    toolsType = EffectType.EYE_SCALE;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eye: //Eye
                {
                    toolsType = EffectType.EYE;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eye_color:
                {
                    toolsType = EffectType.EYE_COLOR;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyebrighten:
                {
                    toolsType = EffectType.EYE_BRIGHTEN;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyebag:
                {
                    toolsType = EffectType.EYE_BAG;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyeshadow:
                {
                    toolsType = EffectType.EYE_SHADOW;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyelid:
                {
                    toolsType = EffectType.EYE_DOUBLE_LID;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyeliner:
                {
                    toolsType = EffectType.EYE_LINER;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyelash:
                {
                    toolsType = EffectType.EYE_LASH;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyebrow_reshape:
                {
                    toolsType = EffectType.EYEBROW_RESHAPE;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_eyebrow:
                {
                    toolsType = EffectType.EYE_BROW;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_lips_reshape:
                {
                    toolsType = EffectType.LIPS;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_lip_color:
                {
                    toolsType = EffectType.LIP_COLOR;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_teeth:
                {
                    toolsType = EffectType.TEETH_WHITENING_MANUAL;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_skin_tone:
                {
                    toolsType = EffectType.FACE_SKIN;
                    faceRequired = true;
                    break;
                }

                case R.drawable.icon_stickers:
                {
                    toolsType = EffectType.STICKER;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_smooth: //Smooth
                {
                    toolsType = EffectType.SMOOTH;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_blemish:
                {
                    toolsType = EffectType.BLEMISH;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_sharpen:
                {
                    toolsType = EffectType.DETAILS_FILTER;
                    faceRequired = false;
                    break;
                }

                case R.drawable.icon_blur: //Blur
                {
                    toolsType = EffectType.BLUR;
                    faceRequired = false;
                    break;
                }

                // Icons with no case here re-enable actions and do nothing else.
                default:
                {
                    actionEnabled = true;
                    return;
                }
            }

            timber.log.Timber.d("m_bActionEnabled %s", actionEnabled);
            timber.log.Timber.d("m_toolsType %s", toolsType);

            // Waiting happens off the UI thread so the loading dialog and the UI stay responsive
            // while detection or engine init finishes.
            new Thread(() -> {

                // i stays 1 until a poll sees detection done; it is the exit flag for the loop
                // below.
                int i = 1;

                // Wait until face detection has finished and, if faces were found, until makeup is initialised
                do
                {
                    try
                    {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e)
                    {
                        timber.log.Timber.e(e);
                    }

                    if (App.getInstance().isDetectionDone())
                    {
                        // No face found and the tool needs one: the no-face dialog shows on the
                        // main thread, toolsType is cleared and the thread ends.
                        if (App.getInstance().getFaceCount() <= 0)
                        {
                            if (faceRequired)
                            {
                                new Handler(getMainLooper()).post(() ->
                                {
                                    if (!firstEditImage && App.getInstance().loadingDialog != null)
                                    {
                                        App.getInstance().loadingDialog.dismiss();
                                        App.getInstance().loadingDialog = null;
                                    }

                                    toolsType = null;
                                    timber.log.Timber.d("showNoFaceDetectedDialog2");

                                    NoFaceDialog.showNoFaceDialog(MainActivity.this, di -> onDialogClosed());
                                });
                                actionEnabled = true;
                                return;
                            }
                            else
                            {
                                new Handler(getMainLooper()).post(() ->
                                {
                                });
                            }
                        }

                        // The loop continues while detection is not done, or while faces exist but
                        // makeup is not ready. For example, with one face and init still running,
                        // i is 0 but the loop waits until ready. With no face and the crop tool,
                        // it exits on the first done poll.
                        i = 0;
                    }
                }
                while (!App.getInstance().isReady() && App.getInstance().getFaceCount() > 0 || i != 0);

                // Any loading dialog, from the tutorial path or onResume, is closed before
                // landmark checks and opening.
                if (App.getInstance().loadingDialog != null)
                {
                    App.getInstance().loadingDialog.dismiss();
                    App.getInstance().loadingDialog = null;
                }

                // Each group of tools needs a given landmark: eye tools need eyes, the eyebrow
                // tool needs eyebrows, lip colour and teeth need lips, and smooth, slim, sharpen
                // and magic need the face outline. A missing landmark shows the prepared alert and
                // clears toolsType.
                switch (editSession.getIconRes()) {

                    case R.drawable.icon_eyeshadow:
                    case R.drawable.icon_eyebag:
                    case R.drawable.icon_eye_color:
                    case R.drawable.icon_eyelid:
                    case R.drawable.icon_eyeliner:
                    case R.drawable.icon_eyebrighten:
                    case R.drawable.icon_eyelash: {
                        if (!App.getInstance().hasLandmark(App.LandmarkType.LAND_EYE)) {
                            new Handler(getMainLooper()).post(() ->
                            {
                                builder.show();
                                timber.log.Timber.i("Invalid Landmark - LANDMARK_TYPE.LAND_EYE");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }

                        break;
                    }

                    case R.drawable.icon_eyebrow: {
                        if (!App.getInstance().hasLandmark(App.LandmarkType.LAND_EYEBROW)) {
                            new Handler(getMainLooper()).post(() ->
                            {
                                builder.show();
                                timber.log.Timber.i("Invalid Landmark - LANDMARK_TYPE.LAND_EYEBROW");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }
                        break;
                    }

                    case R.drawable.icon_lip_color:
                    case R.drawable.icon_teeth:
                    {
                        if (!App.getInstance().hasLandmark(App.LandmarkType.LAND_LIP))
                        {
                            new Handler(getMainLooper()).post(() ->
                            {
                                builder.show();
                                timber.log.Timber.i("Invalid Landmark - LANDMARK_TYPE.LAND_LIP");
                                toolsType = null;
                            });
                            actionEnabled = true;
                            return;
                        }

                        break;
                    }

                    case R.drawable.icon_smooth:
                    case R.drawable.icon_slim:
                    case R.drawable.icon_sharpen:
                    case R.drawable.icon_magic:
                    {
                        if (!App.getInstance().hasLandmark(App.LandmarkType.LAND_OUTLINE))
                        {
                            new Handler(getMainLooper()).post(() ->
                            {
                                builder.show();
                                timber.log.Timber.i("Invalid Landmark - LANDMARK_TYPE.LAND_OUTLINE");
                                toolsType = null;
                            });

                            actionEnabled = true;
                            return;
                        }

                        break;
                    }
                }

                // The crop tool opens the crop screen (type 3); every other tool goes to the tool
                // screen (type 2).
                new Handler(getMainLooper()).post(() ->
                {
                    if (toolsType == EffectType.CROP) animateToolbarAndOpen(3); else animateToolbarAndOpen(2);
                });

            }).start();
        }
        catch (OutOfMemoryError e)
        {
            // An out-of-memory failure while preparing the tap asks for garbage collection and
            // re-enables actions so the user can try again.
            timber.log.Timber.e(e);
            System.gc();
            actionEnabled = true;
        }
    }

    /**
     * Opens an adjustment slider for the session's effect. AdjustController reads and writes
     * editedBitmap through the callback pair, so live previews and the Done button act on the same
     * field.
     */
    public void showAdjustPanel(EditSession editSession) {
        String caption = editSession.getLabel();

        // toolsType is read here, before it is cleared at the end of this method.
        AdjustController.setupAdjustment(this, editSession, userPhotoCanvas, controlBar, toolsType, new AdjustController.PreviewBitmapSource() {
            @Override
            public void setBitmap(Bitmap bitmap) {
                MainActivity.this.setEditedBitmap(bitmap);
            }

            @Override
            public Bitmap getBitmap() {
                return MainActivity.this.editedBitmap;
            }
        });

        // footerView must already be set by showAdjustFooter, or this line throws.
        this.footerView.setVisibility(View.VISIBLE);

        TextView tv = this.footerView.findViewById(R.id.footer_tv_caption);
        tv.setText(caption);

        actionEnabled = true;
        // The panel works in place rather than in a separate screen, so actions are re-enabled and
        // toolsType is cleared for the next tap.
        toolsType = null;
    }

    /**
     * Leaving releases the session and returns to StartActivity without the saved flag.
     */
    public void onLeaveConfirmed(DialogInterface dialog, int which) {
        goToStart(false);
    }

    private Bitmap getSharedBitmap(Intent intent) {
        if (intent == null) {
            return null;
        }

        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/")) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri != null) {
                return ImageFileSaver.loadBitmap(this, imageUri);
            }
        }

        return null;
    }

    /**
     * Releases every bitmap and resets App before leaving, then starts StartActivity as a new task
     * that clears this one, and finishes.
     */
    private void goToStart(boolean saveImageOnly) {
        releaseResources();

        Intent intent = new Intent(MainActivity.this, StartActivity.class);
        if (saveImageOnly) {
            intent.putExtra("USER_SAVED_IMAGE", true);
        }

        // NEW_TASK with CLEAR_TASK removes this editor from the back stack, so Back on the start
        // screen does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Makes a history entry current: its bitmaps become App's working and unedited images and the
     * canvas with zoom reset. A memory failure finishes the activity. When the entry carries
     * faces, they are restored and the engine is initialised again for them.
     */
    public void restoreHistoryState(FilterSettings.HistoryEntry historyState) {
        try {
            App.getInstance().setBitmap(historyState.bitmap);
            App.getInstance().setOriginalBitmap(historyState.resultBitmap);

            setEditedBitmap(App.getInstance().getBitmap());
            setUneditedBitmap(App.getInstance().getOriginalBitmap());

            userPhotoCanvas.setImageBitmap(editedBitmap);
            App.getInstance().zoomScale = -1.0f;
            App.getInstance().zoomPoint.set(-1.0f, -1.0f);
            ((TouchImageView) userPhotoCanvas).zoomLocked = false;
            userPhotoCanvas.refresh();
        } catch (IllegalStateException|OutOfMemoryError e) {
            timber.log.Timber.e(e);
            Toast.makeText(this, "Low Memory", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Entries saved without faces keep the current face state and skip the engine init.
        if (historyState.faces != null) {
            App.getInstance().setFaces(historyState.faces, historyState.faceCount);
            App.getInstance().setFaceCount(historyState.faceCount);
            App.getInstance().setSelectedFace(historyState.selectedFace);
            App.getInstance().rotation = historyState.faceIndex;
            App.getInstance().flipped = historyState.mirrored;
            initMakeup();
        }
    }

    /**
     * Resets zoom so face selection starts with the whole picture; the result comes back as
     * request code 304, which initialises makeup for the chosen face.
     */
    public void startFaceSelectActivity()
    {
        App.getInstance().zoomScale = -1.0f;
        App.getInstance().zoomPoint.set(-1.0f, -1.0f);
        ((TouchImageView) userPhotoCanvas).zoomLocked = false;
        userPhotoCanvas.refresh();

        Intent intent = new Intent(this, FaceSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, 304);
        overridePendingTransition(0, 0);
    }

    /** The user asked to buy from the welcome dialog: the premium screen opens. */
    public void showPurchase() {
        showPremiumScreen();
    }

    /**
     * Shows the purchase screen with this activity as its callback, logs it, and may then show the
     * consent dialog.
     */
    public void showPremiumScreen()
    {
        PremiumDialog premiumDialog = new PremiumDialog(this, R.layout.screen_purchase_screen_first, true);

        premiumDialog.setCallback(MainActivity.this);

        premiumDialog.show();

        ActivityUtils.logPremiumScreenShown(this);

        showConsentDialogIfNeeded();
    }

    /**
     * The consent dialog shows only when the beta_flavor string equals prod, ignoring case, and
     * the AppPrefs check returns false; any exception is only logged.
     */
    public void showConsentDialogIfNeeded() {
        try {
            if ("prod".equalsIgnoreCase(getString(R.string.beta_flavor))) {
                if (!AppPrefs.isAppseeEnabled(this)) {
                    DialogUtils2.showConsentDialog(this, true, true);
                    timber.log.Timber.v("Appsee showCollectingConsentDialog");
                }
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }

}
