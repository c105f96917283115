/*
 * Drives a toolbar of tool, move or rotate, erase and help buttons from rootView. Which buttons
 * appear depends on the session's effect type, and the chosen one is tinted as selected. Tool and
 * move selections keep their tint until another button is chosen. Erase reports itself active only
 * while a touch is held. The constructor only stores references: bindViews must run first, because
 * it resolves the colors and binds the views every other method uses.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;

public class ToolbarController {

    private RelativeLayout eraseButton;
    private RelativeLayout moveButton;
    private RelativeLayout toolButton;
    private RelativeLayout tutorialButton;

    private ImageView toolIcon;
    private TextView toolTitle;

    private ImageView moveIcon;
    private TextView moveTitle;

    private ImageView eraseIcon;
    private TextView eraseTitle;

    private EditSession session;

    private ToolbarListener listener;

    private View rootView;

    /**
     * These are resolved in bindViews and stay 0 before that, so earlier tinting would use color
     * 0.
     */
    private int selectedColor;
    private int deselectedColor;

    private Context context;

    public interface ToolbarListener {
        void onHelpRequested();
        void onToolRequested();
        void onMoveRequested();
        void onEraseActive(boolean active);
    }

    public ToolbarController(Context context, View rootView, EditSession session, ToolbarListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.session = session;
        this.listener = listener;
    }

    /**
     * The touch listener returns true, so it consumes every event and this button never receives
     * click callbacks.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    private void initEraseButton() {

        eraseIcon = eraseButton.findViewById(R.id.icon);
        eraseIcon.setImageResource(R.drawable.icon_eraser);
        eraseTitle = eraseButton.findViewById(R.id.title);
        eraseTitle.setText(R.string.erase);

        eraseButton.setOnTouchListener((v, event) -> {
            handleEraseTouch(event);
            return true;
        });
    }

    private void initMoveButton() {

        moveIcon = moveButton.findViewById(R.id.icon);
        moveTitle = moveButton.findViewById(R.id.title);

        moveIcon.setImageResource(R.drawable.icon_move);
        moveTitle.setText(R.string.move);

        moveButton.setOnClickListener(v -> showMoveMode());
    }

    private void initToolButton() {

        toolIcon = toolButton.findViewById(R.id.icon);
        toolTitle = toolButton.findViewById(R.id.title);

        toolIcon.setImageResource(session.getToolIcon());
        toolTitle.setText(session.getToolTitle());

        toolButton.setOnClickListener(v -> showToolMode());
    }

    private void initTutorialButton() {

        ImageView icon = tutorialButton.findViewById(R.id.icon);
        TextView title = tutorialButton.findViewById(R.id.title);

        icon.setImageResource(R.drawable.icon_help);
        title.setText(R.string.help);

        tutorialButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onHelpRequested();
            }
        });
    }

    private void showMoveMode() {

        applyTint(moveTitle, moveIcon, true);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, false);

        if (listener != null) {
            listener.onMoveRequested();
        }
    }

    /**
     * Rotate reports through onMoveRequested, so listeners cannot tell it apart from move.
     */
    private void showRotateMode() {

        applyTint(moveTitle, moveIcon, true);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, false);

        if (listener != null) {
            listener.onMoveRequested();
        }
    }

    private void showToolMode() {

        applyTint(moveTitle, moveIcon, false);
        applyTint(toolTitle, toolIcon, true);
        applyTint(eraseTitle, eraseIcon, false);

        if (listener != null) {
            listener.onToolRequested();
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * This reuses the move button's slot and views, replacing its icon, title and click handler.
     */
    private void initRotateButton() {

        moveIcon = moveButton.findViewById(R.id.icon);
        moveTitle = moveButton.findViewById(R.id.title);

        moveIcon.setImageResource(R.drawable.icon_rotate);
        moveTitle.setText(R.string.rotate);

        moveButton.setOnClickListener(v -> showRotateMode());
    }

    public void bindViews() {

        // The colors are read first because every later applyTint call in this method depends on
        // them.
        selectedColor = ContextCompat.getColor(context, R.color.button_selected);
        deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);

        eraseButton = rootView.findViewById(R.id.button_erase);
        moveButton = rootView.findViewById(R.id.button_move);
        toolButton = rootView.findViewById(R.id.button_tool);
        tutorialButton = rootView.findViewById(R.id.button_tutorial);

        initToolButton();

        // For BLUR the move views are never bound, so moveTitle and moveIcon stay null when the
        // mode methods tint them.
        if (session.effectType != EffectType.BLUR && session.effectType != EffectType.CROP) {
            initMoveButton();
        }

        if (session.effectType == EffectType.CROP) {
            initRotateButton();
        }

        // For these effect types the move or rotate slot is removed from the layout, even when it
        // was initialized above.
        if (session.effectType == EffectType.BLUR
                || session.effectType == EffectType.LIP_COLOR
                || session.effectType == EffectType.EYE_LASH
                || session.effectType == EffectType.EYE_LINER
                || session.effectType == EffectType.EYE_SHADOW
                || session.effectType == EffectType.EYE_DOUBLE_LID
                || session.effectType == EffectType.EYE_BAG
                || session.effectType == EffectType.EYE_BRIGHTEN
                || session.effectType == EffectType.EYE_RED
                || session.effectType == EffectType.EYE_COLOR
                || session.effectType == EffectType.EYE_BROW
                || session.effectType == EffectType.CROP) {
            moveButton.setVisibility(View.GONE);
        }

        initTutorialButton();

        // Only these four effect types bind the erase views. For any other type eraseTitle and
        // eraseIcon stay null.
        if (session.effectType == EffectType.TEETH_WHITENING_MANUAL
                || session.effectType == EffectType.SMOOTH
                || session.effectType == EffectType.DETAILS_FILTER
                || session.effectType == EffectType.FACE_SKIN) {
            initEraseButton();
        } else {
            eraseButton.setVisibility(View.GONE);
        }

        // The erase tint is not set here and is left as the layout defines it until a mode is
        // chosen.
        applyTint(moveTitle, moveIcon, false);
        applyTint(toolTitle, toolIcon, true);
    }

    /**
     * Every touch event re-tints erase as selected, but the listener hears only DOWN (true) and UP
     * (false), and CANCEL (false) as a lift, so erase does not stay active after the gesture.
     */
    private void handleEraseTouch(MotionEvent event) {

        applyTint(moveTitle, moveIcon, false);
        applyTint(toolTitle, toolIcon, false);
        applyTint(eraseTitle, eraseIcon, true);

        if (event.getAction() == MotionEvent.ACTION_UP ) {
            if (listener != null) {
                listener.onEraseActive(false);
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null) {
                listener.onEraseActive(true);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onEraseActive(false);
            }
        }
    }

    /**
     * A null title is skipped, and any exception from tinting, such as one from a null icon, is
     * logged with Timber instead of being thrown.
     */
    public void applyTint(TextView titleView, ImageView iconView, boolean selected) {
        try {
            int color = selected ? selectedColor : deselectedColor;
            ImageViewUtils.setTint(iconView, color);
            if (titleView != null) {
                titleView.setTextColor(color);
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }
}
