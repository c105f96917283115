/*
 * Gson model for one filter entry: its order, a premium flag, a thumbnail and a transform string.
 * It also carries slot, group index and success state, which are set through setters and read back
 * through getters. toString prints every field except slot.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model;

import com.google.gson.annotations.SerializedName;

public class ArtBotItem {

    @SerializedName("order")
    private int order;

    @SerializedName("premium")
    private boolean premium;

    @SerializedName("thumb")
    private String thumb;

    @SerializedName("transform")
    private String transform;

    private int slot;
    private int groupIndex;
    private boolean successful;

    public int getGroupIndex() {
        return groupIndex;
    }

    public int getSlot() {
        return slot;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTransform() {
        return transform;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        return "ArtBotItem{\n" +
                "order=" + order + "\n" +
                ", premium=" + premium + "\n" +
                ", thumb='" + thumb + '\'' + "\n" +
                ", transform='" + transform + '\'' + "\n" +
                ", groupIndex='" + groupIndex + '\'' + "\n" +
                ", successful='" + successful + '\'' + "\n" +
                '}' + "\n\n";
    }

    /**
     * Does nothing, so calling it leaves every field unchanged.
     */
    public void reset() {

    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }
}
