/*
 * Gson model for one group of filters. It holds a thumbnail, an order value and a map of
 * ArtBotItem entries keyed by string, and toString prints all three on separate lines.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ArtBotGroup {

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("order")
    private int order;

    @SerializedName("filters")
    private Map<String, ArtBotItem> filters;

    public Map<String, ArtBotItem> getFilters() {
        return filters;
    }

    @Override
    public String toString() {
        return "ArtBotGroup{\n" +
                "thumbnail='" + thumbnail + "'\n" +
                ", order=" + order + "\n" +
                ", filters=" + "\n\n" +
                filters +
                "\n}" + "\n\n";
    }
}
