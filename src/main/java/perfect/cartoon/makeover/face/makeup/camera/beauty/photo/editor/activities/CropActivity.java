/*
 * Hosts the crop, rotate and mirror screen, editing private copies of App's current and original
 * bitmaps and writing the result back into App. Rotate and mirror turn or flip both copies at once
 * and update App's rotation and flip values, then re-run face setup on the makeup engine. Crop
 * maps the chosen rectangle back through those values and shifts App's stored face points by its
 * corner, on a background thread, before storing the cut bitmaps. Cancel or Back restore the
 * rotation and flip saved at open, and every exit slides the bottom panel and finishes without a
 * transition.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.CropRatioAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.TabAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.LoadingDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.ToolImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.CropImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog.HintDialogs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.CropItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BitmapTransforms;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewAnimator;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

public class CropActivity extends EditorBaseActivity implements View.OnClickListener {
  /**
   * photoBitmap is the image being edited and secondaryBitmap the copy taken from App's original
   * bitmap; every rotate, flip and crop transforms both together.
   */
  private Bitmap photoBitmap, secondaryBitmap;
  private CropImageView cropView;
  private ImageButton doneButton, cancelButton;
  /**
   * Size of the photo as copied at open; applyCrop uses it as the frame for rotateRect and
   * mirrorRect.
   */
  private int imageWidth, imageHeight;
  private HorizontalRecyclerView iconsRecycler;
  private HorizontalRecyclerView tabsRecycler;
  private ToolImageView imageView;
  private PercentRelativeLayout bottomContainer;
  /**
   * False after any rotate or flip that is not yet applied; true at open and after setCropMode. It
   * blocks the Crop tab and picks which path applyCrop takes.
   */
  private boolean changesApplied = true;
  /**
   * Set in onCreate and cleared on the first window focus, so the entry slide runs only once.
   */
  private boolean pendingEntryAnimation;
  // App's rotation and flip when the screen opened, put back when it is left without Apply
  private int startRotation;
  private boolean startFlipped;

  protected EffectType editMode;

  protected EditSession session;

  /**
   * Ratio string of the chosen crop item; applyCrop sends it to ActivityUtils.logEvent.
   */
  public String cropRatio = "";

  private CropRatioAdapter cropItemAdapter;
  /**
   * Items shown by the current tab, rebuilt whenever a tab is selected.
   */
  private ArrayList<CropItem> cropItems = new ArrayList<>();

  /**
   * Adds a scroll listener that refreshes both arrow images on each scroll of the item list; it
   * runs on every tab switch, so one more listener is added each time.
   */
  private void attachScrollArrows() {
    ImageView leftArrow = findViewById(R.id.iv_arrow_left_crop);
    ImageView rightArrow = findViewById(R.id.iv_arrow_right_crop);
    iconsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        ScrollArrows.updateArrows(rv, leftArrow, rightArrow);
      }
    });
  }

  /**
   * Must run after photoBitmap is set, since both image views are loaded with it here.
   */
  private void bindViews() {
    doneButton = findViewById(R.id.footer_ib_done);
    cancelButton = findViewById(R.id.footer_ib_cancel);

    doneButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    doneButton.setOnLongClickListener((View view) -> {
      ViewUtils.showCustomToast(view, this.getString(R.string.apply), this);
      return true;
    });
    cancelButton.setOnLongClickListener((View view) -> {
      ViewUtils.showCustomToast(view, this.getString(R.string.cancel), this);
      return true;
    });
    cropView = findViewById(R.id.cropImageView);
    cropView.setImageBitmap(photoBitmap);

    // The canvas is kept as a ToolImageView but cast to TouchImageView where touch state is
    // needed; it starts hidden because the Crop tab shows cropView instead.
    imageView = (TouchImageView) findViewById(R.id.user_photo_canvas);
    imageView.setImageBitmap(photoBitmap);
    ((TouchImageView) imageView).setVisibility(View.INVISIBLE);

    iconsRecycler = findViewById(R.id.crop_icons_container);
    bottomContainer = findViewById(R.id.bottom_crop_container);
  }

  /**
   * Converts App's bitmap from RGBA to RGB in OpenCV and hands the native Mat address, the single
   * App face detector and App's rotation and flip to the makeup engine.
   */
  private void applyFaceDetection() {
    // With no detected faces there is nothing to set up.
    if (App.getInstance().getFaceCount() <= 0) return;
    try {
      final Bitmap bitmap = App.getInstance().getBitmap();
      Mat imgRgba = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
      // bitmapToMat runs only for a mutable bitmap; on a conversion error the Mat is freed and
      // setup is skipped.
      if (bitmap.isMutable()) {
        try {
          Utils.bitmapToMat(bitmap, imgRgba, false);
        } catch (RuntimeException e) {
          timber.log.Timber.e(e);
          imgRgba.release();
          return;
        }
      }
      Mat imgRgb = new Mat();
      Imgproc.cvtColor(imgRgba, imgRgb, Imgproc.COLOR_RGBA2RGB);
      imgRgba.release();

      // The engine receives a one-element detector array with a count of 1.
      FaceDetector faces[] = new FaceDetector[]{App.getInstance().getFaceDetector()};
      SelfixApp.getMakeupEngine().init(imgRgb.getNativeObjAddr(), faces, 1, App.getInstance().rotation, App.getInstance().flipped);

      imgRgb.release();
    } catch (OutOfMemoryError e) {
      System.gc();
      timber.log.Timber.e(e);

      new Handler(Looper.getMainLooper()).post(() -> {
        this.setResult(Activity.RESULT_CANCELED);
        Toast.makeText(CropActivity.this, "Makeup init failed...", Toast.LENGTH_SHORT).show();
        CropActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        CropActivity.this.finish();
        CropActivity.this.overridePendingTransition(0, 0);
      });
    }
  }

  /**
   * Builds one item per label, taking ratio and icon at the same index, so the ratio and icon
   * arrays need at least as many entries as the labels. A missing icon resource gives 0.
   */
  private void loadCropItems() {
    String[] titles = getResources().getStringArray(R.array.crop_labels);
    String[] ratio = getResources().getStringArray(R.array.crop_ratios_new);
    TypedArray icons = getResources().obtainTypedArray(R.array.crop_icons_new);

    for (int i = 0; i < titles.length; i++) {
      CropItem cropItem = new CropItem(titles[i], ratio[i], icons.getResourceId(i, 0));
      cropItems.add(cropItem);
    }

    // The TypedArray is recycled once its ids have been read.
    icons.recycle();

    // A new adapter is made each time over the rebuilt list.
    cropItemAdapter = new CropRatioAdapter(this, cropItems);
    iconsRecycler.setAdapter(cropItemAdapter);
  }

  /**
   * Same build as loadCropItems, but mirror items carry no ratio (null).
   */
  private void loadMirrorItems() {
    String[] titles = getResources().getStringArray(R.array.mirror_labels);
    TypedArray icons = getResources().obtainTypedArray(R.array.mirror_icons);

    for (int i = 0; i < titles.length; i++) {
      CropItem cropItem = new CropItem(titles[i], null, icons.getResourceId(i, 0));
      cropItems.add(cropItem);
    }

    icons.recycle();

    cropItemAdapter = new CropRatioAdapter(this, cropItems);
    iconsRecycler.setAdapter(cropItemAdapter);
  }

  /**
   * Same build again for the rotate items, also with a null ratio.
   */
  private void loadRotateItems() {
    String[] titles = getResources().getStringArray(R.array.rotate_labels);
    TypedArray icons = getResources().obtainTypedArray(R.array.rotate_icons);

    for (int i = 0; i < titles.length; i++) {
      CropItem cropItem = new CropItem(titles[i], null, icons.getResourceId(i, 0));
      cropItems.add(cropItem);
    }

    icons.recycle();

    cropItemAdapter = new CropRatioAdapter(this, cropItems);
    iconsRecycler.setAdapter(cropItemAdapter);
  }

  /**
   * Routes the footer buttons: Cancel restores and leaves, Done applies.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.footer_ib_cancel:
        cancelAndExit();
        break;
      case R.id.footer_ib_done:
        applyCrop();
        break;
    }
  }

  /**
   * Back runs the default handling and then the same restore-and-exit as Cancel.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    cancelAndExit();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_crop);

    // editMode is set first because initSession passes it to EditSession.create.
    initEditMode();
    initSession();

    pendingEntryAnimation = true;
    // Captured before any tool runs, so cancelAndExit can put them back.
    startRotation = App.getInstance().rotation;
    startFlipped = App.getInstance().flipped;
    Bitmap bitmap = App.getInstance().getBitmap();
    if (null == bitmap) {
      finish();
      return;
    }
    // Both bitmaps are copied here; an OutOfMemoryError while copying closes the screen.
    try {
      setPrimaryBitmap(bitmap);
      setSecondaryBitmap(App.getInstance().getOriginalBitmap());
    } catch (OutOfMemoryError e) {
      timber.log.Timber.e(e);
      finish();
      return;
    }
    // setPrimaryBitmap ignores a recycled input, leaving the field null, which is caught here.
    if (this.photoBitmap == null) {
      finish();
      return;
    }
    imageWidth = this.photoBitmap.getWidth();
    imageHeight = this.photoBitmap.getHeight();

    bindViews();

    // The hint dialog is shown once per edit mode, then its flag is stored.
    if (!AppPrefs.isFlagSet(this, editMode)) {
      HintDialogs.show(this, session, true, false);
      AppPrefs.setFlag(this, editMode);
    }

    tabsRecycler = findViewById(R.id.hrv_tabs);
    // Tab positions index CropTool.values(), which follows the same order as CropTool.labels().
    TabAdapter tabAdapter = new TabAdapter(this, CropTool.labels(), tabsRecycler, (int position, String tabName, boolean onHint) -> {
      cropItems.clear();
      cropItems = new ArrayList<>();

      try {
        // Crop shows cropView; Rotate and Mirror show the touch canvas, so rotated or flipped
        // results are seen there.
        CropTool cropTool = CropTool.values()[position];

        switch (cropTool) {
          case CROP:

            // The crop rectangle is taken from the photo as it is, so unapplied rotate or flip
            // changes keep the Crop tab closed, and the listener returns false before any items
            // are loaded.
            if (!changesApplied) {
              Toast.makeText(CropActivity.this, "You must first apply changes!", Toast.LENGTH_SHORT).show();
              return false;
            }

            cropView.setVisibility(View.VISIBLE);
            ((TouchImageView) imageView).setVisibility(View.INVISIBLE);

            loadCropItems();
            break;
          case ROTATE:
            cropView.setVisibility(View.INVISIBLE);
            ((TouchImageView) imageView).setVisibility(View.VISIBLE);

            loadRotateItems();
            break;
          case MIRROR:
            cropView.setVisibility(View.INVISIBLE);
            ((TouchImageView) imageView).setVisibility(View.VISIBLE);

            loadMirrorItems();
            break;
        }
      } catch (Exception e) {
        timber.log.Timber.e(e);
      }

      // Runs for every tab, including one that threw while loading its items.
      attachScrollArrows();
      timber.log.Timber.d("inside onTabSelectedListener!");
      return true;
    });
    tabsRecycler.setAdapter(tabAdapter);

    // Posted so the first tab is selected after the current setup pass has finished.
    tabsRecycler.post(() -> tabAdapter.selectFirstTab(new Handler(), tabsRecycler));
  }

  /**
   * Re-enables the footer buttons that apply and cancel turn off.
   */
  @Override
  protected void onResume() {
    super.onResume();
    setButtonsEnabled(true);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // The panel is made fully visible and then slid in, on the first focus only.
    if (hasFocus && pendingEntryAnimation) {
      bottomContainer.setAlpha(1);
      hideBottomContainer();
      setFooterCaption();
      pendingEntryAnimation = false;
    }
  }

  /**
   * Keeps a mutable copy of the given bitmap and recycles the previous copy; a null or recycled
   * input is ignored and leaves the current one in place.
   */
  public void setPrimaryBitmap(Bitmap bitmap) {
    if (null == bitmap || bitmap.isRecycled()) {
      return;
    }
    if (null != this.photoBitmap && !this.photoBitmap.isRecycled()) {
      this.photoBitmap.recycle();
      this.photoBitmap = null;
    }
    System.gc();
    // The caller still owns the bitmap it passed; only the copy is kept here.
    this.photoBitmap = bitmap.copy(bitmap.getConfig(), true);
  }

  /**
   * Same rule as setPrimaryBitmap, applied to the secondary copy.
   */
  public void setSecondaryBitmap(Bitmap bitmap) {
    if (null == bitmap || bitmap.isRecycled()) {
      return;
    }
    if (null != this.secondaryBitmap && !this.secondaryBitmap.isRecycled()) {
      this.secondaryBitmap.recycle();
      this.secondaryBitmap = null;
    }
    System.gc();
    this.secondaryBitmap = bitmap.copy(bitmap.getConfig(), true);
  }

  /**
   * Flips both bitmaps with the axis's transform, squeezes the canvas to zero along that axis and
   * back again, and updates App's flip and rotation.
   */
  public void animateFlip(FlipAxis flipMode) {
    Bitmap flippedPhoto = flipMode.transform.apply(this.photoBitmap);
    Bitmap flippedSecondary = flipMode.transform.apply(this.secondaryBitmap);

    // scaleX or scaleY: the flipped image is set when the canvas is squeezed to nothing, then it
    // grows back.
    String axis = flipMode.property;
    ObjectAnimator scaleOut = createScaleAnimator(axis, 1f, 0f);
    ObjectAnimator scaleIn = createScaleAnimator(axis, 0f, 1f);
    scaleOut.setInterpolator(new DecelerateInterpolator());
    scaleIn.setInterpolator(new AccelerateDecelerateInterpolator());

    scaleOut.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        imageView.setImageBitmap(flippedPhoto);
        scaleIn.start();
      }
    });
    // Each half lasts 300 ms, so a flip takes 600 ms.
    scaleOut.setDuration(300);
    scaleIn.setDuration(300);
    scaleOut.start();

    // mirrorRect and face init read the state as the photo mirrored left-right when flipped, then
    // turned clockwise by rotation. A left-right mirror of that is the photo mirrored and turned the
    // other way, so a left turn (270) becomes 90; a top-bottom mirror is that and a half turn more.
    if (flipMode == FlipAxis.HORIZONTALLY) {
      App.getInstance().flipped = !App.getInstance().flipped;
      App.getInstance().rotation = (360 - App.getInstance().rotation) % 360;
    } else {
      App.getInstance().flipped = !App.getInstance().flipped;
      // Vertical example: stored 90 gives (540-90) % 360 = 90, and stored 0 gives 180, with the
      // flip toggled in both cases.
      App.getInstance().rotation = (540 - App.getInstance().rotation) % 360;
    }
    replaceBitmaps(flippedPhoto, flippedSecondary);
    changesApplied = false;
  }

  /**
   * Slides the panel out; both exit paths call this before finishing.
   */
  public void showBottomContainer() {
    ViewAnimator.slideDown(bottomContainer);
  }

  public void hideBottomContainer() {
    ViewAnimator.slideUp(bottomContainer);
  }

  /**
   * Turns both bitmaps by the given degrees and adds them to App's rotation; any error is logged
   * and leaves everything as it was.
   */
  public void rotateBy(int degrees) {
    try {
      Bitmap rotatedPhoto = BitmapTransforms.rotate(this.photoBitmap, degrees);
      Bitmap rotatedSecondary = BitmapTransforms.rotate(secondaryBitmap, degrees);

      int rotation = App.getInstance().rotation;
      // Example: stored 270 plus a right turn of 90 gives 360, kept as 0.
      rotation += degrees;

      // Kept within [0, 360), so a left turn from 0 stores 270.
      rotation = Math.floorMod(rotation, 360);
      App.getInstance().rotation = rotation;

      replaceBitmaps(rotatedPhoto, rotatedSecondary);
      changesApplied = false;
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  }

  /**
   * Recycles the current copies, takes copies of the new bitmaps and shows the photo on the
   * canvas. The fields are nulled first, so setPrimaryBitmap has nothing left to recycle.
   */
  public void replaceBitmaps(Bitmap photo, Bitmap secondary) {
    if (this.photoBitmap != null && !this.photoBitmap.isRecycled()) {
      this.photoBitmap.recycle();
    }
    this.photoBitmap = null;

    if (this.secondaryBitmap != null && !this.secondaryBitmap.isRecycled()) {
      this.secondaryBitmap.recycle();
    }
    this.secondaryBitmap = null;

    setPrimaryBitmap(photo);
    setSecondaryBitmap(secondary);

    imageView.setImageBitmap(this.photoBitmap);
    // -1 clears the saved zoom and touch point: the bitmap geometry changed.
    App.getInstance().zoomScale = -1f;
    App.getInstance().zoomPoint.set(-1f, -1f);
    ((TouchImageView) imageView).zoomLocked = false;
    // The tool bar is shown again and face setup re-runs with App's current rotation and flip.
    imageView.showToolBar();
    try {
      this.applyFaceDetection();
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }
  }

  /**
   * Animates the named float property of the canvas from start to end.
   */
  public ObjectAnimator createScaleAnimator(String scaleAxis, float start, float end) {
    return ObjectAnimator.ofFloat(this.imageView, scaleAxis, start, end);
  }

  /**
   * Choosing a ratio marks the state as applied, so Done takes the crop path in applyCrop.
   */
  public void setCropMode(CropImageView.CropMode cropMode, String strCropRatio) {
    cropView.setCropMode(cropMode);
    cropRatio = strCropRatio;
    changesApplied = true;
  }

  /**
   * Restores App's saved rotation and flip, re-runs face setup if a turn or flip changed it, then
   * slides the panel out and finishes.
   */
  public void cancelAndExit() {
    // Rotate and mirror change App's rotation and flip at once (and set up the engine with them);
    // without Apply the image stays as it was, so they go back too.
    App.getInstance().rotation = startRotation;
    App.getInstance().flipped = startFlipped;
    if (!changesApplied) {
      applyFaceDetection();
    }
    // Buttons are turned off so a second tap cannot start another exit.
    CropActivity.this.setButtonsEnabled(false);
    CropActivity.this.showBottomContainer();
    // The 500 ms wait sleeps on its own thread; the finish is posted back to the main looper.
    new Thread(() -> {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        timber.log.Timber.e(e);
      }

      new Handler(CropActivity.this.getMainLooper()).post(() -> {
        CropActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        CropActivity.this.finish();
        CropActivity.this.overridePendingTransition(0, 0);
      });
    }).start();
  }

  /**
   * Sets RESULT_OK, slides the panel out, and after 500 ms dismisses the dialog, if any, and
   * finishes without a transition. It can be called from a worker thread, so UI work goes through
   * runOnUiThread.
   */
  public void finishWithResult(LoadingDialog loadingDialog) {
    CropActivity.this.setResult(Activity.RESULT_OK);

    runOnUiThread(this::showBottomContainer);

    new Thread(() -> {
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {
        timber.log.Timber.e(e);
      }
      runOnUiThread(() -> {
        if (loadingDialog != null) {
          loadingDialog.dismiss();
        }
        CropActivity.this.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        CropActivity.this.finish();
        CropActivity.this.overridePendingTransition(0, 0);
      });
    }).start();
  }

  public void applyCrop() {
    // Buttons stay off until onResume, so Done cannot start twice.
    setButtonsEnabled(false);

    // Unapplied rotate or flip results are stored whole in App, with no crop.
    if (!changesApplied) {
      App.getInstance().setBitmap(photoBitmap);
      App.getInstance().setOriginalBitmap(secondaryBitmap);
      // The engine is set up on the rotated or flipped image.
      applyFaceDetection();
      finishWithResult(null);
      return;
    }

    // A failure to show the dialog is logged and the crop goes on.
    final LoadingDialog loadingDialog = new LoadingDialog(CropActivity.this);
    try {
      loadingDialog.show(false);
    } catch (Exception e) {
      timber.log.Timber.e(e);
    }

    ActivityUtils.logEvent(CropActivity.this, cropRatio);

    new Thread(() -> {
      // Inverts the stored rotation for rotateRect: stored 90 gives 270, stored 270 gives 90.
      int rotation = 360 - App.getInstance().rotation;
      boolean flipped = App.getInstance().flipped;

      // The rectangle is asked for in the photo's own pixel size, and the cut below uses it as it
      // is.
      Rect cropRect = cropView.getCropRect(photoBitmap.getWidth(), photoBitmap.getHeight());
      // correctedRect is the same area in the unturned, unmirrored frame; its top-left corner is
      // how far the face points move.
      Rect correctedRect = rotateRect(cropRect, imageWidth, imageHeight, rotation);
      if (flipped) {
        correctedRect = mirrorRect(correctedRect, imageWidth, imageHeight);
      }
      float dx = correctedRect.left;
      float dy = correctedRect.top;

      // Move the detected face points into the coordinates of the cropped image
      int facesNumber = App.getInstance().getFaceCount();
      // App is given copies to shift, so these stay as they were, to put back if the cut fails.
      FaceDetector[] unshifted = App.getInstance().getFaces();
      App.getInstance().setFaces(unshifted, facesNumber);
      // With no faces the loop is skipped and only the bitmaps are cut.
      if (facesNumber >= 1) {
        for (int i = 0; i < facesNumber; i++) {
          FaceDetector face = App.getInstance().getFace(i);

          // Points and pupils are shifted in place and then stored back, so the faces take on
          // crop coordinates before detection runs again on the cropped bitmap.
          for (int j = 0; j < face.face.points.length; j++) {
            face.face.points[j].x -= dx;
            face.face.points[j].y -= dy;
          }

          for (int j = 0; j < face.face.pupils.length; j++) {
            face.face.pupils[j].x -= dx;
            face.face.pupils[j].y -= dy;
          }
          face.face.bounds.offset((int) -dx, (int) -dy);

          App.getInstance().setFace(face, i);
        }
      }

      // Both bitmaps are cut with the same rectangle, so they keep matching sizes.
      try {
        Bitmap croppedPhotoBitmap = Bitmap.createBitmap(photoBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null, false);
        Bitmap croppedSecondaryBitmap = Bitmap.createBitmap(secondaryBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height(), null, false);

        App.getInstance().setBitmap(croppedPhotoBitmap);
        App.getInstance().setOriginalBitmap(croppedSecondaryBitmap);

        croppedPhotoBitmap.recycle();
        croppedSecondaryBitmap.recycle();
      } catch (OutOfMemoryError | RuntimeException e) {
        timber.log.Timber.e(e, "Bitmap.createBitmap");
        runOnUiThread(() -> {
          try {
            Toast.makeText(CropActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
          } catch (Exception ex) {
            timber.log.Timber.e(ex);
          }
        });
        // Nothing was cut: the faces go back and the screen ends as Cancel does.
        App.getInstance().setFaces(unshifted, facesNumber);
        runOnUiThread(() -> {
          loadingDialog.dismiss();
          cancelAndExit();
        });
        return;
      }

      // Face setup re-runs on the cut bitmap only when faces exist; applyFaceDetection also checks
      // this itself.
      if (App.getInstance().getFaceCount() >= 1) {
        this.applyFaceDetection();
      }

      // Success path: the dialog is dismissed inside finishWithResult.
      finishWithResult(loadingDialog);
    }).start();
  }

  @Override
  protected void initSession() {
    session = EditSession.create(this, editMode);
  }

  /**
   * Null checks cover calls made when onCreate left before bindViews ran.
   */
  void setButtonsEnabled(boolean enabled) {
    if (null != doneButton) {
      doneButton.setEnabled(enabled);
    }
    if (null != cancelButton) {
      cancelButton.setEnabled(enabled);
    }
  }

  /**
   * Puts the Tools caption into the footer of this screen's layout.
   */
  @Override
  public void setFooterCaption() {
    ((TextView)
        ((ViewGroup) findViewById(R.id.footer_v_x_crop_activity)).findViewById(R.id.footer_tv_caption)
    ).setText(
        getString(R.string.tools)
    );
  }

  /**
   * Runs from onCreate before initSession, which reads editMode.
   */
  @Override
  protected void initEditMode() {
    editMode = EffectType.CROP;
  }


  /**
   * Returns a new Rect; cropRect is not changed.
   */
  Rect rotateRect(Rect cropRect, int imageWidth, int imageHeight, int rotation) {
    Rect correctedRect = new Rect();
    correctedRect.set(cropRect);

    // Maps a crop rect taken on the rotated bitmap back into the unrotated original;
    // imageWidth/imageHeight are the rotated size. Rotation here is 360 minus the stored one, so
    // a stored 90 arrives as 270 and a stored 0 arrives as 360, which matches no branch and leaves
    // the rect unchanged.
    if (rotation == 90) {
      // 90-degree case, e.g. original 400x300, rotated view 300x400, crop (10,20,110,220) maps to
      // (400-220, 10, 400-20, 110) = (180,10,380,110).
      correctedRect.set(imageHeight - cropRect.bottom, cropRect.left, imageHeight - cropRect.top, cropRect.right);
    } else if (rotation == 180) {
      // 180 example: image 400x300, crop (10,20,110,220) gives (400-110, 300-220, 400-10, 300-20)
      // = (290,80,390,280).
      correctedRect.set(imageWidth - cropRect.right, imageHeight - cropRect.bottom, imageWidth - cropRect.left, imageHeight - cropRect.top);
    } else if (rotation == 270) {
      // 270 example: imageWidth 300, crop (10,20,110,220) gives (20, 300-110, 220, 300-10) =
      // (20,190,220,290).
      correctedRect.set(cropRect.top, imageWidth - cropRect.right, cropRect.bottom, imageWidth - cropRect.left);
    }

    return correctedRect;
  }

  Rect mirrorRect(Rect cropRect, int imageWidth, int imageHeight) {
    // After a quarter or three-quarter turn the mirror axis spans the original height, so the
    // height stands in for the width. Stored 90 gives 90/90 % 2 == 1; a stored 180 gives 0 and
    // keeps the width.
    if (App.getInstance().rotation / 90 % 2 == 1) {
      imageWidth = imageHeight;
    }

    Rect correctedRect = new Rect();
    // Mirrors left and right across the width, keeping top and bottom: width 400 and crop
    // (10,20,110,220) give (290,20,390,220).
    correctedRect.set(imageWidth - cropRect.right, cropRect.top, imageWidth - cropRect.left, cropRect.bottom);

    return correctedRect;
  }

  /**
   * Constant order sets the tab positions used by the tab listener.
   */
  public enum CropTool {
    CROP("Crop"), ROTATE("Rotate"), MIRROR("Mirror");

    private final String label;

    CropTool(String caption) {
      this.label = caption;
    }

    /**
     * Builds a new list on each call, in enum order.
     */
    public static ArrayList<String> labels() {
      return new ArrayList<String>() {{
        add(CROP.label);
        add(ROTATE.label);
        add(MIRROR.label);
      }};
    }
  }

  /**
   * Degree step for a turn, negative for a left turn.
   */
  public enum RotationDirection {
    LEFT(-90), RIGHT(90);
    public final int degrees;

    RotationDirection(int degrees) {
      this.degrees = degrees;
    }
  }

  /**
   * Pairs the canvas scale property that is animated with the bitmap flip applied for that axis.
   */
  public enum FlipAxis {
    HORIZONTALLY("scaleX", BitmapTransforms::flipHorizontally), VERTICALLY("scaleY", BitmapTransforms::flipVertically);
    public final BitmapTransform transform;
    public final String property;

    FlipAxis(String property, BitmapTransform transform) {
      this.property = property;
      this.transform = transform;
    }
  }

  /**
   * Turns a bitmap into a new one; FlipAxis fills it with BitmapTransforms method references.
   */
  public interface BitmapTransform {
    Bitmap apply(Bitmap srcBitmap);
  }
}
