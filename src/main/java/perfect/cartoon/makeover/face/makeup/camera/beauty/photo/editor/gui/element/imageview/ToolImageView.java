package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.DetailToolsBar;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

/**
 * This interface provides some methods that are required for a working image tool
 */
public interface ToolImageView {
    void setTabBar(ConstraintLayout tabBar);

    void setDetailToolsBar(DetailToolsBar detailToolsBar);

    void setFilterToolsBar(EffectSettings filterToolsBar);

    void setLockMovement(boolean value);

    void setImageBitmap(Bitmap bitmap);

    void setTool(ImageTool imageTool);

    void setIntensityLayout(RelativeLayout content);

    void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout);

    void reset();

    void showToolBar();

    void showFilterBar();

    /**
     * Listed so callers holding only this interface can request a redraw. Views already provide
     * it.
     */
    void invalidate();

    void setToolTouchListener(View.OnTouchListener listener);

    /**
     * Redraws the photo, applying the saved zoom if it is not yet applied.
     */
    void refresh();

}
