/*
 * Holds one RecyclerView row made of an icon, a title and a dot view, and forwards taps on the
 * whole row to an optional ItemSelectListener. The constructor looks up all child views once and
 * registers the holder itself as the row's click handler.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemSelectListener;

public class DotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @Nullable
    private ItemSelectListener listener;

    public TextView titleView;
    public ImageView icon;
    public View dotView;
    public View rootView;

    public DotViewHolder(@NonNull View view, @Nullable ItemSelectListener itemSelectListener)
    {
        super(view);
        rootView = view;
        icon = view.findViewById(R.id.icon);
        titleView = view.findViewById(R.id.title);
        // findViewById returns null when the inflated layout has no view with that id, so each
        // public view field may be null for a layout that lacks it.
        dotView = view.findViewById(R.id.vw_dot);
        listener = itemSelectListener;
        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // A null listener ignores the click; otherwise the position from getLayoutPosition() is passed to
        // onItemSelected.
        if(listener != null) listener.onItemSelected(view, getLayoutPosition());
    }
}
