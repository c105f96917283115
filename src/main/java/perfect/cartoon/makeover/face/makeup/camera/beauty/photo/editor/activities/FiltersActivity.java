package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;
import com.github.johnpersano.supertoasts.library.utils.PaletteUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.FilterService;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adapter.ArtBotGroupAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model.FilterGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model.FilterItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageFileSaver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog.PremiumDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.FilterPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ModelSelectListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.FilterModel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener.OnResultListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.FileUtils;

/**
 * Filters screen over the editor's photo (App's bitmap). With ARTBOT_FILTERS false: the GPU filter
 * presets in groups (res/raw/image_filter_groups.json), previewed live. With ARTBOT_FILTERS true:
 * the server filters; the photo at URI_PIC_PATH is uploaded and a tapped filter's result is shown.
 * Apply puts the result in App's bitmap and answers RESULT_OK; Cancel or back answers
 * RESULT_CANCELED. A premium result is kept only for a subscribed user, else the unlock banner
 * shows.
 */
public class FiltersActivity extends BaseActivity implements ModelSelectListener, OnResultListener {

    /** Longer side of an uploaded photo, as the editor scales its photos. */
    private static final int MAX_UPLOAD_SIDE = 1500;

    /**
     * Fixed for the screen's life by the ARTBOT_FILTERS extra.
     */
    private boolean artbot;
    /**
     * Set through setPremiumPending and cleared when slot 0 is picked. It is checked only at
     * Apply.
     */
    private boolean premiumPending;
    /** The photo the filters start from. */
    private Bitmap original;
    /** GPU: the chosen filter (null = none). ArtBot: the server's image last shown (null = none). */
    private GPUImageFilter selectedFilter;
    private Bitmap result;
    private GPUImage gpuImage;
    private TouchImageView photoView;
    private View bottomBar;
    private PremiumDialog unlockBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        artbot = getIntent().getBooleanExtra("ARTBOT_FILTERS", false);
        // App's bitmap object itself. It is not changed here, and Apply hands App a new bitmap.
        original = App.getInstance().getBitmap();

        photoView = findViewById(R.id.iv_filters_photo);
        photoView.setImageBitmap(original);
        bottomBar = findViewById(R.id.filters_bottom_bar);
        HorizontalRecyclerView filterList = findViewById(R.id.hrv_filters);
        HorizontalRecyclerView groupList = findViewById(R.id.hrv_filter_groups);
        ImageView leftArrow = findViewById(R.id.iv_arrow_left_filters);
        ImageView rightArrow = findViewById(R.id.iv_arrow_right_filters);
        GLSurfaceView glView = findViewById(R.id.gl_filters_preview);

        // finish() without setResult answers RESULT_CANCELED.
        findViewById(R.id.btn_filters_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_filters_apply).setOnClickListener(v -> onApply());

