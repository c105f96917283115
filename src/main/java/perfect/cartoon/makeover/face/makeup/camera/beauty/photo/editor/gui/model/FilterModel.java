package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.FilterUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.FilterViewHolder;

/**
 * One named GPUImage filter preset of the filter carousel; remembers the holder it was last bound to.
 */
public class FilterModel {
    private final String label;
    private final GPUImageFilter filter;
    private FilterViewHolder viewHolder;

    /**
     * The filter type is accepted but not kept.
     */
    public FilterModel(String label, GPUImageFilter filter, FilterUtils.FilterType type) {
        this.label = label;
        this.filter = filter;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return label;
    }

    /**
     * The filter given to the constructor is returned, so changes to it reach every user.
     */
    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setViewHolder(FilterViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
