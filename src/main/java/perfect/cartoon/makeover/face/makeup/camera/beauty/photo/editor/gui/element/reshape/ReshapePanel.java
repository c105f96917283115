/*
 * Drives a row of up to five fixed slots for one reshape tool. For that tool it picks the icon and
 * label arrays and the list of sub-mode enum values, fills the slots, hides entries equal to the
 * dummy string and highlights the first real entry. A click recolors the row and gives the
 * Dispatcher an action that maps the slot index to a sub-mode and calls the matching ModeListener
 * setter. All of this is built from the constructor.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyebrowTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.LipsTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.NoseTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.SlimTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;

public class ReshapePanel {
    /**
     * Slot index of the first non-dummy entry; a slot index minus this value gives the position in
     * subModes.
     */
    private int firstRealItemIndex = 0;
    private List<Enum> subModes;
    private View view;
    private EffectType tool;
    private Context context;

    private int selectedColor;
    private int unselectedColor;
    /**
     * These lists hold one icon and one title per filled slot, hidden ones included, so list
     * positions match slot indexes.
     */
    private ArrayList<ImageView> iconViews;
    private ArrayList<TextView> titleViews;
    private ModeListener modeListener;
    private Dispatcher dispatcher;

    public ReshapePanel(Context context, View view, EffectType tool, Dispatcher dispatcher, ModeListener modeListener) {
        // A null tool leaves every field unset and builds nothing.
        if (tool == null) return;
        iconViews = new ArrayList<>();
        titleViews = new ArrayList<>();
        subModes = new ArrayList<>();
        this.context = context;
        this.view = view;
        this.tool = tool;
        this.dispatcher = dispatcher;
        this.modeListener = modeListener;
        setup();
    }

    private void setup() {
        selectedColor = ContextCompat.getColor(context, R.color.magicClickedButton);
        unselectedColor = ContextCompat.getColor(context, R.color.magicUnclickedButton);

        int iconResId, textsResId;

        int[] layoutIds = new int []{
                R.id.special_reshape_item0, R.id.special_reshape_item1,
                R.id.special_reshape_item2, R.id.special_reshape_item3, R.id.special_reshape_item4
        };

        // Tools outside these five get an empty subModes, and no slots are touched.
        switch (tool) {
            case NOSE : {
                iconResId = R.array.special_reshape_nose_icons;
                textsResId = R.array.special_reshape_nose;
                subModes = Arrays.asList(NoseTool.NoseMode.values());
                break;
            }
            case EYE: {
                iconResId = R.array.special_reshape_eye_icons;
                textsResId = R.array.special_reshape_eye;
                subModes = Arrays.asList(EyeTool.EyeMode.values());
                break;
            }
            case EYEBROW_RESHAPE : {
                iconResId = R.array.special_reshape_eyebrow_icons;
                textsResId = R.array.special_reshape_eyebrow;
                subModes = Arrays.asList(EyebrowTool.EyebrowMode.values());
                break;
            }
            case LIPS : {
                iconResId = R.array.special_reshape_lips_icons;
                textsResId = R.array.special_reshape_lips;
                subModes = Arrays.asList(LipsTool.LipsMode.values());
                break;
            }
            case SLIM: {
                iconResId = R.array.special_reshape_chin_jaw_icons;
                textsResId = R.array.special_reshape_chin_jaw;
                subModes = Arrays.asList(SlimTool.SlimTarget.values());
                break;
            }
            default: {
                subModes = new ArrayList<>();
                return;
            }
        }

        boolean found = false;

        TypedArray icons = context.getResources().obtainTypedArray(iconResId);
        String[] texts = context.getResources().getStringArray(textsResId);

        Timber.d("selectedTool %s, titles %s", tool, Arrays.toString(texts));

        // Only as many slots as there are titles are filled, capped at the five slot ids.
        int minLength = Math.min(layoutIds.length, texts.length);

        for (int i = 0; i < minLength; i++) {
            RelativeLayout layout = view.findViewById(layoutIds[i]);
            // The slim row gives the first slot 1.5 and the fifth 0.5 of the shared width, and
            // every other slot 1.
            if (tool == EffectType.SLIM && (i == 0 || i == 4)) {
                setLayoutWeight(layout, i == 0? 1.5f : 0.5f);
            } else {
                setLayoutWeight(layout, 1f);
            }
            ImageView icon = layout.findViewById(R.id.icon);
            TextView title = layout.findViewById(R.id.title);
            iconViews.add(icon);
            titleViews.add(title);
            String text = texts[i];
            // Dummy entries stay INVISIBLE, so they keep their place in the row and later slots
            // stay aligned; they get no click listener.
            if (text.equalsIgnoreCase(context.getString(R.string.dummy))) {
                layout.setVisibility(View.INVISIBLE);
            } else {
                if (!found) {
                    firstRealItemIndex = i;
                    Timber.d("firstRealItemIndex in %s is %s", tool, firstRealItemIndex);
                    found = true;
                }
                layout.setVisibility(View.VISIBLE);
                icon.setImageDrawable(icons.getDrawable(i));
                title.setText(text);
                // The click lambda needs an effectively final copy of the loop index.
                int selectedIndex = i;
                layout.setOnClickListener(v -> {
                    try{
                        // Colors change at once, while the mode change goes through the
                        // dispatcher; exceptions thrown during these calls are logged, not
                        // rethrown.
                        updateColors(selectedIndex, minLength);
                        dispatchSubTool(tool, selectedIndex);
                    } catch (Exception e) {
                        Timber.e(e);
                    }

                });
            }
        }
        // If every title is a dummy, firstRealItemIndex stays 0 and slot 0 is highlighted.
        updateColors(firstRealItemIndex, minLength);

        icons.recycle();
    }

    private void dispatchSubTool(EffectType tool, int selectedIndex) {
        // Without a dispatcher, a click only recolors the row and no mode reaches the listener.
        if (dispatcher != null) {
            dispatcher.dispatch(() -> applySubTool(tool, selectedIndex));
        }
    }

    private void applySubTool(EffectType effectType, int selectedIndex) {
        Timber.d("setSubTool index %s, firstRealItemIndex %s", selectedIndex, firstRealItemIndex);
        // Example: a dummy title followed by four real ones gives firstRealItemIndex 1, so a tap
        // on slot 3 maps to subModes index 2. Hidden slots after the first real one still count,
        // so the enum order has to line up slot for slot from there.
        int index = selectedIndex - firstRealItemIndex;
        // Slots past the last enum value are ignored. The index cannot be negative, because only
        // slots at or after the first real one get listeners.
        if (modeListener != null && index < subModes.size()) {
            Enum modeEnum = subModes.get(index);
            Timber.v("modes %s, index %s - mode is %s", subModes, index, modeEnum);
            // Each cast matches the enum type that setup stored in subModes for the same tool.
            switch (effectType) {
                case NOSE : {
                    this.modeListener.setNoseMode((NoseTool.NoseMode) modeEnum);
                    break;
                }
                case EYE: {
                    this.modeListener.setEyeMode((EyeTool.EyeMode) modeEnum);
                    break;
                }
                case EYEBROW_RESHAPE : {
                    this.modeListener.setEyebrowMode((EyebrowTool.EyebrowMode) modeEnum);
                    break;
                }
                case LIPS : {
                    this.modeListener.setLipsMode((LipsTool.LipsMode) modeEnum);
                    break;
                }
                case SLIM: {
                    this.modeListener.setSlimMode((SlimTool.SlimTarget) modeEnum);
                    break;
                }
            }
        }
    }

    private void setLayoutWeight(RelativeLayout layout, float weight) {
        // Width 0 with a weight lets LinearLayout share the row by weight.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
        // Replacing the params outright drops any margins set for the slot in XML.
        layout.setLayoutParams(params);
    }

    /**
     * length is minLength, the number of filled slots, so hidden slots are recolored too.
     */
    private void updateColors(int selected, int length) {
        for (int i = 0; i < length; i++) {
            int color = (i == selected ? selectedColor : unselectedColor);
            titleViews.get(i).setTextColor(color);
            ImageViewUtils.setTint(iconViews.get(i), color);
        }
    }

    /**
     * One setter per tool; only the setter for the panel's own tool is called.
     */
    public interface ModeListener {
        void setNoseMode(NoseTool.NoseMode mode);
        void setEyeMode(EyeTool.EyeMode mode);
        void setEyebrowMode(EyebrowTool.EyebrowMode mode);
        void setLipsMode(LipsTool.LipsMode mode);
        void setSlimMode(SlimTool.SlimTarget mode);
    }

    /**
     * Lets the owner decide when and where the mode change runs; the panel only hands over an
     * Action.
     */
    public interface Dispatcher {
        void dispatch(Action action);
    }

    public interface Action {
        void run();
    }
}
