/*
 * Shows a color picker in a dialog pinned to the bottom-left of the window. The constructor only
 * prepares the window, and buildContent must be called before the picker field is set or the
 * dialog is sized. It copies the host activity's system UI visibility flags onto the dialog, then
 * lays the inflated layout out at full screen width and about a third of the screen height.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jaredrummler.android.colorpicker.MyColorPicker;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class ColorPickerDialog extends Dialog {

    private Context context;
    private View rootView;

    public MyColorPicker colorPicker;

    public ColorPickerDialog(Context context) {
        super(context, R.style.BottomDialog);

        this.context = context;

        Window window = this.getWindow();

        // The context is cast to Activity here, so constructing this dialog with a non-Activity
        // context throws ClassCastException.
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * colorPicker stays null until this runs. Calling it again inflates a fresh layout and
     * replaces the content and the picker reference.
     */
    public void buildContent() {

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.dlg_color_picker, null);

        colorPicker = rootView.findViewById(R.id.mcp_color_picker);

        this.setContentView(rootView);

        // The layout was inflated with a null parent, so it gets layout params only once
        // setContentView attaches it. Reading them before that call would give null.
        ViewGroup.LayoutParams rootParams = rootView.getLayoutParams();
        rootParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // For example, a screen 2000 px tall gives a root 700 px high, and the width matches the
        // full screen width in pixels.
        rootParams.height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.35f);

        rootView.setLayoutParams(rootParams);
        Window window = this.getWindow();

        if (window != null) {

            WindowManager.LayoutParams wlp = window.getAttributes();

            wlp.x = 0;
            // With BOTTOM gravity, y is an offset up from the bottom edge, so on a 2000 px screen
            // the dialog is lifted 600 px.
            wlp.y = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.3f);
            wlp.gravity = Gravity.START | Gravity.BOTTOM;

            window.setAttributes(wlp);
            window.setDimAmount(0.2f);
        }

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }
}
