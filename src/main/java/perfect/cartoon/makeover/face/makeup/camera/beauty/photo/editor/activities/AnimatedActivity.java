/*
 * Wraps screen launches and closes in horizontal slide transitions: launches slide the new screen
 * in from the right, while finish and back slide it out towards the right.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.Intent;
import android.os.StrictMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class AnimatedActivity extends BaseActivity {

    /**
     * overridePendingTransition only takes effect right after a start or finish call, so each
     * override below calls these helpers after its super call.
     */
    protected void animateIn() {
        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
    }

    protected void animateOut() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateOut();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        animateIn();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Replaces the process-wide StrictMode VM policy with an empty one, which enables no
        // checks, before this launch; plain startActivity does not do this.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.startActivityForResult(intent, requestCode);
        animateIn();
    }

    @Override
    public void finish() {
        super.finish();
        animateOut();
    }
}
