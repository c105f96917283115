/*
 * Launches the tutorial overlay activity from a list of TutorialItem entries, optionally after a
 * delay. Each item becomes a library Tutorial with shared colors and animation timing. A single
 * item is shown as one tutorial; several form a walk-through whose last step gets the final button
 * text. A skip listener registered at launch marks the App singleton as skipped when the user
 * skips.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.braunster.tutorialview.SkipTutorialHelper;
import com.braunster.tutorialview.object.Tutorial;
import com.braunster.tutorialview.object.TutorialBuilder;
import com.braunster.tutorialview.object.TutorialIntentBuilder;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class TutorialHelper {

    /**
     * Registers a callback that sets App's tutorialSkipped to true on a skip; nothing here resets
     * that flag.
     */
    public static void enableSkipListener() {
        Timber.i("SkipTutorialHelper.setListener - is set");
        SkipTutorialHelper.setListener(() -> {
            App.getInstance().tutorialSkipped = true;
            Timber.i("SkipTutorialHelper.setListener - in action");
        });
    }

    /**
     * The skip callback is registered before any delay, so it is active even if the delayed launch
     * never runs. A delay of 0 or less shows the tutorials at once.
     */
    public static void launchTutorials(Activity activity, int requestCode, int delay, List<TutorialItem> items,
                                       TutorialBuilder.InfoPosition infoPosition) {
        enableSkipListener();
        if (delay > 0) { // pre-delay
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread.
            new Handler().postDelayed(() -> showTutorials(activity, requestCode, items,
                infoPosition), delay);
        } else {
            showTutorials(activity, requestCode, items, infoPosition);
        }
    }

    /**
     * Requires a non-null list; the activity both builds and starts the overlay.
     */
    private static void showTutorials(Activity activity, int requestCode, List<TutorialItem> items, TutorialBuilder.InfoPosition infoPosition) {
        // An empty list launches nothing, though the skip callback is still set.
        if (items.isEmpty()) {
            return;
        }
        Timber.d("requestCode: %s", requestCode);
        Timber.d("getLocalClassName activity: %s", activity.getLocalClassName());
        final TutorialIntentBuilder builder = new TutorialIntentBuilder(activity);
        // With several items, each one is built as a walk-through step. The last element is found
        // by reference, so an instance that also appears last gets the final text at each of its
        // positions.
        if (items.size() != 1) {
            final ArrayList<Tutorial> tutorials = new ArrayList<>();
            for (TutorialItem item : items) {
                tutorials.add(buildTutorial(activity, item, true,
                    item == items.get(items.size() - 1), infoPosition));
            }
            builder.setWalkThroughList(tutorials);
        } else {
            builder.setTutorial(buildTutorial(activity, items.get(0), false,
                true, infoPosition));
        }
        // A back press does not skip the tutorial.
        builder.setHasStatusBar(true);
        builder.skipTutorialOnBackPressed(false);
        final Intent intent = builder.getIntent();
        // A request code of -1 starts the overlay without expecting a result.
        if (requestCode != -1) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        // The same animation is given for enter and exit, in place of the default transition.
        activity.overridePendingTransition(R.anim.dummy, R.anim.dummy);
    }

    /**
     * Builds one step. multiTutorial and isLastItem only choose the button text: a non-last
     * walk-through step gets the next text, while a single tutorial or the last step gets the
     * got-it text.
     */
    private static Tutorial buildTutorial(final Context context, TutorialItem tutorialItem, boolean multiTutorial, boolean isLastItem,
                                          TutorialBuilder.InfoPosition infoPosition) {
        final TutorialBuilder builder = new TutorialBuilder();
        builder.setInfoText(tutorialItem.getText());
        builder.setViewToSurround(tutorialItem.getTargetView(), tutorialItem.getPadding());
        builder.setTitle(tutorialItem.getTitle());
        builder.setTutorialBackgroundColor(ContextCompat.getColor(context, R.color.transparent_black_color));
        builder.setTutorialTextColor(Color.WHITE);
        builder.setRadius(tutorialItem.getRadius());
        builder.setInfoPosition(infoPosition);
        builder.setAnimationDuration(500L);

        // Offsets and gravity are passed only for centered items; otherwise they are left unset on
        // the builder.
        if (tutorialItem.isCentered()) {
            builder.setInfoOffsetY(tutorialItem.getOffsetY());
            builder.setInfoOffsetX(tutorialItem.getOffsetX());
            builder.setInfoGravityX(tutorialItem.getGravityX());
            builder.setInfoGravityY(tutorialItem.getGravityY());
        }

        if (tutorialItem.isHighlighted()) {
            builder.setHighlightMode(Tutorial.HIGHLIGHT_CIRCLE);
        }

        int gotItTextId = (multiTutorial && !isLastItem) ? R.string.showcase_next_it_text : R.string.showcase_got_it_text;
        String gotItText = context.getString(gotItTextId);
        String skipStr = context.getString(R.string.showcase_skip_text);

        if (tutorialItem.isDismissOnTouch()) {
            builder.setDismissOnTouchMode(Tutorial.DISMISS_ON_TOUCH);
        }

        if (tutorialItem.isDismissible()) {
            builder.setDismissibleMode(Tutorial.DISMISSIBLE);
        }

        builder.setGotItText(gotItText);
        builder.setSkipText(skipStr);

        return builder.build();
    }
}
