/*
 * Binds one row with an icon and an outline image, both looked up once in the constructor, and
 * passes taps on the whole row to an optional ItemClickListener's onItemClick.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;

public class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @Nullable
    private ItemClickListener listener;

    public ImageView icon;
    public ImageView iconOutline;
    public View rootView;

    public IconViewHolder(@Nullable ItemClickListener itemClickListener, @NonNull View view)
    {
        super(view);
        listener = itemClickListener;
        rootView = view;
        icon = view.findViewById(R.id.icon);
        // Uses the same ids as IconOutlineViewHolder and TextureViewHolder, so one row layout can
        // serve all three; a layout without iconOutline leaves this field null.
        iconOutline = view.findViewById(R.id.iconOutline);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // A null listener makes the click a no-op. The position comes from getLayoutPosition(), read at click time
        // rather than at bind time.
        if(listener != null) listener.onItemClick(view, getLayoutPosition());
    }
}
