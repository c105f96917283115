package com.braunster.tutorialview.object;

import android.content.Context;
import android.content.Intent;

import com.braunster.tutorialview.TutorialActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the TutorialView library (the app's variant of it), which no registry serves:
 * makes the intent that starts the {@link TutorialActivity} for one tutorial or a walk-through.
 * The activity ends with RESULT_OK when the last step is done or the tutorial is skipped.
 */
public class TutorialIntentBuilder {

    private final Intent intent;

    public TutorialIntentBuilder(Context context) {
        intent = new Intent(context, TutorialActivity.class);
    }

    public TutorialIntentBuilder setWalkThroughList(ArrayList<Tutorial> tutorials) {
        intent.putParcelableArrayListExtra(TutorialActivity.EXTRA_TUTORIALS, tutorials);
        return this;
    }

    public TutorialIntentBuilder setTutorial(Tutorial tutorial) {
        return setWalkThroughList(new ArrayList<>(Collections.singletonList(tutorial)));
    }

    /** False: the tutorial covers the status bar too. */
    public TutorialIntentBuilder setHasStatusBar(boolean hasStatusBar) {
        intent.putExtra(TutorialActivity.EXTRA_HAS_STATUS_BAR, hasStatusBar);
        return this;
    }

    /** True: the back key skips the tutorial, as the skip button does. */
    public TutorialIntentBuilder skipTutorialOnBackPressed(boolean skip) {
        intent.putExtra(TutorialActivity.EXTRA_SKIP_ON_BACK, skip);
        return this;
    }

    public Intent getIntent() {
        return intent;
    }
}
