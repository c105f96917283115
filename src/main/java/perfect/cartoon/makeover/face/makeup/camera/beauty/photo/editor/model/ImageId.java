/*
 * Gson model that holds one image id under the JSON key "id" and exposes it read-only through
 * getId.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model;

import com.google.gson.annotations.SerializedName;

public class ImageId {

    @SerializedName("id")
    private String imageId;

    public String getId() {
        return this.imageId;
    }

    @Override
    public String toString() {
        return "ImageId{" +
                "id='" + imageId + '\'' +
                '}';
    }
}
