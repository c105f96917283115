package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the custom colour picker view the app used, which no registry serves (it is not in
 * the colorpicker library whose package it borrows): a hue strip; touching it picks the colour
 * under the finger, shown by a marker, read back with {@link #getColor()}.
 */
public class MyColorPicker extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue = 0f;

    public MyColorPicker(Context context) {
        this(context, null);
    }

    public MyColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour picked last (opaque, full saturation and brightness). */
    public int getColor() {
        return Color.HSVToColor(new float[] {hue, 1f, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0) {
            return false;
        }
        hue = 360f * Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        if (hue == 360f) {
            hue = 0f;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] colors = new int[7];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[] {i * 60f % 360f, 1f, 1f});
        }
        paint.setShader(new LinearGradient(0, 0, getWidth(), 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getHeight() / 10f);
        paint.setColor(Color.WHITE);
        float x = hue / 360f * getWidth();
        canvas.drawCircle(x, getHeight() / 2f, getHeight() / 3f, paint);
        paint.setStyle(Paint.Style.FILL);
    }
}
