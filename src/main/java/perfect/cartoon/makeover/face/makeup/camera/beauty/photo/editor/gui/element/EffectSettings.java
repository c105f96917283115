/*
 * Runs a seek bar panel and a transparent surface that previews a circle. bind sets up the seek
 * bar and derives size values from an ImageTool's scale, seek events are forwarded to a
 * PanelListener, and drawCircle or clearCanvas redraw the surface. bind has to run before
 * setProgress, because the seek bar is only looked up in initSeekBar. After the user lets go of
 * the bar, the surface is cleared 150 ms later.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public class EffectSettings
{

    /**
     * Both stay -1 until setScale runs.
     */
    private float baseSize = -1;
    private float scaledSize = -1;

    // view references
    private IndicatorSeekBar seekBar;
    public TransparentCanvas transparentCanvas;
    private int fillColor;
    private ViewGroup container;

    // listener
    private PanelListener listener;

    public float getBaseSize()
    {
        return baseSize;
    }

    public float getScaledSize()
    {
        return scaledSize;
    }

    public void hide()
    {
        ViewAnimations.fadeOut(container);
        container.setVisibility(View.GONE);
    }

    public void clear()
    {
        hide();
        container.removeAllViewsInLayout();
    }

    public void show()
    {
        container.setVisibility(View.VISIBLE);
    }

    public void setListener(PanelListener listener)
    {
        this.listener = listener;
    }

    /**
     * With clearCanvas true, the surface is wiped 150 ms later on the calling thread's looper.
     */
    public void setProgress(float fraction, boolean clearCanvas)
    {
        // fraction is scaled by 100, so 0.3 becomes progress 30; the int cast truncates any
        // remainder.
        seekBar.setProgress((int) (fraction * 100));

        if(clearCanvas)
        {
            Handler h = new Handler();
            h.postDelayed(() -> EffectSettings.this.clearCanvas(), 150);
        }
    }

    /**
     * Progress below minProgress never reaches the listener; with bind's values the bar starts at
     * 30 and progress 0 to 9 is dropped.
     */
    private void initSeekBar(int initialProgress, int minProgress)
    {
        // find progress bar
        seekBar = container.findViewById(R.id.indicator_seekbar);

        // set progress
        seekBar.setProgress(initialProgress);

        // set listener
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener()
        {
            @Override
            public void onSeeking(SeekParams seekParams)
            {
                int progress = seekParams.progress;
                boolean fromUserInteraction = seekParams.fromUser;

                Timber.d("seekBar progress_log2: %s", progress);

                // ignore progress below the minimum value
                if (progress < minProgress)
                {
                    // ignore
                    return;
                }

                if (listener != null)
                {
                    listener.onValueChanged(progress, fromUserInteraction);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar)
            {
                if (listener != null)
                {
                    listener.onSlideStart();
                }
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar)
            {
                if (listener != null)
                {
                    listener.onFinish();
                }

                // Clearing is posted, not done inline, so it runs after this touch callback has
                // returned.
                Handler h = new Handler();
                h.postDelayed(EffectSettings.this::clearCanvas, 150);
            }
        });

    }

    /**
     * Only caches the fill colour and the view references; the seek bar is not ready until bind.
     */
    public EffectSettings(Context context, ViewGroup container, TransparentCanvas transparentCanvas, ToolOptionsPanel panelRef)
    {
        // preload fill color
        fillColor = ContextCompat.getColor(context, R.color.filter_tools_circle_fill);

        this.container = container;

        this.transparentCanvas = transparentCanvas;
    }


    public void bind(ImageTool data)
    {
        this.initSeekBar(30, 10);

        this.setScale(data.getScale());
    }

    /**
     * When lockCanvas returns null, nothing is cleared and nothing is posted.
     */
    public void clearCanvas()
    {
        // get canvas
        Canvas drawingCanvas = transparentCanvas.getHolder().lockCanvas();

        // make sure we have valid canvas
        if (drawingCanvas != null)
        {
            drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            transparentCanvas.getHolder().unlockCanvasAndPost(drawingCanvas);
        }
    }

    /**
     * Each call wipes the surface and draws one circle of the given radius in the fill colour,
     * centred on the surface.
     */
    public void drawCircle(int radius)
    {
        // get canvas
        Canvas drawingCanvas = transparentCanvas.getHolder().lockCanvas();

        // make sure we have valid canvas
        if (drawingCanvas == null)
        {
            return;
        }

        // paint for the circle
        Paint paint;

        // create the paint for filling circle
        paint = new Paint();
        paint.setColor(fillColor);

        // get center of the canvas
        float xPos = drawingCanvas.getWidth() / 2.0f;
        float yPos = drawingCanvas.getHeight() / 2.0f;

        // clear and draw the circle
        drawingCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawingCanvas.drawCircle(xPos, yPos, radius, paint);
        transparentCanvas.getHolder().unlockCanvasAndPost(drawingCanvas);
    }

    public void setScale(float scale)
    {
        // Scale 0 gives baseSize 70 and scaledSize 70*200/60 ≈ 233.3; scale 1 gives 140 and about
        // 466.7.
        baseSize = (scale + 1.0f) * 70.0f;
        scaledSize = baseSize * (200.0f / 60.0f);
    }
}
