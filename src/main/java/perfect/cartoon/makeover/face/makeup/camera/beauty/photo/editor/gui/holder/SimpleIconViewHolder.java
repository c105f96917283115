/*
 * Holds only the root view and icon of one row, both found once in the constructor; it attaches no
 * click handler, so taps on the row are not reported through this holder.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ImageLoader;

public class SimpleIconViewHolder extends RecyclerView.ViewHolder
{

    public View rootView;
    public ImageView icon;

    public SimpleIconViewHolder(@NonNull View view, @Nullable ImageLoader stickerOnClickListener)
    {
        super(view);
        Timber.d("what's the purpose of stickerOnClickListener? %s", stickerOnClickListener);
        rootView = view;
        // Null if the inflated layout has no view with the icon id.
        icon = view.findViewById(R.id.icon);
    }
}
