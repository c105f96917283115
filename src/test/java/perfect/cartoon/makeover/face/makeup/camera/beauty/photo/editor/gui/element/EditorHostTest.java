/*
 * Builds an EditorHost on a bare activity around a 500 by 100 pixel strip and two arrow views,
 * then checks tool width, arrow scrolling, tap handling and the first-run hint. settle measures
 * and lays out the strip, then advances the main looper two seconds, so each check runs after the
 * same amount of clock time. Taps reach the test through the host's listener, which records their
 * positions in taps.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.ColorFilter;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * The editor's tool strip: one tool per fifth of the strip, the arrows scroll it by one tool, and a
 * tap is passed on and marks the tapped tool as the selected one.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHostTest {

    /**
     * Kept so the last test can pause, stop and destroy the screen.
     */
    private ActivityController<Activity> screen;
    private Activity activity;
    private HorizontalRecyclerView strip;
    private ImageView left, right;
    /**
     * Positions the host's tap listener received, in order.
     */
    private final List<Integer> taps = new ArrayList<>();

    private EditorHost openStrip(int type) {
        screen = Robolectric.buildActivity(Activity.class).setup();
        activity = screen.get();
        ShadowChoreographer.setPaused(true); // the first-run arrow hint loops: frames run as the clock moves
        strip = new HorizontalRecyclerView(activity);
        left = new ImageView(activity);
        left.setId(R.id.iv_arrow_left);
        right = new ImageView(activity);
        right.setId(R.id.iv_arrow_right);
        FrameLayout root = new FrameLayout(activity);
        // The strip is 500 by 100, so a fifth of it is 100 pixels.
        root.addView(strip, new FrameLayout.LayoutParams(500, 100));
        root.addView(right);
        activity.setContentView(root);
        // The strip is measured and laid out before the host is built, so it already has its 500
        // pixel width.
        settle();
        EditorHost host = new EditorHost(activity, activity.getWindowManager(), (v, position, extra) -> taps.add(position),
                strip, left, right, false);
        // setupType fills the strip with one set of tools; these tests use types 1 and 5.
        host.setupType(type);
        settle();
        return host;
    }

    private void settle() {
        // Exact measure specs give the strip the same size on every settle, whatever the root's
        // layout did.
        strip.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 500, 100);
        // Two seconds of main-looper time also runs the paused Choreographer's frames, finishing
        // scrolls and hint steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theArrowsScrollTheStripByOneTool() {
        openStrip(1);
        assertTrue(strip.getLayoutManager() instanceof LinearLayoutManager);
        // One tool is a fifth of 500 pixels, so it is 100 wide.
        assertEquals(100, strip.getChildAt(0).getWidth());

        right.performClick();
        settle();
        // One tap on the right arrow scrolls by one tool, 100 pixels, and the left arrow shows
        // once the strip has moved off its start.
        assertEquals(100, strip.computeHorizontalScrollOffset());
        assertEquals(View.VISIBLE, left.getVisibility());

        // Right twice, then left once: 100 + 100 - 100 leaves the offset at 100.
        right.performClick();
        settle();
        left.performClick();
        settle();
        assertEquals(100, strip.computeHorizontalScrollOffset());
    }

    @Test
    public void aTapIsPassedOnAndSelectsTheTappedTool() {
        EditorHost host = openStrip(5);
        int selected = ContextCompat.getColor(activity, R.color.button_selected);
        int deselected = ContextCompat.getColor(activity, R.color.button_deselected);
        // Before any tap, tool 0 shows the selected colour.
        assertEquals(selected, host.getSession(0).getViewHolder().titleView.getCurrentTextColor());

        strip.getChildAt(2).performClick();
        settle();

        // The listener received exactly position 2, and the selected colour moved from tool 0 to
        // tool 2.
        assertEquals(List.of(2), taps);
        TextView tapped = host.getSession(2).getViewHolder().titleView;
        assertEquals(selected, tapped.getCurrentTextColor());
        assertEquals(deselected, host.getSession(0).getViewHolder().titleView.getCurrentTextColor());
    }

    /** The first-run hint on the right arrow loops until the strip scrolls, and ends when the screen is gone. */
    @Test
    public void theFirstRunHintEndsWithTheScreen() {
        openStrip(1);
        // The hint changes the right arrow's colour filter as frames run, so a different filter
        // object after settling shows it is still going.
        ColorFilter hint = right.getColorFilter();
        settle();
        assertNotSame(hint, right.getColorFilter());

        // After destroy, two more seconds leave the same filter object, so the hint stopped with
        // the screen.
        screen.pause().stop().destroy();
        hint = right.getColorFilter();
        settle();
        assertSame(hint, right.getColorFilter());
    }
}
