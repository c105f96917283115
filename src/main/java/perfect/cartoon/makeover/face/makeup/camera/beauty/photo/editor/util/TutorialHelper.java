package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.g_2;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.b_2;
import com.braunster.tutorialview.object.c_2;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Builds and launches tutorial screens from TutorialItem lists.
 */
public class TutorialHelper {

    /**
     * The callback marks the tutorial as skipped on the App singleton so other code can check it.
     */
    public static void enableSkipListener() {
        Timber.i("SkipTutorialHelper.setListener - is set");
        g_2.a(() -> {
            App.getInstance().tutorialSkipped = true;
            Timber.i("SkipTutorialHelper.setListener - in action");
        });
    }

    /**
     * The skip listener is registered before any delay, so it is active even if the delayed launch
     * never runs. A delay of 0 or less shows the tutorials at once.
     */
    public static void launchTutorials(Activity activity, int requestCode, int delay, List<TutorialItem> items,
                                       b_2.a_2 listener) {
        enableSkipListener();
        if (delay > 0) { // pre-delay
            // Handler() binds to the calling thread's looper, so this must be called from a thread
            // that has one, normally the main thread.
            new Handler().postDelayed(() -> showTutorials(activity, requestCode, items,
                listener), delay);
        } else {
            showTutorials(activity, requestCode, items, listener);
        }
    }

    private static void showTutorials(Activity activity, int requestCode, List<TutorialItem> items, b_2.a_2 listener) {
        // An empty list launches nothing, though the skip listener is still set.
        if (items.isEmpty()) {
            return;
        }
        Timber.d("requestCode: %s", requestCode);
        Timber.d("getLocalClassName activity: %s", activity.getLocalClassName());
        final c_2 builder = new c_2(activity);
        // Several items become a chained sequence; only the last one gets the final button text.
        if (items.size() != 1) {
            final ArrayList<Tutorial> tutorials = new ArrayList<>();
            for (TutorialItem item : items) {
                tutorials.add(buildTutorial(activity, item, true,
                    item == items.get(items.size() - 1), listener));
            }
            builder.a(tutorials);
        } else {
            builder.a(buildTutorial(activity, items.get(0), false,
                true, listener));
        }
        builder.a(true);
        builder.b(false);
        final Intent intent = builder.a();
        // A request code of -1 means the caller wants no result.
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // Replaces the default activity transition with the app's own animation.
        activity.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    private static Tutorial buildTutorial(final Context context, TutorialItem tutorialItem, boolean multiTutorial, boolean isLastItem,
                                          b_2.a_2 listener) {
        final b_2 builder = new b_2();
        builder.d(tutorialItem.getText());
        builder.a(tutorialItem.getTargetView(), tutorialItem.getX());
        builder.b(tutorialItem.getTitle());
        builder.a(ContextCompat.getColor(context, R.color.transparent_black_color));
        builder.f(Color.WHITE);
        builder.h(tutorialItem.getRadius());
        builder.a(listener);
        builder.a(500L);

        if (tutorialItem.isCentered()) {
            builder.b((float) tutorialItem.getOffsetY());
            builder.a((float) tutorialItem.getOffsetX());
            builder.b(tutorialItem.getGravityX());
            builder.c(tutorialItem.getGravityY());
        }

        if (tutorialItem.isHighlighted()) {
            builder.e(3);
        }

        // Non-final steps of a sequence show the "next" text; a single item or the last step shows
        // "got it".
        int gotItTextId = (multiTutorial && !isLastItem) ? R.string.showcase_next_it_text : R.string.showcase_got_it_text;
        String gotItText = context.getString(gotItTextId);
        String skipStr = context.getString(R.string.showcase_skip_text);

        if (tutorialItem.isDismissOnTouch()) {
            builder.g(2);
        }

        if (tutorialItem.isDismissible()) {
            builder.d(2);
        }

        builder.a(gotItText);
        builder.c(skipStr);

        return builder.a();
    }
}
