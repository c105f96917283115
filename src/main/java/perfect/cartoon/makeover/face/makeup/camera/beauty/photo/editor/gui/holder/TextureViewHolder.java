/*
 * Binds one texture row with an icon, an outline image and a title, and sends taps on the row to
 * an optional ItemClickListener's onTextureClick. Apart from the extra title lookup, its setup
 * matches IconViewHolder.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;

public class TextureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @Nullable
    private ItemClickListener listener;

    public ImageView icon;
    public ImageView iconOutline;
    public TextView titleView;
    public View rootView;

    public TextureViewHolder(@Nullable ItemClickListener itemClickListener, @NonNull View view)
    {
        super(view);
        listener = itemClickListener;
        rootView = view;
        icon = view.findViewById(R.id.icon);
        iconOutline = view.findViewById(R.id.iconOutline);
        // The title uses its own id, tv_texture, rather than the title id used by the dot and
        // footer holders, so the row layout must define that id for titleView to be non-null.
        titleView = view.findViewById(R.id.tv_texture);
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // A null listener makes the click a no-op; the position from getLayoutPosition() is taken when the click
        // happens.
        if(listener != null) listener.onTextureClick(view, getLayoutPosition());
    }
}
