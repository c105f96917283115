/*
 * Two-button chooser between chin and face width reshaping. init binds the two child rows, fills
 * their icons and labels and wires the clicks. Each click tints the chosen row with the selected
 * color and the other with the unselected one, then tells the SlimListener. Construct the panel,
 * then call init before it is used, since the colors and views are resolved only there.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;

public class FaceSlimPanel {
    private View root;
    private RelativeLayout chinLayout;
    private ImageView chinIcon;
    private TextView chinTitle;

    private RelativeLayout widthLayout;
    private ImageView widthIcon;
    private TextView widthTitle;

    private Context context;
    private SlimListener listener;

    private int selectedColor;
    private int unselectedColor;

    /**
     * Only stores references; no views are looked up until init runs.
     */
    public FaceSlimPanel(Context context, LinearLayout root, SlimListener listener) {
        this.context = context;
        this.root = root;
        this.listener = listener;
    }

    /**
     * The highlight changes before the listener is called, and it still changes when there is no
     * listener.
     */
    private void selectChin() {
        applyState(chinTitle, chinIcon, true);
        applyState(widthTitle, widthIcon, false);
        if (listener != null)
            listener.onChinSelected();
    }

    private void selectWidth() {
        applyState(chinTitle, chinIcon, false);
        applyState(widthTitle, widthIcon, true);
        if (listener != null)
            listener.onWidthSelected();
    }

    /**
     * Chin starts selected here without a listener call, so listener-side state is not told about
     * this starting choice.
     */
    public void init(){
        selectedColor = ContextCompat.getColor(context, R.color.slimClickedButton);
        unselectedColor = ContextCompat.getColor(context, R.color.slimUnclickedButton);

        chinLayout = root.findViewById(R.id.rlFaceChin);
        widthLayout = root.findViewById(R.id.rlFaceWidth);

        // Both rows reuse one child layout with the ids icon and title, so each lookup goes
        // through its own row rather than the root.
        chinIcon = chinLayout.findViewById(R.id.icon);
        chinTitle = chinLayout.findViewById(R.id.title);
        chinIcon.setImageResource(R.drawable.icon_face_chin);
        chinTitle.setText(R.string.slim_face_chin);

        widthIcon = widthLayout.findViewById(R.id.icon);
        widthTitle = widthLayout.findViewById(R.id.title);
        widthIcon.setImageResource(R.drawable.icon_face_width);
        widthTitle.setText(R.string.slim_face_width);

        chinLayout.setOnClickListener(v -> selectChin());

        widthLayout.setOnClickListener(v -> selectWidth());

        applyState(chinTitle, chinIcon, true);
        applyState(widthTitle, widthIcon, false);
    }

    public void show(){
        root.setVisibility(View.VISIBLE);
    }

    /**
     * One color serves both the icon tint and the label; failures, such as views not yet bound by
     * init, are logged and skipped.
     */
    public void applyState(TextView title, ImageView image, boolean selected) {
        try {
            int color = selected ? selectedColor : unselectedColor;
            ImageViewUtils.setTint(image, color);
            title.setTextColor(color);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    public void hide(){
        // INVISIBLE keeps the panel's space in the layout, unlike GONE.
        root.setVisibility(View.INVISIBLE);
    }

    public interface SlimListener {
        void onChinSelected();
        void onWidthSelected();
    }
}
