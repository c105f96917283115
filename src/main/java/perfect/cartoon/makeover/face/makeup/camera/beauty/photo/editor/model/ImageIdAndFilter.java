/*
 * Gson model that pairs an image id with a filter string under the JSON keys "id" and "filter".
 * Both values are set once in the constructor, and only toString reads them.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model;

import com.google.gson.annotations.SerializedName;

public class ImageIdAndFilter {

    @SerializedName("id")
    private String imageId;

    @SerializedName("filter")
    private String filter;

    public ImageIdAndFilter(String imageId, String filter) {
        this.imageId = imageId;
        this.filter = filter;
    }

    @Override
    public String toString() {
        return "ImageIdAndFilter{" +
                "id='" + imageId + '\'' +
                ", filter='" + filter + '\'' +
                '}';
    }
}
