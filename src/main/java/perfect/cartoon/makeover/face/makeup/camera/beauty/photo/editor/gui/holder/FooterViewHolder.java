/*
 * Wraps one footer row with title, icon and badge views, and passes taps to an optional
 * FooterClickListener. Each tap carries the row's layout position and an extra view fixed at
 * construction. The constructor sets the badge visibility and registers the holder as the root's
 * click handler.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FooterClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    @Nullable
    private FooterClickListener listener;

    /**
     * Given once by the constructor and handed back unchanged on every click; it may be null.
     */
    private View extraView;

    public TextView titleView;
    public ImageView iconView;
    public ImageView badgeView;
    public View rootView;

    public FooterViewHolder(@Nullable FooterClickListener footerClickListener, @NonNull View view,
                            @Nullable View extra)
    {
        super(view);
        listener = footerClickListener;
        rootView = view;
        titleView = view.findViewById(R.id.title);
        iconView = view.findViewById(R.id.icon);
        badgeView = view.findViewById(R.id.iv_badge);
        extraView = extra;

        // The premium state is read but the badge is always hidden.
        AppPrefs.isUserPremium(view.getContext());
        badgeView.setVisibility(View.INVISIBLE);

        rootView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Logs the TextView object itself, not its text, through Timber's format string.
        Timber.d("onFooterItemClicked title %s: view %s", titleView, view);
        if (listener != null)
            listener.onFooterClick(view, getLayoutPosition(), extraView);
    }
}
