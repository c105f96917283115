package com.github.johnpersano.supertoasts.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

/**
 * Stand-in for the SuperToasts library, which no registry serves: a toast that shows a text for a
 * given time and then tells its dismiss listener. This base class shows a plain system toast.
 */
public class SuperToast {

    /** Called when the toast has gone. */
    public interface OnDismissListener {
        void onDismiss(View view, Parcelable token);
    }

    protected final Context context;
    protected final Style style;
    protected OnDismissListener onDismissListener;
    protected final Handler handler = new Handler(Looper.getMainLooper());

    public SuperToast(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    public SuperToast setText(String text) {
        style.message = text;
        return this;
    }

    public SuperToast setDuration(int duration) {
        style.duration = duration;
        return this;
    }

    public SuperToast setFrame(int frame) {
        style.frame = frame;
        return this;
    }

    public SuperToast setColor(int color) {
        style.color = color;
        return this;
    }

    public SuperToast setAnimations(int animations) {
        style.animations = animations;
        return this;
    }

    public SuperToast setOnDismissListener(OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public void show() {
        Toast.makeText(context, style.message,
                style.duration > Style.DURATION_MEDIUM ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        handler.postDelayed(() -> dismissed(null), style.duration);
    }

    protected void dismissed(View view) {
        if (onDismissListener != null) {
            onDismissListener.onDismiss(view, null);
        }
    }
}
