/*
 * Caches the title and preview image views of one filter row so binding code can fill them without
 * repeated lookups; it installs no click handling of its own.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class FilterViewHolder extends RecyclerView.ViewHolder
{
    public TextView titleView;
    public ImageView iconView;
    public View rootView;

    public FilterViewHolder(@NonNull View view)
    {
        super(view);
        rootView = view;
        titleView = view.findViewById(R.id.filter_item_title);
        iconView = view.findViewById(R.id.imageEffectPreview);
    }
}
