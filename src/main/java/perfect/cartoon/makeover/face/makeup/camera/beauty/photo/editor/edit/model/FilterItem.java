/*
 * One named filter entry read from JSON, with a flag for iOS-only filters and the index of the
 * group that holds it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model;

import com.google.gson.annotations.SerializedName;

public class FilterItem {
    @SerializedName("name")
    private String name;
    @SerializedName("iosOnly")
    private boolean iosOnly;
    private int groupIndex; // the index of the group it belongs to

    public int getGroupIndex() {
        return groupIndex;
    }

    /**
     * Called by FilterGroup.setGroupIndex for every item in the group.
     */
    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    /**
     * Items returning true are removed by FilterGroup.removeIosOnlyFilters.
     */
    public boolean isIosOnly() {
        return iosOnly;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FilterItem{" +
                "\n" +
                "name='" + name + '\'' +
                "\n" +
                ", iosOnly='" + iosOnly + '\'' +
                "\n" +
                ", groupIndex='" + groupIndex + '\'' +
                "\n}\n\n";
    }
}
