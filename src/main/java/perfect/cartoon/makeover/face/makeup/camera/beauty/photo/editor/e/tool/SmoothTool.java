/*
 * Smoothing brush tool that hands a SmoothFilterTool, the SMOOTH effect type, a true flag and the
 * slider, label, touch image view and trail view to BrushTool; it adds no members, so all touch,
 * drawing and filtering behaviour is inherited.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.widget.TextView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.BrushTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.SmoothFilterTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;

public class SmoothTool extends BrushTool {

	public SmoothTool(Context context, EffectSettings slider, TextView label, TouchImageView imageTouch, TrailView trailView) {
		super(context, new SmoothFilterTool(), EffectType.SMOOTH, true, slider, label, imageTouch, trailView);
	}

}
