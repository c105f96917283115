/*
 * Holds one category of filters, loaded through Gson from the category and filters keys.
 * removeIosOnlyFilters drops items flagged iosOnly and records whether any remain, while
 * setGroupIndex stamps each item with its group's index. Every method that walks filters needs it
 * to be non-null.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class FilterGroup {
    @SerializedName("category")
    private String category;
    @SerializedName("filters")
    private ArrayList<FilterItem> filters;
    /**
     * False until removeIosOnlyFilters runs, since only that method sets it.
     */
    private boolean hasFilters;

    public void setGroupIndex(int index) {
        for (FilterItem fi : filters) {
            fi.setGroupIndex(index);
        }
    }

    public void setIndex(int index) {
        // no-op
    }

    public void removeIosOnlyFilters() {
        // Removal goes through the iterator, which lets items be dropped while the list is being
        // walked.
        for (Iterator<FilterItem> it = filters.iterator(); it.hasNext(); ) {
            FilterItem item = it.next();
            if (item.isIosOnly()) {
                it.remove();
            }
        }
        hasFilters = filters.size() > 0;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the live list, so changes made by the caller affect this group.
     */
    public ArrayList<FilterItem> getFilters() {
        return filters;
    }

    public ArrayList<String> getFilterNames() {
        ArrayList<String> names = new ArrayList<>();
        for (FilterItem f : filters) {
            names.add(f.getName());
        }
        return names;
    }

    public int getFilterCount() {
        return filters.size();
    }

    public boolean isHasFilters() {
        return hasFilters;
    }

    @Override
    public String toString() {
        return "FilterGroup{\n" +
                "category='" + category + '\'' +
                "\n" +
                ", filters=\n" + filters +
                "\n}\n\n";
    }
}
