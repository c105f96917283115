/*
 * Binds the editing panel's undo, redo, restore, change-face and apply buttons and its intensity
 * seek bar from an already inflated rootView. Clicks and restore touches go to a TouchListener,
 * and seek changes go to an OnSeekChangeListener. After each click, updateButtonStates posts a
 * main-thread task that sets each button's clickability, alpha and visibility from the
 * FilterSettings history queries. landmarkMode turns the change-face button into a landmark-adjust
 * button and stops it from being hidden. The constructor binds views immediately, so every
 * looked-up id must exist under rootView.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.FilterSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filters.photometry.ui.StartPointSeekBar;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.TouchListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;

public class ToolOptionsPanel implements View.OnClickListener {
    public IndicatorSeekBar intensitySeekBar;
    private View backwardButton;
    private View forwardButton;
    private View restoreButton;

    private View changeFaceButton;
    private View backwardCoord;
    private View forwardCoord;
    private View restoreCoord;
    private View changeFaceCoord;
    private RelativeLayout intensityLayout;
    private Context context;
    private View rootView;
    private FilterSettings settings;
    private TouchListener listener;
    private OnSeekChangeListener seekListener;

    public Button applyButton;

    /**
     * Setting this field directly skips the icon, long-click and margin updates that
     * setLandmarkMode performs. onClick and the long-click label read it at the moment of the
     * press.
     */
    public boolean landmarkMode = false;


    public ToolOptionsPanel(Context context, TouchListener listener, FilterSettings settings,
                            View rootView, OnSeekChangeListener seekListener) {

        this.context = context;
        this.rootView = rootView;
        this.settings = settings;
        this.listener = listener;
        this.seekListener = seekListener;

        initViews();
    }

    /**
     * Listeners capture the listener field, so a null TouchListener makes each handler do nothing
     * instead of throwing.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void initViews() {

        backwardButton = rootView.findViewById(R.id.history_btn_backward);
        forwardButton = rootView.findViewById(R.id.history_btn_forward);

        backwardButton.setOnLongClickListener(view -> {
            ViewUtils.showCustomToast(view, context.getString(R.string.backward), context);
            return true;
        });

        forwardButton.setOnLongClickListener(view -> {
            ViewUtils.showCustomToast(view, context.getString(R.string.forward), context);
            return true;
        });

        restoreButton = rootView.findViewById(R.id.history_btn_restore);
        changeFaceButton = rootView.findViewById(R.id.btn_change_face);

        // The label is chosen when the press happens, so a later change to landmarkMode takes
        // effect without rebinding.
        changeFaceButton.setOnLongClickListener(view -> {

            int textResource = R.string.change_face;

            if (landmarkMode) {
                textResource = R.string.landmark_adjustment;
            }

            ViewUtils.showCustomToast(view, context.getString(textResource), context);

            return true;
        });

        backwardCoord = rootView.findViewById(R.id.coord_backward);
        forwardCoord = rootView.findViewById(R.id.coord_forward);
        changeFaceCoord = rootView.findViewById(R.id.coord_change_face);
        restoreCoord = rootView.findViewById(R.id.coord_restore);

        intensitySeekBar = rootView.findViewById(R.id.sb_intensity);

        StartPointSeekBar startPointSeekBar = rootView.findViewById(R.id.sb_intensity_start_point);

        intensityLayout = rootView.findViewById(R.id.rl_intensity_layout);

        backwardButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        changeFaceButton.setOnClickListener(this);

        // Every touch event is forwarded, so the listener sees presses, moves and releases.
        // Returning true consumes the gesture even when there is no listener, so no click fires on
        // this button.
        restoreButton.setOnTouchListener((v, event) -> {

            if (listener == null) {
                return true;
            }

            listener.onRestoreTouch(event);

            return true;
        });

        applyButton = rootView.findViewById(R.id.btnApply);
        applyButton.setOnClickListener(view -> {

            if (listener == null) {
                return;
            }

            listener.onApply();
        });

        // The seek listener can be swapped later through setSeekListener, and a null listener is
        // passed through unchanged.
        intensitySeekBar.setOnSeekChangeListener(seekListener);
    }

    /**
     * Only a FloatingActionButton gets the landmark icon. Its long-click listener is replaced so
     * that it always shows the landmark text.
     */
    private void setupLandmarkButton() {

        if (changeFaceButton instanceof FloatingActionButton) {
            ((FloatingActionButton) changeFaceButton).setImageResource(R.drawable.icon_landmark_dots);
            changeFaceButton.setOnLongClickListener(view -> {
                ViewUtils.showCustomToast(view, context.getString(R.string.landmark_adjustment), context);
                return true;
            });
        }
    }

    private void applyRippleThumb() {

        if (intensitySeekBar != null) {
            Drawable d = ContextCompat.getDrawable(context, R.drawable.seekbar_selector_thumb_ripple_drawable);
            intensitySeekBar.setThumbDrawable(d);
        }
    }

    /**
     * The bottom margin is 0 dp only when there is no previous history element and landmark mode
     * is off, otherwise it is 50 dp. At density 2.0 that is 100 px. The same history condition
     * makes updateButtonStates show the restore button.
     */
    private void showChangeFaceButton() {

        changeFaceCoord.setVisibility(View.VISIBLE);

        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) changeFaceCoord.getLayoutParams();

        if (!settings.hasPrevElement() && !landmarkMode) {
            params.bottomMargin = (int) (0 * density);
        } else {
            params.bottomMargin = (int) (50 * density);
        }

        changeFaceCoord.setLayoutParams(params);
    }


    /**
     * This replaces the listener given to the constructor and re-registers it on the seek bar.
     */
    public void setSeekListener(OnSeekChangeListener seekListener) {

        this.seekListener = seekListener;

        intensitySeekBar.setOnSeekChangeListener(this.seekListener);
    }

    public void hideChangeFaceButton() {
        changeFaceCoord.setVisibility(View.GONE);
    }

    /**
     * Posting to the main looper lets any thread call this, and the visibility changes on a later
     * main-thread pass, not right away.
     */
    public void hideRoot() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> rootView.setVisibility(View.GONE));
    }

    /**
     * INVISIBLE keeps the space of the undo and redo controls while the left margin drops to 20
     * dp. expandIntensityLayout reverses this with 100 dp.
     */
    public void shrinkIntensityLayout() {

        backwardCoord.setVisibility(View.INVISIBLE);
        forwardCoord.setVisibility(View.INVISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_20dp);

        intensityLayout.setLayoutParams(params);
    }

    public void hideIntensityLayout() {
        intensityLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The intensity row's right margin follows the restore control: 20 dp when it is gone, 70 dp
     * in showRestoreButton.
     */
    public void hideRestoreButton() {
        restoreCoord.setVisibility(View.GONE);
        setRightMargin(R.dimen.dimen_20dp);
    }

    public void showApplyButton() {
        applyButton.setVisibility(View.VISIBLE);
    }

    public void showRoot() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> rootView.setVisibility(View.VISIBLE));
    }

    /**
     * With a null listener this returns early, so updateButtonStates does not run either.
     */
    @Override
    public void onClick(View view) {

        if (listener == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.history_btn_backward:
                listener.onUndo();
                break;

            case R.id.history_btn_forward:
                listener.onRedo();
                break;

            case R.id.btn_change_face:

                // The click on this view is briefly disabled before dispatch. landmarkMode then
                // picks between the two callbacks.
                ViewUtils.disableClickTemporarily(view);

                if (landmarkMode) {
                    listener.onLandmarkAdjust();
                } else {
                    listener.onChangeFace();
                }

                break;

            default:
                break;
        }

        // This runs after the listener has acted on undo or redo, and it is posted, so the new
        // history state is read on a later main-thread pass.
        updateButtonStates();
    }

    public void expandIntensityLayout() {

        backwardCoord.setVisibility(View.VISIBLE);
        forwardCoord.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.leftMargin = (int) context.getResources().getDimension(R.dimen.dimen_100dp);

        intensityLayout.setLayoutParams(params);
    }

    public void showIntensityLayout() {
        intensityLayout.setVisibility(View.VISIBLE);
    }

    public void showRestoreButton() {
        restoreCoord.setVisibility(View.VISIBLE);
        setRightMargin(R.dimen.dimen_70dp);
    }

    /**
     * A disabled button is made unclickable and drawn at 0.7 alpha. If a face can be changed but
     * the app flag is off, the change-face visibility is left as it was. If no face can be
     * changed, the button is hidden only when not in landmark mode.
     */
    public void updateButtonStates() {

        new Handler(Looper.getMainLooper()).post(() -> {

            if (settings.hasNextElement()) {
                forwardButton.setClickable(true);
                forwardButton.setAlpha(1f);
            } else {
                forwardButton.setClickable(false);
                forwardButton.setAlpha(0.7f);
            }

            if (settings.hasPrevElement()) {
                backwardButton.setClickable(true);
                backwardButton.setAlpha(1f);
                showRestoreButton();
            } else {
                backwardButton.setClickable(false);
                backwardButton.setAlpha(0.7f);
                hideRestoreButton();
            }

            if (settings.canChangeFace()) {

                if (SelfixApp.getInstance().isChangeFaceEnabled()) {
                    showChangeFaceButton();
                }

            } else if (!landmarkMode) {
                hideChangeFaceButton();
            }
        });
    }

    /**
     * The dimension resource is converted to pixels and truncated to an int.
     */
    private void setRightMargin(int dim) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) intensityLayout.getLayoutParams();
        params.rightMargin = (int) context.getResources().getDimension(dim);
        intensityLayout.setLayoutParams(params);
    }

    public void hideApplyButton() {
        applyButton.setVisibility(View.INVISIBLE);
    }

    public View getBackwardButton() {
        return backwardButton;
    }

    public View getForwardButton() {
        return forwardButton;
    }

    public View getRestoreButton() {
        return restoreButton;
    }

    public void setRestoreAlpha(float alpha) {
        restoreButton.setAlpha(alpha);
    }

    /**
     * Both the button margin and the landmark icon setup run whatever value is passed.
     */
    public void setLandmarkMode(boolean landmarkMode) {
        this.landmarkMode = landmarkMode;
        showChangeFaceButton();
        setupLandmarkButton();
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so this needs a thread with a
     * looper. 200 ms later the ripple thumb replaces the custom one.
     */
    public void applyCustomThumb() {

        if (intensitySeekBar != null) {

            Drawable d = ContextCompat.getDrawable(context,
                    R.drawable.seekbar_custom_indicator_bg_oval_alpha);

            intensitySeekBar.setThumbDrawable(d);

            // Switch back to the ripple thumb shortly afterwards
            new Handler().
                    postDelayed(this::applyRippleThumb, 200);
        }
    }

    /**
     * For example, a range of 50 gives -50..50 with the start point and tick in the center, and
     * progress resets to 0.
     */
    public void setIntensityRange(int range) {

        intensitySeekBar.setMin(-range);
        intensitySeekBar.setMax(range);
        intensitySeekBar.setTickMarkInCenter(true);
        intensitySeekBar.setStartPointInCenter(true);
        intensitySeekBar.setProgress(0f);
    }
}
