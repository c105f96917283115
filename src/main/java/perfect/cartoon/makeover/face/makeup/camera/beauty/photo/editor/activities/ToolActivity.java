/*
 * Builds the tool for the given EffectType and drives it. Which panels appear depends on the type
 * and on the callback interfaces the tool implements. Each panel choice, or each slider release,
 * hands a value to the tool and re-renders through render(). Three bitmaps take part: original,
 * kept untouched for the restore button; display, the last render, which applyInRect may replace;
 * and the tool's own copy, given in setBitmap. onCreate depends on its order: views and
 * EffectSettings come first, then the tool with its bitmap and brush size, then the panels, then
 * the first full render.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.*;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.FilterSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.RegionListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.StrengthControl;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ColorPickerDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ItemPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.StickerPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ToolOptionsPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ToolbarController;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape.FaceSlimPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape.MagicFilterPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape.ReshapePanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog.HintDialogs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FlagsListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.TouchListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternLoader;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.TagInfo;

/**
 * Hosts one retouch or makeup tool over the editor's current image (App's bitmap). MainActivity
 * starts it (request 300) with TOOL_KEY (the EffectType), FINGERSIZE_KEY (touch size, which sets
 * the first brush size in percent) and DEMO_PIC_RES. The tool renders into a working copy shown in
 * the photo view; Apply stores the tool's result as App's bitmap and returns RESULT_OK, Cancel
 * returns RESULT_CANCELED and leaves App's bitmap alone. Either way App's lastZoomDetails holds the
 * zoom to go back to.
 */
