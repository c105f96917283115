package com.braunster.tutorialview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braunster.tutorialview.object.Tutorial;

import java.util.ArrayList;

/**
 * Stand-in for the TutorialView library, which no registry serves: the screen that shows a
 * tutorial over the app. Each step darkens the screen in its background colour except around
 * the view it explains, shows its title and text with a "got it" and a "skip" button. The last
 * step's button, or skip (which also tells {@link SkipTutorialHelper}), ends it with RESULT_OK.
 */
public class TutorialActivity extends Activity {

    public static final String EXTRA_TUTORIALS = "com.braunster.tutorialview.TUTORIALS";
    public static final String EXTRA_HAS_STATUS_BAR = "com.braunster.tutorialview.HAS_STATUS_BAR";
    public static final String EXTRA_SKIP_ON_BACK = "com.braunster.tutorialview.SKIP_ON_BACK";

    private ArrayList<Tutorial> tutorials;
    private int index;
    private FrameLayout root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!getIntent().getBooleanExtra(EXTRA_HAS_STATUS_BAR, true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        tutorials = getIntent().getParcelableArrayListExtra(EXTRA_TUTORIALS);
        if (tutorials == null || tutorials.isEmpty()) {
            finish();
            return;
        }
        index = savedInstanceState == null ? 0 : savedInstanceState.getInt("index");
        root = new FrameLayout(this);
        setContentView(root);
        showStep();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    private Bundle step() {
        return tutorials.get(index).values;
    }

    private void showStep() {
        Bundle values = step();
        float dp = getResources().getDisplayMetrics().density;
        root.removeAllViews();
        root.addView(new Highlight(this, values), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout info = new LinearLayout(this);
        info.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * dp);
        info.setPadding(pad, pad, pad, pad);
        boolean right = "RIGHT".equals(values.getString("infoPosition"));
        info.setGravity(right ? Gravity.END : Gravity.START);
        int textColor = values.getInt("textColor", 0xFFFFFFFF);
        TextView title = new TextView(this);
        title.setText(values.getString("title"));
        title.setTextColor(textColor);
        title.setTextSize(20);
        TextView text = new TextView(this);
        text.setText(values.getString("text"));
        text.setTextColor(textColor);
        LinearLayout buttons = new LinearLayout(this);
        Button skip = new Button(this);
        skip.setText(values.getString("skip", "Skip"));
        skip.setOnClickListener(b -> skip());
        Button gotIt = new Button(this);
        gotIt.setText(values.getString("gotIt", "Got it"));
        gotIt.setOnClickListener(b -> next());
        buttons.addView(skip);
        buttons.addView(gotIt);
        info.addView(title);
        info.addView(text);
        info.addView(buttons);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] bounds = values.getIntArray("bounds");
        if (values.getBoolean("centered")) {
            int[] horizontal = {Gravity.START, Gravity.CENTER_HORIZONTAL, Gravity.END};
            int[] vertical = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
            params.gravity = horizontal[Math.max(0, Math.min(2, values.getInt("gravityX", 1)))]
                    | vertical[Math.max(0, Math.min(2, values.getInt("gravityY", 1)))];
            info.setTranslationX(values.getFloat("offsetX") * dp);
            info.setTranslationY(values.getFloat("offsetY") * dp);
        } else {
            // below a view in the upper half of the screen, above one in the lower half
            boolean upper = bounds == null
                    || bounds[1] + bounds[3] / 2 < getResources().getDisplayMetrics().heightPixels / 2;
            params.gravity = upper ? Gravity.BOTTOM : Gravity.TOP;
        }
        root.addView(info, params);

        if (values.getInt("dismissOnTouch") == Tutorial.DISMISS_ON_TOUCH) {
            root.setOnClickListener(r -> next());
        } else {
            root.setOnClickListener(null);
            root.setClickable(true);
        }
        root.setAlpha(0f);
        root.animate().alpha(1f).setDuration(values.getLong("duration", 300)).start();
    }

    private void next() {
        if (index < tutorials.size() - 1) {
            index++;
            showStep();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void skip() {
        SkipTutorialHelper.skip();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra(EXTRA_SKIP_ON_BACK, false)) {
            skip();
        } else if (step().getInt("dismissible") == Tutorial.DISMISSIBLE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The darkened screen with a hole around the explained view. */
    private static class Highlight extends View {
        private final Bundle values;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Highlight(Context context, Bundle values) {
            super(context);
            this.values = values;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            int[] bounds = values.getIntArray("bounds");
            if (bounds != null) {
                float dp = getResources().getDisplayMetrics().density;
                int[] self = new int[2];
                getLocationOnScreen(self);
                float pad = values.getInt("padding") * dp;
                RectF hole = new RectF(bounds[0] - self[0] - pad, bounds[1] - self[1] - pad,
                        bounds[0] - self[0] + bounds[2] + pad, bounds[1] - self[1] + bounds[3] + pad);
                if (values.getInt("highlight") == Tutorial.HIGHLIGHT_CIRCLE) {
                    float r = (float) Math.hypot(hole.width(), hole.height()) / 2;
                    path.addCircle(hole.centerX(), hole.centerY(), r, Path.Direction.CW);
                } else {
                    float r = values.getInt("radius") * dp;
                    path.addRoundRect(hole, r, r, Path.Direction.CW);
                }
            }
            paint.setColor(values.getInt("backgroundColor", 0xB3000000));
            canvas.drawPath(path, paint);
        }
    }
}
