/*
 * Builds a brush-based details tool by setting up BrushTool and adds no behavior of its own. The
 * constructor passes BrushTool the context, a new DetailsFilterTool, the DETAILS_FILTER effect
 * type, a true flag, and the caller's effect settings, text view, touch image view and trail view.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.BrushTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.DetailsFilterTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;

public class DetailsFilter extends BrushTool {
    public DetailsFilter(
            Context context,
            Bitmap bitmap,
            EffectSettings effectSettings,
            TextView textView,
            TouchImageView touchImageView,
            TrailView trailView) {
        super(context,
                new DetailsFilterTool(),
                EffectType.DETAILS_FILTER,
                true,
                effectSettings,
                textView,
                touchImageView,
                trailView);
    }
}
