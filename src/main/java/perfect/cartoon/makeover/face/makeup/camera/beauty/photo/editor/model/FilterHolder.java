/*
 * Immutable pairing of a filter name with an OnSelectListener. Both are fixed at construction, and
 * because the constructor does no check, either one may be null.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener.OnSelectListener;

public class FilterHolder {

    private final String name;
    private final OnSelectListener listener;

    public FilterHolder(String name, OnSelectListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public OnSelectListener getListener() {
        return listener;
    }
}
