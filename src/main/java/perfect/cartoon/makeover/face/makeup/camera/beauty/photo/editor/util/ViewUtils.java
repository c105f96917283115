/*
 * UI helpers for views: a brief click lockout, a tap pulse, percent layout parameters, a custom
 * toast placed near its view and selected-state button colors. The percent helpers need the view's
 * layout params to be PercentRelativeLayout ones, and showCustomToast needs an Activity context.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Class with utility methods for UI. Set the layout parameters of view like percents.
 */
public class ViewUtils {

    /**
     * The view re-enables 200 ms later, so taps in that window are ignored.
     */
    public static void disableClickTemporarily(View v) {
        v.setEnabled(false);
        v.postDelayed(() -> v.setEnabled(true), 200);
    }

    /**
     * A short grow-and-back pulse of the view, as tap feedback.
     */
    public static void pulse(View v) {
        // Scales to 115 percent over 100 ms, then the end action scales back to 100 percent over
        // another 100 ms.
        v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(100)
                .withEndAction(() -> v.animate().scaleX(1f).scaleY(1f).setDuration(100).start()).start();
    }

    /**
     * Takes a percent and stores a fraction, e.g. 12 becomes 0.12. The params are returned but not
     * set back on the view, so the caller applies them.
     */
    public static PercentRelativeLayout.LayoutParams setBottomMarginPercent(float percent, View view) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.getPercentLayoutInfo().bottomMarginPercent = (percent) * 0.01f;
        return layoutParams;
    }

    /**
     * Unlike setBottomMarginPercent, the value is stored unscaled and the params are reapplied.
     */
    public static void setHeightPercent(View view, float heightPercent) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();
        // PercentLayoutInfo values are fractions, so half the height is 0.5.
        layoutParams.getPercentLayoutInfo().heightPercent = heightPercent;

        view.setLayoutParams(layoutParams);
    }

    public static void showCustomToast(View v, String msg, Context context) {
        int[] coordinates = new int[2];
        Rect visibleRect = new Rect();
        v.getLocationOnScreen(coordinates);
        v.getWindowVisibleDisplayFrame(visibleRect);

        int width = v.getWidth();
        int height = v.getHeight();

        // Center of the view in screen pixels.
        int yCenter = coordinates[1] + (height / 2);
        int xCenter = coordinates[0] + (width / 2);

        boolean isRightToLeft = context.getResources().getBoolean(R.bool.is_right_to_left);
        Timber.v("isRightToLeft %s", isRightToLeft);
        // With END gravity in a left-to-right layout the x offset counts from the right edge, so
        // the center is converted; on a 1080 px wide screen a center at 300 becomes 780.
        if (!isRightToLeft) {
            int maxX = context.getResources().getDisplayMetrics().widthPixels;
            xCenter = maxX - xCenter;
        }

        // The context is cast, so a context that is not an Activity throws ClassCastException
        // here.
        Activity activity = (Activity) context;
        View toastLayout = activity.getLayoutInflater().inflate(R.layout.custom_toast,
                (ViewGroup) activity.findViewById(R.id.custom_toast_container));

        TextView text = toastLayout.findViewById(R.id.toast_text);

        text.setText(msg);

        Timber.d("view long clicked: %s", v.getClass().getSimpleName());

        Drawable bgHint = ContextCompat.getDrawable(context, R.drawable.bg_hint);
        int hintColor = ContextCompat.getColor(context, R.color.hint_toast_color);
        if (bgHint != null) {
            // Messages equal to the cancel or back strings get the button color, and every other
            // hint gets the hint color; msg must be non-null.
            bgHint.setTint((msg.equals(context.getString(R.string.cancel)) || msg.equals(context.getString(R.string.back))) ?
                    ContextCompat.getColor(context, R.color.button_color) : hintColor);
        }

        text.setBackground(bgHint);

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setView(toastLayout);

        // When the view's center lies above the visible frame's height, the toast sits just below
        // the view, measured from the top of the visible frame; otherwise it goes at the bottom
        // center, raised by the view's height.
        if (yCenter < visibleRect.height()) {
            toast.setGravity(Gravity.TOP | Gravity.END, xCenter,
                coordinates[1] + height - visibleRect.top);
        } else {
            int gravity = Gravity.BOTTOM | Gravity.CENTER;
            toast.setGravity(gravity, 0, height);
        }
        toast.show();

        // Runs only after the toast has been shown.
        ActivityUtils.onHintShown(context, v);
    }

    public static void updateButtonColors(Context context, TextView title, ImageView icon, boolean selected) {
        // Any exception is logged and swallowed; the icon is tinted first, so a failure on the
        // title leaves the icon already recolored.
        try {
            int selectedColor = ContextCompat.getColor(context, R.color.button_selected);
            int deselectedColor = ContextCompat.getColor(context, R.color.button_deselected);
            int color = selected ? selectedColor : deselectedColor;
            ImageViewUtils.setTint(icon, color);
            title.setTextColor(color);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