public class ToolActivity extends BaseActivity implements RegionListener, TouchListener,
        ToolbarController.ToolbarListener, ReshapePanel.ModeListener, FaceSlimPanel.SlimListener,
        FlagsListener, StickerPanel.StickerCallback, OnSeekChangeListener {

    private EffectType type;
    private ImageTool tool;
    private Bitmap original, display;
    private TouchImageView imageView;
    private TrailView trailView;
    private TextView label;
    private ImageView stickerView;
    private EffectSettings effectSettings;
    private ToolOptionsPanel optionsPanel;
    private EditSession session;
    /**
     * Patterns PatternLoader offers for the type; the list stays empty when the type has none or
     * loading fails.
     */
    private List<PatternInfo> patterns = new ArrayList<>();
    /**
     * Swatches parsed from filters_colors. On the colour strip, position 0 opens the custom
     * picker; other positions pick colors.get(i).
     */
    private ArrayList<TagInfo> colors = new ArrayList<>();
    /**
     * Set by render(). setStrength clears it before calling the tool's setter, so that if the
     * setter already re-rendered through onRegionChanged, the image is not rendered a second time.
     */
    private boolean rendered;
    /**
     * The last progress seen while dragging; the tool receives it only when the finger lifts.
     */
    private int sliderProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);

        type = (EffectType) getIntent().getSerializableExtra("TOOL_KEY");
        float fingerSize = getIntent().getFloatExtra("FINGERSIZE_KEY", 35f);
        Bitmap current = App.getInstance().getBitmap();
        // Without a type or an image there is nothing to edit. The activity closes with no result
        // set, which the caller receives as RESULT_CANCELED.
        if (type == null || current == null) {
            finish();
            return;
        }
        // Working copies keep the tool's edits away from App's bitmap until Apply, so Cancel has
        // nothing to undo.
        original = current.copy(Bitmap.Config.ARGB_8888, true);
        display = original.copy(Bitmap.Config.ARGB_8888, true);

        imageView = findViewById(R.id.tool_photo_canvas);
        trailView = findViewById(R.id.trail_view);
        label = findViewById(R.id.tool_label);
        stickerView = findViewById(R.id.iv_sticker);
        imageView.setImageBitmap(display);
        // The magnifier view is published through App for other code to reach; onDestroy clears it
        // again.
        App.getInstance().magnifierView = findViewById(R.id.iv_magnifier);
        findViewById(R.id.btn_tool_cancel).setOnClickListener(v -> cancel());

        View bottom = findViewById(R.id.tool_bottom);
        optionsPanel = new ToolOptionsPanel(this, this, new FilterSettings(), bottom, this);
        optionsPanel.hideChangeFaceButton();
        effectSettings = new EffectSettings(this, findViewById(R.id.filter_tools), findViewById(R.id.tools_ui), optionsPanel);
        imageView.setFilterToolsBar(effectSettings);

        App.getInstance().previewEnabled = true;   // live preview: Blemish's circles stay where they are dragged, not re-centred each frame
        // The tool must be created after effectSettings and the views, because most constructors
        // take them.
        tool = createTool(type);
        effectSettings.bind(tool);
        // Only tools that take panel events get the settings panel shown and wired to them.
        if (tool instanceof PanelListener) {
            effectSettings.setListener((PanelListener) tool);
            effectSettings.show();
        }
        // With this listener set, the tool can ask for a partial re-render through
        // onRegionChanged.
        tool.boundsListener = this;
        // The tool gets a third copy, so its own buffer is separate from both original and
        // display.
        tool.setBitmap(original.copy(Bitmap.Config.ARGB_8888, true));
        // The brush size is the finger size rounded and clamped to 10..100: 35.4 gives 35, 4 gives
        // 10 and 140 gives 100.
        tool.setOption(Math.max(10, Math.min(100, Math.round(fingerSize))));
        imageView.setTool(tool);

        // This session is shared by the toolbar and the help dialog. Label and icon are the brush
        // ones whatever the type.
        session = new EditSession(getString(R.string.tool_brush), R.drawable.icon_retouch, -1, type);
        new ToolbarController(this, findViewById(R.id.tool_toolbar), session, this).bindViews();
        setupPanels();
        // A first full render makes the view show the tool's result at its starting settings
        // before any touch.
        render(null);
    }

    /** The tool that handles an EffectType (the class whose target is that type). */
    private ImageTool createTool(EffectType type) {
        // A type without a case gets EmptyTool. Several constructors also take original, the
        // label, the photo view or the trail view, so all of these must be set before this runs.
        switch (type) {
            case MAGIC: return new MagicTool(this, original, effectSettings);
            case SMOOTH: return new SmoothTool(this, effectSettings, label, imageView, trailView);
            case DETAILS_FILTER: return new DetailsFilter(this, original, effectSettings, label, imageView, trailView);
            case BLEMISH: return new ColorTransferFilter(this, type, effectSettings, imageView);
            case EYE_BAG: return new EyeBagFilter(this, effectSettings);
            case EYE_BRIGHTEN: return new EyeBrightenTool(this, effectSettings);
            case EYE_COLOR: return new EyeColorTool(this, effectSettings);
            case EYE_DOUBLE_LID: return new EyeDoubleLidTool(this, effectSettings);
            case EYE_LASH: return new EyeLashEffect(this, effectSettings);
            case EYE_LINER: return new EyeLinerEffect(this, effectSettings);
            case EYE_SHADOW: return new EyeShadowTool(this, effectSettings);
            case EYE_BROW: return new EyeBrowTool(this, effectSettings);
            case EYEBROW_RESHAPE: return new EyebrowTool(this, effectSettings);
            case EYE: return new EyeTool(this, effectSettings, label);
            case NOSE: return new NoseTool(this, effectSettings, label);
            case LIPS: return new LipsTool(this, effectSettings);
            case SLIM: return new SlimTool(this, effectSettings);
            case EYE_SCALE: return new EyeScaleEffect(this, effectSettings, label, imageView, trailView);
            case LIP_COLOR: return new LipColorTool(this, effectSettings);
            case RESHAPE: return new ReshapeTool(this, effectSettings, imageView);
            case FACE_SKIN: return new SkinSmoothBrush(this, effectSettings, imageView, trailView);
            case TEETH_WHITENING_MANUAL: return new TeethWhitenTool(this, original, effectSettings, label, imageView, trailView);
            case BLUR: return new RadialBlurFilter(this, effectSettings);
            case STICKER: return new StickerTool(this, effectSettings);
            default: return new EmptyTool(this, type);
        }
    }

    /** Shows the panels the tool is driven by: modes, patterns and colours, toggles, stickers, slider. */
    private void setupPanels() {
        // Brush types get Auto and Manual tabs and start in Auto. Reshape types get the mode panel
        // and start in the first value of their mode enum. SLIM starts on the chin. MAGIC,
        // LIP_COLOR and STICKER each get their own strip or panel.
        switch (type) {
            case SMOOTH: case DETAILS_FILTER: case TEETH_WHITENING_MANUAL: case FACE_SKIN: case EYE_SCALE:
                addTab(R.string.str_auto, true);
                addTab(R.string.str_manual, false);
                tool.setEnabled(true);
                break;
            case NOSE: case EYE: case EYEBROW_RESHAPE: case LIPS:
                View reshape = findViewById(R.id.panel_reshape);
                reshape.setVisibility(View.VISIBLE);
                // Every reshape action runs first, and then the whole image is re-rendered.
                new ReshapePanel(this, reshape, type, action -> {
                    action.run();
                    render(null);
                }, this);
                // Each reshape tool gets a mode before its first render; only the line matching
                // the type runs, so each cast holds.
                if (type == EffectType.NOSE) setNoseMode(NoseTool.NoseMode.values()[0]);
                if (type == EffectType.EYE) setEyeMode(EyeTool.EyeMode.values()[0]);
                if (type == EffectType.EYEBROW_RESHAPE) setEyebrowMode(EyebrowTool.EyebrowMode.values()[0]);
                if (type == EffectType.LIPS) setLipsMode(LipsTool.LipsMode.values()[0]);
                break;
            case SLIM:
                FaceSlimPanel slim = new FaceSlimPanel(this, findViewById(R.id.panel_slim), this);
                slim.init();
                slim.show();
                onChinSelected();
                break;
            case MAGIC:
                View strip = showStrip(R.id.strip_patterns);
                // Built after layout, because the panel sizes its items from the strip.
                afterLayout(R.id.strip_patterns, () -> new MagicFilterPanel(this, getWindowManager(), strip.findViewById(R.id.hrv_items), this,
                        strip.findViewById(R.id.iv_arrow_left), strip.findViewById(R.id.iv_arrow_right), true).setup());
                break;
            case LIP_COLOR:
                // The lip colour strip sends taps through onItemClick to lipColor, and colour 0 is
                // applied at once.
                newItemPanel(R.id.strip_colors, true).showColorItems();
                selectColor(lipColor(0));
                break;
            case STICKER:
                View stickers = findViewById(R.id.panel_sticker);
                stickers.setVisibility(View.VISIBLE);
                new StickerPanel(this, stickers, readJson("stickers/stickers.json"), this,
                        stickers.findViewById(R.id.iv_arrow_left), stickers.findViewById(R.id.iv_arrow_right), true);
                break;
        }
        // Tools taking a colour or a pattern get the filters_colors swatches, except LIP_COLOR,
        // which built its colour strip above. They also get the patterns PatternLoader finds for
        // the type.
        if (tool instanceof IntListener || tool instanceof EyeColorTool) {
            if (type != EffectType.LIP_COLOR) {
                String[] hex = getResources().getStringArray(R.array.filters_colors);
                for (String h : hex) {
                    TagInfo info = new TagInfo();
                    info.setLabel(h);
                    info.setColorValue(Color.parseColor(h));
                    colors.add(info);
                }
                ItemPanel colorPanel = newItemPanel(R.id.strip_colors, true);
                afterLayout(R.id.strip_colors, () -> colorPanel.setCustomColors(colors));
            }
            // A failed load is only logged; patterns stays empty and no pattern strip is shown.
            try {
                patterns = PatternLoader.load(this, type);
            } catch (java.io.IOException e) {
                Timber.e(e);
            }
            if (!patterns.isEmpty()) {
                ArrayList<Bitmap> thumbs = new ArrayList<>();
                // A thumbnail that cannot be read becomes a 1x1 blank bitmap, so thumbs stays
                // aligned with patterns by index.
                for (PatternInfo p : patterns) thumbs.add(readThumbnail("selfix/" + p.getThumbnail()));
                ItemPanel patternPanel = newItemPanel(R.id.strip_patterns, false);
                afterLayout(R.id.strip_patterns, () -> patternPanel.setFilterItems(thumbs, 1));
                // Pattern 0 is loaded first, then its default colour is set, and each call renders
                // once.
                selectPattern(0);
                selectColor(patterns.get(0).getDefaultColor());   // the tool starts in the pattern's own colour
            }
        }
        // Tools with a strength, value or opacity get the slider. StrengthControl tools other than
        // SLIM use setIntensityRange(100). The rest get a plain 0..100 slider at 50, which on
        // release sends 0.5 to the tool.
        if (tool instanceof StrengthControl || tool instanceof FloatListener || tool instanceof EyeBagFilter
                || tool instanceof EyeBrightenTool || tool instanceof EyeBrowTool) {
            optionsPanel.showIntensityLayout();
            if (tool instanceof StrengthControl && type != EffectType.SLIM) {
                optionsPanel.setIntensityRange(100);
            } else {
                optionsPanel.intensitySeekBar.setMin(0);
                optionsPanel.intensitySeekBar.setMax(100);
                optionsPanel.intensitySeekBar.setProgress(50);
            }
        }
    }

    private View showStrip(int id) {
        View strip = findViewById(id);
        strip.setVisibility(View.VISIBLE);
        return strip;
    }

    /** Runs fill once the strip is laid out: its items are sized from the strip's size. */
    private void afterLayout(int stripId, Runnable fill) {
        findViewById(stripId).post(fill);
    }

    private ItemPanel newItemPanel(int stripId, boolean colorStrip) {
        View strip = showStrip(stripId);
        // One listener serves both strip kinds. Item taps map to lip colours. Action taps select a
        // pattern on the pattern strip; on the colour strip they open the custom picker at
        // position 0 and pick colors.get(i) elsewhere. Texture taps act like action taps.
        ItemClickListener listener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                selectColor(lipColor(i));
            }

            @Override
            public void onActionClick(View view, int i) {
                if (!colorStrip) {
                    selectPattern(i);
                } else if (i == 0) {
                    pickCustomColor();
                } else {
                    selectColor(colors.get(i).getColorValue());
                }
            }

            @Override
            public void onTextureClick(View view, int i) {
                onActionClick(view, i);
            }
        };
        return new ItemPanel(this, getWindowManager(), type, listener, strip.findViewById(R.id.hrv_items),
                strip.findViewById(R.id.iv_arrow_left), strip.findViewById(R.id.iv_arrow_right), true);
    }

    /** Colour i of the lip colour strip. */
    private int lipColor(int i) {
        // The array is obtained and recycled on each call rather than kept.
        TypedArray array = getResources().obtainTypedArray(R.array.lipColorMatte);
        int color = ContextCompat.getColor(this, array.getResourceId(i, 0));
        array.recycle();
        return color;
    }

    private void addTab(int titleRes, boolean auto) {
        LinearLayout tabs = findViewById(R.id.tool_tabs);
        tabs.setVisibility(View.VISIBLE);
        TextView tab = new TextView(this);
        tab.setText(titleRes);
        tab.setGravity(android.view.Gravity.CENTER);
        // The Auto tab starts highlighted, matching the tool.setEnabled(true) made in setupPanels.
        tab.setTextColor(ContextCompat.getColor(this, auto ? R.color.button_selected : R.color.button_deselected));
        tab.setOnClickListener(v -> {
            // A tap highlights only the tapped tab, switches the tool to auto (true) or manual
            // (false), and re-renders the whole image.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(this,
                        tabs.getChildAt(i) == v ? R.color.button_selected : R.color.button_deselected));
            }
            tool.setEnabled(auto);
            render(null);
        });
        // Zero width with weight 1 makes the tabs share the row equally.
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private void selectPattern(int index) {
        PatternInfo p = patterns.get(index);
        // Each tool class names its pattern setter differently, so the pattern is routed by class.
        // A tool not listed ignores the pattern but is still re-rendered.
        if (tool instanceof EyeColorTool) ((EyeColorTool) tool).loadPattern(p);
        else if (tool instanceof EyeDoubleLidTool) ((EyeDoubleLidTool) tool).loadPattern(p);
        else if (tool instanceof EyeLashEffect) ((EyeLashEffect) tool).loadPattern(p);
        else if (tool instanceof EyeLinerEffect) ((EyeLinerEffect) tool).loadPattern(p);
        else if (tool instanceof EyeShadowTool) ((EyeShadowTool) tool).setPattern(p);
        else if (tool instanceof EyeBrowTool) ((EyeBrowTool) tool).loadPattern(p);
        render(null);
    }

    private void selectColor(int color) {
        // EyeColorTool is checked first. Other IntListener tools get the colour as an int through
        // onProgress. Any other tool is only re-rendered.
        if (tool instanceof EyeColorTool) ((EyeColorTool) tool).setColorAndRefresh(color, true);
        else if (tool instanceof IntListener) ((IntListener) tool).onProgress(color);
        render(null);
    }

    private void pickCustomColor() {
        ColorPickerDialog dialog = new ColorPickerDialog(this);
        dialog.buildContent();
        // The colour is applied whenever the dialog is dismissed, whichever way it closes.
        dialog.setOnDismissListener(d -> selectColor(dialog.colorPicker.getColor()));
        dialog.show();
    }

    /** The slider's value for the tool: a strength (reshape tools: -1..1) or an opacity. */
    private void setStrength(float value) {
        rendered = false;
        // The first matching type wins: StrengthControl, then FloatListener, then the three
        // specific eye and brow classes.
        if (tool instanceof StrengthControl) ((StrengthControl) tool).setStrength(value);
        else if (tool instanceof FloatListener) ((FloatListener) tool).onValue(value);
        else if (tool instanceof EyeBagFilter) ((EyeBagFilter) tool).setStrength(value);
        else if (tool instanceof EyeBrightenTool) ((EyeBrightenTool) tool).setStrength(value);
        else if (tool instanceof EyeBrowTool) ((EyeBrowTool) tool).setOpacity(value);
        if (!rendered) render(null);
    }

    /** Re-renders the given region of the image (null = all of it) through the tool. */
    private void render(Rect region) {
        rendered = true;
        // A null or empty region means the whole image; for a 1200x900 display that is
        // Rect(0,0,1200,900).
        Rect rect = region == null || region.isEmpty() ? new Rect(0, 0, display.getWidth(), display.getHeight()) : region;
        try {
            // applyInRect may draw into display or return another bitmap. Only a different bitmap
            // is swapped in and handed to the view. A runtime failure is logged, and the view
            // keeps its previous image.
            Bitmap out = tool.applyInRect(display, rect);
            if (out != null && out != display) {
                display = out;
                imageView.setImageBitmap(display);
            }
        } catch (RuntimeException e) {
            Timber.e(e);
        }
        // Invalidated even when display is the same object, because its pixels may have changed in
        // place.
        imageView.invalidate();
    }

    @Override
    public void onRegionChanged(Rect newRegion) {
        render(newRegion);
    }

    /**
     * Apply: the tool's render of the whole image (what the photo view shows, with a placed sticker
     * drawn in) becomes App's image. The render, not the tool's apply(): brush tools' apply() gives
     * their mask over the image, not the filtered result.
     */
    @Override
    public void onApply() {
        // ColorTransferFilter's pending change is confirmed before the final render so that it is
        // part of the result.
        if (tool instanceof ColorTransferFilter) ((ColorTransferFilter) tool).confirmApply();
        render(null);
        // The sticker is drawn into a copy, so display itself never holds it.
        Bitmap out = display.copy(Bitmap.Config.ARGB_8888, true);
        if (stickerView.getVisibility() == View.VISIBLE && stickerView.getDrawable() != null) {
            drawSticker(out);
        }
        App app = App.getInstance();
        app.setBitmap(out);
        // The zoom is saved with the result. pendingRefresh is set only on Apply, never on Cancel.
        app.lastZoomDetails = zoomDetails();
        app.pendingRefresh = true;
        setResult(RESULT_OK);
        finish();
    }

    private void cancel() {
        // Cancel also saves the zoom, but leaves App's bitmap and pendingRefresh as they were.
        App.getInstance().lastZoomDetails = zoomDetails();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the view published in onCreate. tool is still null if onCreate closed early
        // for a missing type or image.
        App.getInstance().magnifierView = null;
        if (tool != null) tool.recycle();
    }

    /**
     * The zoom to restore in the editor: the zoom factor and, as view fractions, the point it is
     * taken about (the fixed point of the view's scale-and-translate against the fitted photo).
     */
    private Pair<Float, PointF> zoomDetails() {
        float zoom = imageView.getCurrentZoom();
        PointF point = new PointF(0.5f, 0.5f);
        int w = imageView.getWidth(), h = imageView.getHeight();
        // Near zoom 1, the term 1 - zoom is close to zero and the point cannot be solved; the same
        // goes for a view not yet laid out. In those cases the centre (0.5, 0.5) is kept.
        if (zoom > 1.001f && w > 0 && h > 0) {
            float[] m = new float[9];
            imageView.getImageMatrix().getValues(m);
            float fit = Math.min((float) w / display.getWidth(), (float) h / display.getHeight());
            float tx = (w - display.getWidth() * fit) / 2f, ty = (h - display.getHeight() * fit) / 2f;
            // The view's translation equals zoom*t + (1-zoom)*p for a zoom about p over the fitted
            // offset t, solved here for p. Example: a 1000x1000 view and a 500x1000 photo give fit
            // 1, tx 250 and ty 0. At zoom 2 with translation (0,-500), this yields p = (500,500),
            // that is (0.5, 0.5).
            point.set((m[Matrix.MTRANS_X] - zoom * tx) / (1 - zoom) / w, (m[Matrix.MTRANS_Y] - zoom * ty) / (1 - zoom) / h);
        }
        return new Pair<>(zoom, point);
    }

    /** Restore button held: the untouched image; released: the tool's result again. */
    @Override
    public void onRestoreTouch(MotionEvent event) {
        // Only down, up and cancel switch the image; moves while the button is held keep showing
        // the original.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            imageView.setImageBitmap(original);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            imageView.setImageBitmap(display);
        }
    }

    @Override
    public void onHelpRequested() {
        HintDialogs.show(this, session, false, true);
    }

    @Override
    public void onToolRequested() {
        // Mode 0 draws and mode 1 erases. The tool's touch listener is fetched again after each
        // mode change.
        tool.setMode(0);
        imageView.setToolTouchListener(tool.getTouchListener());
    }

    @Override
    public void onMoveRequested() {
        // Move mode: with no tool listener set, the tool receives no touches.
        imageView.setToolTouchListener(null);
    }

    @Override
    public void onEraseActive(boolean active) {
        tool.setMode(active ? 1 : 0);
        imageView.setToolTouchListener(tool.getTouchListener());
    }

    /**
     * These casts hold because the panels calling them are created only for the matching type in
     * setupPanels.
     */
    @Override
    public void setNoseMode(NoseTool.NoseMode mode) {
        ((NoseTool) tool).setMode(mode);
    }

    @Override
    public void setEyeMode(EyeTool.EyeMode mode) {
        ((EyeTool) tool).setMode(mode);
    }

    @Override
    public void setEyebrowMode(EyebrowTool.EyebrowMode mode) {
        ((EyebrowTool) tool).setMode(mode);
    }

    @Override
    public void setLipsMode(LipsTool.LipsMode mode) {
        ((LipsTool) tool).setMode(mode);
    }

    @Override
    public void setSlimMode(SlimTool.SlimTarget mode) {
        ((SlimTool) tool).setMode(mode);
    }

    @Override
    public void onChinSelected() {
        setSlimMode(SlimTool.SlimTarget.SLIM_FACE_CHIN);
    }

    @Override
    public void onWidthSelected() {
        setSlimMode(SlimTool.SlimTarget.SLIM_FACE_WIDTH);
    }

    /**
     * Only MAGIC's panel reports flags, so the tool is a MagicTool here; the new mask is rendered
     * over the whole image.
     */
    @Override
    public void onFlagsChanged(boolean[] flags) {
        ((MagicTool) tool).setMask(flags);
        render(null);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        sliderProgress = seekParams.progress;
    }

    @Override
    public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
        // Progress 0..100 becomes 0..1 on release (75 gives 0.75); dragging alone renders nothing.
        setStrength(sliderProgress / 100f);
    }

    @Override
    public void onCategoryChanging() {
    }

    /** A chosen sticker is placed over the face (or the middle of the photo); a finger drags it. */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onStickerChosen(Drawable drawable) {
        if (drawable == null) return;
        // The sticker is placed over the chosen face's bounds, or over the whole image when there
        // is no face. That area is mapped to view coordinates by the photo view's matrix.
        RectF place = new RectF(0, 0, display.getWidth(), display.getHeight());
        FaceDetector face = App.getInstance().getFaceDetector();
        if (face != null) place.set(face.face.bounds);
        imageView.getImageMatrix().mapRect(place);
        // The width is half the shorter side of that area, and the height keeps the drawable's
        // aspect. An area of 400x300 gives width 150; a 200x100 drawable then gets height 75,
        // centred on the area.
        int size = Math.max(1, Math.round(Math.min(place.width(), place.height()) / 2f));
        int height = drawable.getIntrinsicWidth() > 0 ? size * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth() : size;
        stickerView.setImageDrawable(drawable);
        stickerView.setLayoutParams(copyParams(size, height));
        stickerView.setTranslationX(place.centerX() - size / 2f);
        stickerView.setTranslationY(place.centerY() - height / 2f);
        stickerView.setVisibility(View.VISIBLE);
        // last holds the previous raw touch position. A move shifts the sticker by the raw
        // difference, while other events only record the position, so a drag starts without a
        // jump.
        float[] last = new float[2];
        stickerView.setOnTouchListener((v, e) -> {
            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                v.setTranslationX(v.getTranslationX() + e.getRawX() - last[0]);
                v.setTranslationY(v.getTranslationY() + e.getRawY() - last[1]);
            }
            last[0] = e.getRawX();
            last[1] = e.getRawY();
            return true;
        });
    }

    private ViewGroup.LayoutParams copyParams(int width, int height) {
        // The view's own layout params are reused so that their parent-specific type is kept.
        ViewGroup.LayoutParams params = stickerView.getLayoutParams();
        params.width = width;
        params.height = height;
        return params;
    }

    /** Draws the placed sticker into the image at the spot it covers on screen. */
    private void drawSticker(Bitmap out) {
        // The sticker's on-screen rectangle is mapped back through the inverse image matrix into
        // bitmap pixels. At fit 0.5 with no offset, a 150x75 view rectangle becomes 300x150 in the
        // image.
        RectF r = new RectF(stickerView.getTranslationX(), stickerView.getTranslationY(),
                stickerView.getTranslationX() + stickerView.getLayoutParams().width,
                stickerView.getTranslationY() + stickerView.getLayoutParams().height);
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        inverse.mapRect(r);
        // A mutated drawable made from the constant state is drawn, so changing its bounds does
        // not move the one on screen. Bounds are restored anyway for the case where it is the same
        // drawable.
        Drawable d = stickerView.getDrawable().getConstantState() != null
                ? stickerView.getDrawable().getConstantState().newDrawable().mutate() : stickerView.getDrawable();
        Rect old = d.copyBounds();
        d.setBounds(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        d.draw(new Canvas(out));
        d.setBounds(old);
    }

    private Bitmap readThumbnail(String asset) {
        try (java.io.InputStream in = getAssets().open(asset)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) return bitmap;
        } catch (java.io.IOException e) {
            Timber.e(e);
        }
        // Any read or decode failure yields a 1x1 blank bitmap, never null.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    private JSONObject readJson(String asset) {
        try (java.io.InputStream in = getAssets().open(asset)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, so the loop stops on any value of 0 or
            // less.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (Exception e) {
            Timber.e(e);
            // Any failure gives an empty JSONObject, so the sticker panel receives an empty object
            // instead of an exception.
            return new JSONObject();
        }
    }
}
