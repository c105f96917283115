/*
 * Image view that draws its image and then strokes a public Path over it with a translucent white
 * pen whose round caps and joins give a smooth trail; it never consumes touches, so callers build
 * the path and request redraws.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

public class TrailView extends AppCompatImageView {
    /**
     * Callers append segments here, and every draw strokes whatever the path holds.
     */
    public Path path = new Path();
    public Paint paint = new Paint();

    public int trailWidth = 20;

    public TrailView(Context context) {
        super(context);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getTrailWidth() {
        return trailWidth;
    }

    public void setTrailWidth(int trailWidth) {
        this.trailWidth = trailWidth;
    }

    public TrailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false leaves the gesture unconsumed, so it passes back up to the parent views.
        return false;
    }


    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        Paint fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(fillPaint);

        // The pen settings are applied again on each draw because the XML constructors skip this
        // setup; it also means a new trail width shows on the next redraw.
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(trailWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);

        canvas.drawPath(path, paint);

    }

}
