/*
 * Binds one row showing an icon and an outline image, and reports taps on the row to an optional
 * ItemClickListener through onActionClick, using the layout position read when the tap happens.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;

public class IconOutlineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @Nullable
    private ItemClickListener listener;

    public ImageView icon;
    public ImageView iconOutline;
    public View rootView;

    public IconOutlineViewHolder(@Nullable ItemClickListener itemClickListener, @NonNull View view)
    {
        super(view);
        listener = itemClickListener;
        rootView = view;
        icon = view.findViewById(R.id.icon);
        iconOutline = view.findViewById(R.id.iconOutline);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Fields and lookups match IconViewHolder, so calling onActionClick instead of onItemClick
        // is the only difference; a null listener drops the tap.
        if(listener != null) listener.onActionClick(view, getLayoutPosition());
    }
}
