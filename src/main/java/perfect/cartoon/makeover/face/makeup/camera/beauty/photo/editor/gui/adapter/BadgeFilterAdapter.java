/*
 * Adapts a list of EditSession tools into footer rows with an icon and a label, sized from the
 * footer's element width. The constructor reads the footer width and the app's face-detection
 * state once. onCreateViewHolder derives each row's width from that width. onBindViewHolder lets
 * the session bind the holder, then sets text, icon and colours, and greys out the sessions that
 * report themselves disabled only when detection finished with no face. Each bind also posts a
 * badge visibility change to the icon view, which runs on the UI thread after the current pass.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.FooterViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FooterClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;

public class BadgeFilterAdapter extends RecyclerView.Adapter<FooterViewHolder> {

    private Context context;
    private FooterClickListener listener;
    private int footerElementWidth;
    private int footerBadgeWidth;
    private boolean hideBadges;
    private ArrayList<EditSession> items;
    /**
     * Fixed at construction, so this adapter does not see a face count or detection result that
     * changes later.
     */
    private boolean noFaceDetected;
    private View view;

    public BadgeFilterAdapter(Context context, WindowManager windowManager,
                              FooterClickListener listener, ArrayList<EditSession> items,
                              HorizontalRecyclerView footer, boolean hideBadges) {
        this.context = context;
        this.view = footer;
        this.listener = listener;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        footer.invalidate();
        // Read once here, and onCreateViewHolder derives every row width from it.
        this.footerElementWidth = footer.getElementWidth();

        this.items = items;

        this.hideBadges = hideBadges;

        int faces = App.getInstance().getFaceCount();
        boolean detectionDone = App.getInstance().isDetectionDone();
        // False while detection is still running, so no tool is disabled or greyed until it
        // finishes. For example, detectionDone true with 0 faces gives true, and detectionDone
        // false with 0 faces gives false.
        noFaceDetected = detectionDone && faces <= 0;
        Timber.d("faces %s, detectionDone %s, faceNotDetected %s", faces, detectionDone, noFaceDetected);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Zero until the first onCreateViewHolder call computes it.
     */
    public int getBadgeWidth() {
        return footerBadgeWidth;
    }

    public int getElementWidth() {
        return footerElementWidth;
    }

    @Override
    public void onBindViewHolder(FooterViewHolder holder, int position) {
        EditSession editSession = items.get(position);
        editSession.bind(holder);

        holder.titleView.setText(editSession.getLabel());
        holder.iconView.setImageResource(editSession.getIconRes());
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Reset on each bind so a recycled row that was greyed for a disabled tool starts again
        // with the normal label colour.
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.footerUnclickedButton));

        // When a face was found or detection is unfinished, the root's enabled state and the icon
        // tint are left as they are.
        if (noFaceDetected) {
            if (editSession.isDisabled()) {
                holder.rootView.setEnabled(false);

                int inactiveColor = ContextCompat.getColor(context, R.color.disabled_button_color);
                ImageViewUtils.setTint(holder.iconView, inactiveColor);

                holder.titleView.setTextColor(inactiveColor);
            } else {
                holder.rootView.setEnabled(true);
                // a holder recycled from a disabled tool drops its grey tint
                holder.iconView.clearColorFilter();
            }
        }

        // Los badges están deshabilitados: la condición nunca se cumple
        AppPrefs.isUserPremium(context);
        boolean unLockAllFeature = true;
        if (!unLockAllFeature && !hideBadges
                && (
                editSession.getIconRes() == R.drawable.icon_magic
                        || editSession.getIconRes() == R.drawable.icon_lip_color
                        || editSession.getIconRes() == R.drawable.icon_eye_color
        )) {
            holder.iconView.post(() -> {
                holder.badgeView.setVisibility(View.VISIBLE);

                int leftMargin = (holder.iconView.getWidth() - holder.iconView.getHeight()) / 2;
                int badgeWidth = holder.iconView.getHeight() / 3;

                ViewGroup.LayoutParams lpBadge = holder.badgeView.getLayoutParams();
                lpBadge.width = badgeWidth;
                lpBadge.height = badgeWidth;
                holder.badgeView.setLayoutParams(lpBadge);

                Timber.d("R.id.iv_badge getLabel: %s lpBadge %s, leftMargin %s, badgeWidth %s", editSession.getLabel(), lpBadge, leftMargin, badgeWidth);

                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) holder.badgeView.getLayoutParams();

                mlp.setMargins(leftMargin, 0, 0, 0);
                holder.badgeView.requestLayout();
            });
        } else {
            // Posted like the show branch, so the change lands after the pending layout work.
            // INVISIBLE keeps the badge's space in the row.
            holder.iconView.post(() -> holder.badgeView.setVisibility(View.INVISIBLE));
        }
    }

    @Override
    public FooterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.filter_button_row_badge, parent, false);

        // Rows are one fifth of the footer element width, truncated to an int, so an element width
        // of 540 gives 108. The same value is what getBadgeWidth reports.
        footerBadgeWidth = (int) (footerElementWidth * 0.2f - 0.0f);
        ViewGroup.LayoutParams vlp = view.getLayoutParams();
        vlp.width = footerBadgeWidth;

        // Besides the click listener, the holder also gets the footer view that was passed to the
        // constructor.
        FooterViewHolder holder = new FooterViewHolder(listener, view, this.view);
        view.setTag(holder);
        return holder;
    }

}
