/*
 * Feeds a list of share targets into a RecyclerView, inflating one item_app_share row per target
 * that shows its icon and label. Tapping a row hands that target to ShareDialog.shareTo, and any
 * exception it throws is logged and shown in a short toast that starts with the target's label.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialogs.share;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class AppShareAdapter extends RecyclerView.Adapter<AppShareAdapter.AppViewHolder> {

    private ArrayList<ShareTarget> targets;
    private Context context;

    /**
     * The list is stored by reference, so its order is the display order, and later changes to it
     * show only after the adapter is notified.
     */
    AppShareAdapter(Context context, ArrayList<ShareTarget> targets) {
        this.context = context;
        this.targets = targets;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, final int position) {
        final ShareTarget item = targets.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return targets.size();
    }

    @Override
    public AppViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.item_app_share, parent, false);
        return new AppViewHolder(view);
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView icon;
        TextView label;

        AppViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.app_container);
            icon = view.findViewById(R.id.app_icon);
            label = view.findViewById(R.id.app_label);
        }

        /**
         * The click listener is set again on every bind, so a recycled holder always acts on the
         * item it currently shows.
         */
        void bind(ShareTarget item) {

            Drawable drawable = ContextCompat.getDrawable(context, item.getIconRes());
            icon.setImageDrawable(drawable);
            label.setText(item.getLabel());
            container.setOnClickListener(v -> {
                try {
                    ShareDialog.shareTo(context, item);
                }catch (Exception e){
                    timber.log.Timber.e(e);
                    Toast.makeText(context,item.getLabel() + ": " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
