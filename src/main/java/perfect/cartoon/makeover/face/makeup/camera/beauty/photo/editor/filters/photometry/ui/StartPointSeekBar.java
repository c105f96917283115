package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filters.photometry.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The slot of a seek bar starting from its centre in the tool panel's layout; the panel looks it
 * up but does not use it.
 */
public class StartPointSeekBar extends View {

    /**
     * Only the XML-inflation constructor exists, so it cannot be created from code with a context
     * alone.
     */
    public StartPointSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
