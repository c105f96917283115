package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the SuperToasts library, which no registry serves: a toast drawn inside the
 * activity's own content view, in the style's colour, removed after its duration. Given a context
 * that is not an activity it falls back to the system toast.
 */
public class SuperActivityToast extends SuperToast {

    public SuperActivityToast(Context context, Style style) {
        super(context, style);
    }

    /**
     * This stub ignores the type; the SuperToasts library uses it to choose the toast's kind, such
     * as a button or progress toast.
     */
    public static SuperActivityToast create(Context context, Style style, int type) {
        return new SuperActivityToast(context, style);
    }

    @Override
    public void show() {
        if (!(context instanceof Activity)) {
            super.show();
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                context.getResources().getDisplayMetrics());
        TextView view = new TextView(context);
        view.setText(style.message);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(style.color);
        // the KitKat frame is a rounded pill, the standard frame a plain bar
        background.setCornerRadius(style.frame == Style.FRAME_KITKAT ? 24 * dp : 0);
        view.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (48 * dp);
        content.addView(view, params);
        if (style.animations == Style.ANIMATIONS_POP) {
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            view.animate().scaleX(1f).scaleY(1f).setDuration(250).start();
        } else {
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(250).start();
        }
        handler.postDelayed(() -> {
            content.removeView(view);
            dismissed(view);
        }, style.duration);
    }
}