        if (artbot) {
            glView.setVisibility(View.GONE);
            new perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter2.FilterPanel(
                    this, leftArrow, rightArrow, filterList, groupList, this).loadFilters();
            // The upload starts right after the strip begins loading, so a filter can be tapped
            // before the id arrives.
            uploadPhoto(getIntent().getStringExtra("URI_PIC_PATH"));
        } else {
            ArrayList<FilterGroup> groups = readGroups();
            ArrayList<FilterItem> items = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            // row 0 of the filter strip is Neutral, so group i starts after it
            ArrayList<Integer> groupStarts = new ArrayList<>();
            for (FilterGroup group : groups) {
                // The index is read before the add, so it equals the group's position in the list.
                group.setGroupIndex(groupStarts.size());
                // Example: groups of 3 and 4 filters start at rows 1 and 4.
                groupStarts.add(items.size() + 1);
                items.addAll(group.getFilters());
                names.addAll(group.getFilterNames());
            }
            // the strip follows the groups' order; a list built earlier in the process is kept
            FilterPanel.initFilters(this, names);

            gpuImage = new GPUImage(this);
            FilterPanel panel = new FilterPanel(this, gpuImage, filterList, groupList, photoView, glView,
                    findViewById(R.id.tv_filter_name), this, items, leftArrow, rightArrow);
            groupList.setAdapter(new ArtBotGroupAdapter(this, groups, groupStarts, filterList));
            // the panel sizes its columns from the laid-out strip
            filterList.post(() -> panel.onImageLoaded(original));
            showBottomBar();
        }
    }

    /** The GPU filter groups, without the filters this platform lacks and empty groups. */
    private ArrayList<FilterGroup> readGroups() {
        ArrayList<FilterGroup> groups = new ArrayList<>();
        try (Reader reader = new InputStreamReader(getResources().openRawResource(R.raw.image_filter_groups), "UTF-8")) {
            ArrayList<FilterGroup> all = new Gson().fromJson(reader, new TypeToken<ArrayList<FilterGroup>>() {
            }.getType());
            for (FilterGroup group : all) {
                group.removeIosOnlyFilters();
                if (group.isHasFilters()) {
                    groups.add(group);
                }
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return groups;
    }

    /**
     * Uploads the photo the editor opened (URI_PIC_PATH: a file path or a resource/content URI),
     * else the editor's bitmap. A filter tapped before the id arrives is applied once it does.
     */
    private void uploadPhoto(String path) {
        Bitmap photo = null;
        if (path != null) {
            // "://" marks a URI. Anything else is read as a file path.
            photo = path.contains("://") ? ImageFileSaver.loadBitmap(this, Uri.parse(path))
                    : ImageFileSaver.decodeFile(this, path);
        }
        // With no path, or a photo that can't be decoded, the editor's bitmap is uploaded as it
        // is.
        photo = photo != null ? ImageFileSaver.scaleDown(photo, MAX_UPLOAD_SIDE) : original;
        // Cleared first, because an empty id never releases a pending filter. Only the new
        // upload's id does.
        App.getInstance().setImageId("");
        // If the id arrives after onDestroy, the pending filter is already gone and nothing is
        // applied.
        FilterService.uploadImage(this, photo, imageId -> App.getInstance().setImageId(imageId.getId()));
    }

    /** GPU strip: a tap. Position 0 is Neutral, which takes the filter off. */
    @Override
    public void onModelSelected(FilterModel model, int position) {
        // Neutral leaves selectedFilter null, so Apply changes nothing.
        selectedFilter = position == 0 ? null : model.getFilter();
        if (position == 0) {
            // Neutral puts a plain pass-through filter on the live preview.
            gpuImage.setFilter(new GPUImageFilter());
        }
    }

    /** ArtBot strip: slot 0 is the original; else the server's image, saved by the adapter. */
    @Override
    public void onResult(int position, String name) {
        if (position == 0) {
            // Slot 0 also drops the premium state, so Apply is not blocked after going back to the
            // original.
            result = null;
            premiumPending = false;
            photoView.setImageBitmap(original);
            return;
        }
        // Each result is read from this one file right after the adapter's callback. A failed read
        // keeps the previous result on screen.
        File file = new File(System.getProperty("java.io.tmpdir"), FileUtils.SAVED_IMAGE_NAME);
        Bitmap bitmap = ImageFileSaver.decodeFile(this, file.getPath());
        if (bitmap == null) {
            showErrorToast(getString(R.string.failed_to_load_artbot_filter), this);
            return;
        }
        result = bitmap;
        photoView.setImageBitmap(bitmap);
    }

    private void onApply() {
        // A premium result blocks Apply until the user subscribes. The screen stays open with the
        // banner.
        if (premiumPending && !AppPrefs.isUserPremium(this)) {
            showUnlockBanner();
            return;
        }
        // Null when nothing was chosen. App's bitmap then stays as it was and the answer is
        // RESULT_CANCELED.
        Bitmap kept = artbot ? result : render(original, selectedFilter);
        if (kept != null) {
            App.getInstance().setBitmap(kept);
            setResult(RESULT_OK);
        }
        finish();
    }

    /** The photo through the filter at full size, off screen; null for no filter. */
    private Bitmap render(Bitmap bitmap, GPUImageFilter filter) {
        if (filter == null) {
            return null;
        }
        // A separate off-screen GPUImage, so the full-size render doesn't touch the live preview.
        GPUImage renderer = new GPUImage(this);
        renderer.setFilter(filter);
        return renderer.getBitmapWithFilterApplied(bitmap);
    }

    /** Offers the subscription for a premium filter; a subscribed user sees nothing. */
    public void showUnlockBanner() {
        // A dialog over a finishing activity would have no window to attach to.
        if (AppPrefs.isUserPremium(this) || isFinishing()) {
            return;
        }
        if (unlockBanner == null) {
            // Built once and reused on later taps.
            unlockBanner = new PremiumDialog(this, R.layout.banner_unlock_premium_filters);
        }
        if (!unlockBanner.isShowing()) {
            unlockBanner.show();
        }
    }

    public void hideUnlockBanner() {
        if (unlockBanner != null && unlockBanner.isShowing()) {
            unlockBanner.dismiss();
        }
    }

    /** Whether the result on screen comes from a premium filter. */
    public void setPremiumPending(boolean pending) {
        premiumPending = pending;
    }

    /** Shows the group and filter strips once their content is there. */
    public void showBottomBar() {
        bottomBar.setVisibility(View.VISIBLE);
    }

    /** A red toast over the activity's content. */
    public static void showErrorToast(String message, Context context) {
        SuperToast toast = SuperActivityToast.create(context, new Style(), 1);
        toast.setText(message);
        toast.setDuration(3500);
        toast.setFrame(2);
        toast.setColor(PaletteUtils.getSolidColor("F44336"));
        toast.setAnimations(4);
        toast.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the banner's window doesn't outlive the activity.
        hideUnlockBanner();
        // a filter waiting for the upload belongs to this screen
        App.getInstance().setPendingFilter(null);
        super.onDestroy();
    }
}
