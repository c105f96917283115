/*
 * Draws a flat seek bar over a float range, with fixed grey and pink colours and a round or
 * drawable thumb, and reports the clamped, rounded progress to its listener both while dragging
 * and on setProgress. Unlike the IndicatorSeekBar library, this stub draws no indicator bubble and
 * no tick texts, and it ignores the styling attributes passed in from layout XML.
 */
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the IndicatorSeekBar library, which no registry serves: a horizontal seek bar over
 * a float range [min, max] that reports its progress to an {@link OnSeekChangeListener}, both when
 * the user drags it and when it is set from code. The filled part runs from the start point (min,
 * or the centre when the start point is in the centre) to the thumb.
 */
public class IndicatorSeekBar extends View {

    private float min = 0;
    private float max = 100;
    private float progress = 0;
    private boolean tickMarkInCenter;
    private boolean startPointInCenter;
    private Drawable thumb;
    private OnSeekChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMin(float min) {
        this.min = min;
        progress = clamp(progress);
        invalidate();
    }

    public void setMax(float max) {
        this.max = max;
        progress = clamp(progress);
        invalidate();
    }

    public void setProgress(float progress) {
        update(progress, false);
    }

    public void setTickMarkInCenter(boolean tickMarkInCenter) {
        this.tickMarkInCenter = tickMarkInCenter;
        invalidate();
    }

    public void setStartPointInCenter(boolean startPointInCenter) {
        this.startPointInCenter = startPointInCenter;
        invalidate();
    }

    public void setThumbDrawable(Drawable thumb) {
        this.thumb = thumb;
        invalidate();
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(Math.min(min, max), Math.min(Math.max(min, max), value));
    }

    private void update(float value, boolean fromUser) {
        float clamped = clamp(value);
        progress = clamped;
        invalidate();
        if (listener != null) {
            SeekParams params = new SeekParams(this);
            params.progress = Math.round(clamped);
            params.fromUser = fromUser;
            listener.onSeeking(params);
        }
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float xOf(float value) {
        float r = radius();
        float fraction = max == min ? 0 : (value - min) / (max - min);
        return getPaddingLeft() + r + fraction * (getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float r = radius();
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * r;
        float fraction = trackWidth <= 0 ? 0 : (event.getX() - getPaddingLeft() - r) / trackWidth;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                update(min + fraction * (max - min), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                update(min + fraction * (max - min), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                update(min + fraction * (max - min), true);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (32 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = radius();
        float center = xOf((min + max) / 2f);
        float start = startPointInCenter ? center : xOf(min);
        float thumbX = xOf(progress);
        paint.setStrokeWidth(r / 2);
        paint.setColor(0xFFBDBDBD);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, paint);
        paint.setColor(0xFFFF4081);
        canvas.drawLine(start, cy, thumbX, cy, paint);
        if (tickMarkInCenter) {
            paint.setColor(0xFF757575);
            canvas.drawCircle(center, cy, r / 2, paint);
        }
        if (thumb != null) {
            thumb.setBounds((int) (thumbX - r), (int) (cy - r), (int) (thumbX + r), (int) (cy + r));
            thumb.draw(canvas);
        } else {
            paint.setColor(0xFFFF4081);
            canvas.drawCircle(thumbX, cy, r, paint);
        }
    }
}
