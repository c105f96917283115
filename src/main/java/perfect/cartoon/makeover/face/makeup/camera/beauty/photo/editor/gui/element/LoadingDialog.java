/*
 * Shows a progress dialog without a title near the top of the screen, animating an image view
 * through the frames of the gifimages array. The constructor builds the dialog once and, after the
 * first layout pass, moves it so its loading container is centred on the app's top offset. show
 * starts a background thread that posts the next frame to the main thread every 100 ms until
 * dismiss sets the shared stopped flag. The context must be an Activity, since show and dismiss
 * cast it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

import timber.log.Timber;

public class LoadingDialog {
    private Dialog dialog;
    private ImageView gifView;
    /**
     * Frame drawables in order; the animation thread wraps round at their count.
     */
    private TypedArray frames;
    private Thread animationThread = null;
    /**
     * Volatile because dismiss writes it on the calling thread while the animation thread reads it
     * in its loop.
     */
    private volatile boolean stopped = false;
    private int topOffset;

    Context context;

    public LoadingDialog(Context context) {
        dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.myprogress);
        final Window dialogWindow = dialog.getWindow();

        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogWindow.setDimAmount(0.4f);

            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Top gravity makes lp.y, set after layout, an offset from the top of the screen.
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            dialogWindow.setAttributes(lp);
        }

        gifView = dialog.findViewById(R.id.ivGif);
        frames = context.getResources().obtainTypedArray(R.array.gifimages);
        this.context = context;
        this.topOffset = App.getInstance().getTopOffset();
        Timber.d("this.topOffset %s", topOffset);
        View loadingContainer = dialog.findViewById(R.id.loading_container);
        // Kept hidden until its height is known and the window has been moved, so it never appears
        // at the wrong place.
        loadingContainer.setVisibility(View.INVISIBLE);
        loadingContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the window is moved only on the first layout.
                loadingContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int containerHeight = loadingContainer.getHeight();
                Timber.i("containerHeight/2 %s", containerHeight/2);
                Timber.d("getViewTreeObserver this.topOffset %s", topOffset);
                if (dialogWindow != null) {
                    // Center the loading container vertically on the top offset
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // Centres the container on topOffset: an offset of 600 and a height of 200
                    // give y = 500.
                    lp.y = topOffset - containerHeight/2;
                    dialogWindow.setAttributes(lp);
                    loadingContainer.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Does nothing if already showing, so a second call starts no second animation thread.
     * Over a finishing activity it does nothing either: the dialog could not show, and no
     * animation thread is started that nothing would stop.
     */
    public void show(boolean finishable) {
        if (((Activity) context).isFinishing()) {
            return;
        }
        if (!dialog.isShowing()) {
            // Reset, so the dialog animates again when shown after a dismiss.
            stopped = false;
            animationThread = new Thread(() -> {
                int index = 0;

                while (!stopped) {
                    try {
                        // An interrupt is only logged; the loop still stops only when stopped is
                        // set.
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Timber.e(e);
                    }
                    // Copied because the posted lambda needs an effectively final value, while
                    // index keeps changing.
                    int frameIndex = index;
                    new Handler(context.getMainLooper()).post(() -> gifView.setImageResource(frames.getResourceId(frameIndex, 0)));
                    // Wraps round; with 12 frames the index runs 0 to 11 and back to 0.
                    index = (index + 1) % frames.length();
                }
            });
            animationThread.start();
            // Back or outside touches can cancel the dialog only when finishable is true.
            dialog.setCancelable(finishable);
            Window window = dialog.getWindow();

            if (window != null) {
                // The window is shown without focus, given the activity's system UI visibility
                // flags, and only then made focusable, so the activity's system bar state carries
                // over to the dialog.
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                );
                Activity activity = (Activity) context;

                if (!activity.isFinishing()) {
                    dialog.show();
                }
                window.getDecorView().setSystemUiVisibility(
                        activity.getWindow().getDecorView().getSystemUiVisibility());
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    public void dismiss() {
        // The animation always stops; the dialog is closed only when it is showing and the
        // activity is not finishing.
        this.stopped = true;
        if (!((Activity) context).isFinishing()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
