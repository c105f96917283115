/*
 * Shows a strip of CropItem entries that either pick a crop aspect ratio or run a rotate or mirror
 * action on the hosting CropActivity. An item with a ratio is selectable: selectedPosition records
 * the highlighted one and bind paints each item selected or unselected from it. A click on another
 * ratio item repaints that item, asks RecyclerView to redraw the old one, and maps the ratio
 * string to a CropImageView.CropMode. An item without a ratio is an action chosen by comparing its
 * title with localized strings, and it never changes the selection. Clicks cast the context to
 * CropActivity, so the adapter must be created with that activity.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.CropActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.CropActivity.FlipAxis;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.CropActivity.RotationDirection;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.CropImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.CropItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;

public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.CropRatioViewHolder> {
    private ArrayList<CropItem> items;
    private Context context;
    /**
     * Starts at 0, so the first item is drawn highlighted before any click, provided it carries a
     * ratio.
     */
    private int selectedPosition = 0;

    public CropRatioAdapter(Context context, ArrayList<CropItem> list)
    {
        this.context = context;
        items = list;
    }

    @Override
    public void onBindViewHolder(CropRatioViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CropRatioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates with the constructor's context rather than the parent's.
        View root = inflater.inflate(R.layout.item_crop_container, parent, false);
        return new CropRatioViewHolder(root);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the container that takes clicks, the icon whose background gets the tinted drawable,
     * and the label.
     */
    class CropRatioViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView icon;
        TextView label;

        CropRatioViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.crop_container);
            icon = itemView.findViewById(R.id.crop_icon);
            label = itemView.findViewById(R.id.crop_label);
        }

        void bind(CropItem cropItem) {
            String title = cropItem.getTitle();
            label.setText(title);
            final String ratio = cropItem.getRatio();

            // Captured for the click listener, and a click compares it with selectedPosition as it
            // stands at click time, not at bind time.
            final int adapterPosition = getAdapterPosition();
            final int selectedColor = ContextCompat.getColor(context, R.color.colorAccent);

            Timber.d("currentPosition %s, adapterPosition %s", selectedPosition, adapterPosition);

            // With -1 neither colour is applied, so a recycled view keeps the colours of the item
            // it last showed.
            if (selectedPosition == -1) {
                Timber.d("none selected in crop sizes");
            } else if (selectedPosition == adapterPosition && ratio != null) { // cada vez que se va a re-dibujar el item, si corresponde que se debe marcar como seleccionado
                label.setTextColor(selectedColor);
                Drawable selectedDrawable = ImageViewUtils.getTintedDrawable(
                        context,
                        cropItem.getIconRes(),
                        selectedColor);
                icon.setBackground(selectedDrawable);
            } else { // marcarlo como deseleccionado
                // Every action item also lands here, since the selected branch needs a non-null
                // ratio.
                int defaultTextColor = ContextCompat.getColor(context, R.color.tool_text_color);
                label.setTextColor(defaultTextColor);
                @ColorInt final int unselectedColor = ContextCompat.getColor(context, R.color.unselected_crop);
                Drawable unselectedDrawable = ImageViewUtils.getTintedDrawable(
                        context,
                        cropItem.getIconRes(),
                        unselectedColor);
                icon.setBackground(unselectedDrawable);
            }

            // Set on each bind, replacing the listener left from the item this view showed before.
            container.setOnClickListener(view -> {

                if (ratio == null) {
                    // Titles must equal these string resources exactly, and a title matching none
                    // of the four does nothing.
                    if (title.equals(context.getString(R.string.left))) {
                        Timber.d("RotateLeft");
                        // rotateBy receives the direction's degrees, and any exception from the
                        // cast or the rotation is logged instead of propagating.
                        try {
                            ((CropActivity) context).rotateBy(RotationDirection.LEFT.degrees);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else if (title.equals(context.getString(R.string.right))) {
                        Timber.d("RotateRight");
                        try {
                            ((CropActivity) context).rotateBy(RotationDirection.RIGHT.degrees);
                        } catch (Exception e) {
                            Timber.e(e);
                        }
                    } else if (title.equals(context.getString(R.string.mirror_vertically))) {
                        ((CropActivity) context).animateFlip(FlipAxis.VERTICALLY);
                    } else if (title.equals(context.getString(R.string.mirror_horizontally))) {
                        ((CropActivity) context).animateFlip(FlipAxis.HORIZONTALLY);
                    }
                } else {

                    // Clicking the ratio that is already selected does nothing, so the crop mode
                    // is not reapplied.
                    if (selectedPosition != adapterPosition) {
                        try {
                            // This view is repainted at once rather than waiting for a rebind.
                            label.setTextColor(selectedColor);
                            Drawable selectedDrawable = ImageViewUtils.getTintedDrawable(context, cropItem.getIconRes(), selectedColor);
                            icon.setBackground(selectedDrawable);
                            // Called with the old index before selectedPosition moves, so the
                            // previously highlighted item is rebound and then drawn unselected
                            // against the new value.
                            notifyItemChanged(selectedPosition);
                            selectedPosition = adapterPosition;
                            final int ratioIndex;
                            // The ratio string goes through an index into a CropMode. For example,
                            // "16:9" gives 4 and then RATIO_16_9. An unknown string gives -1 and
                            // then a null mode, so setCropMode is skipped but the item stays
                            // highlighted.
                            switch (ratio) {
                                case "1:1": ratioIndex = 0; break;
                                case "2:3": ratioIndex = 1; break;
                                case "3:2": ratioIndex = 2; break;
                                case "4:3": ratioIndex = 3; break;
                                case "16:9": ratioIndex = 4; break;
                                case "9:16": ratioIndex = 5; break;
                                case "3:4": ratioIndex = 6; break;
                                case "4:5": ratioIndex = 7; break;
                                case "5:4": ratioIndex = 8; break;
                                case "1200:630": ratioIndex = 9; break;
                                case "853:1280": ratioIndex = 10; break;
                                case "1024:512": ratioIndex = 11; break;
                                default: ratioIndex = -1; break;
                            }
                            final CropImageView.CropMode cropMode;
                            switch (ratioIndex) {
                                case 0: cropMode = CropImageView.CropMode.RATIO_1_1; break;
                                case 1: cropMode = CropImageView.CropMode.RATIO_2_3; break;
                                case 2: cropMode = CropImageView.CropMode.RATIO_3_2; break;
                                case 3: cropMode = CropImageView.CropMode.RATIO_4_3; break;
                                case 4: cropMode = CropImageView.CropMode.RATIO_16_9; break;
                                case 5: cropMode = CropImageView.CropMode.RATIO_9_16; break;
                                case 6: cropMode = CropImageView.CropMode.RATIO_3_4; break;
                                case 7: cropMode = CropImageView.CropMode.RATIO_4_5; break;
                                case 8: cropMode = CropImageView.CropMode.RATIO_5_4; break;
                                case 9: cropMode = CropImageView.CropMode.RATIO_1200_630; break;
                                case 10: cropMode = CropImageView.CropMode.RATIO_853_1280; break;
                                case 11: cropMode = CropImageView.CropMode.RATIO_1024_512; break;
                                default: cropMode = null; break;
                            }
                            // The ratio string is passed along with the mode.
                            if (cropMode != null) {
                                ((CropActivity) context).setCropMode(cropMode, ratio);
                            }
                        } catch (Exception e) {
                            // Any failure here, including the cast, is only logged, and by then
                            // the selection may already have moved.
                            Timber.e(e);
                        }
                    }
                }
            });
        }

    }
}
