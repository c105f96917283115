/*
 * Shows a full-screen consent dialog as a fragment, with a title, a logo, a line whose second half
 * is a link, and up to three action buttons. Callers create it with newInstance, attach callbacks
 * through the chained setters, and then call show. onCreateDialog builds the immersive window
 * without a title, onCreateView fills the views and wires the buttons, and onStart stretches the
 * window once the dialog exists. Each button runs its callback and then dismisses the dialog, and
 * a button with no callback is hidden.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.consent;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DialogUtils2;

public class ConsentDialog extends AppCompatDialogFragment {

    /**
     * The instance carries no arguments, and the callbacks live only in plain fields, so a
     * fragment the system recreates from saved state starts without them and hides all three
     * buttons.
     */
    public static ConsentDialog newInstance() {
        return new ConsentDialog();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the full-screen size, dim and transparent background are applied
        // again each time the fragment comes back to the foreground.
        applyWindowLayout();
    }

    /**
     * Adds the fragment under a fixed tag without a back stack; commit is asynchronous and throws
     * if the host activity has already saved its state.
     */
    public void show(androidx.fragment.app.FragmentActivity host) {
        FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
        transaction.add(this, "appsee_consent");
        transaction.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // Back press goes through dismiss on the fragment instead of only closing the dialog, so
        // fragment state stays in step.
        AppCompatDialog dialog = new AppCompatDialog(getContext(), getTheme()) {
            @Override
            public void onBackPressed() {
                ConsentDialog.this.dismiss();
            }
        };

        Window window = dialog.getWindow();
        if (window != null) {
            // These flags hide the status and navigation bars and let the content lay out beneath
            // them; with IMMERSIVE, which is not sticky, a swipe from the screen edge brings the
            // bars back.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        // A window feature has to be requested before any content is set, and the fragment sets
        // the content later from onCreateView.
        dialog.supportRequestWindowFeature(STYLE_NO_TITLE);

        return dialog;
    }

    /**
     * These view fields stay null until onCreateView runs bindViews.
     */
    private TextView titleView;
    private ImageView logoView;
    private TextView secondTextView;
    private TextView firstButton;
    private TextView secondButton;
    private TextView thirdButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fmt_appsee_consent_dialog, container, false);

        // Must run first, because every step after it writes into the fields it fills.
        bindViews(view);
        bindHeader(view.getContext());

        setupSecondLine(view.getContext());

        bindButtons();

        return view;
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.title);
        logoView = view.findViewById(R.id.logo);
        secondTextView = view.findViewById(R.id.text_second);
        firstButton = view.findViewById(R.id.first_button);
        secondButton = view.findViewById(R.id.second_button);
        thirdButton = view.findViewById(R.id.third_button);
    }

    private void bindHeader(Context context) {
        Context appContext = context.getApplicationContext();
        String title = ConsentContent.getTitle(appContext);
        titleView.setText(title);

        logoView.setImageBitmap(ConsentContent.getLogo(appContext));
    }

    private void setupSecondLine(Context context) {
        String lineStart = context.getString(R.string.appsee_second_line_start);
        String lineEnd = context.getString(R.string.appsee_second_line_end);
        // The link covers only the second string. For example, lineStart = "Read" and lineEnd = "policy" give
        // the span [5, 11), skipping the joining space.
        String fullText = lineStart + " " + lineEnd;

        Spannable spannable = createLinkSpan(fullText, lineStart.length() + 1, fullText.length(), context);
        secondTextView.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan never receives taps; the transparent
        // highlight keeps the pressed link from being drawn with a colored box.
        secondTextView.setMovementMethod(LinkMovementMethod.getInstance());
        secondTextView.setHighlightColor(Color.TRANSPARENT);
    }

    private Spannable createLinkSpan(String fullText, final int start, final int end, final Context context) {
        SpannableString spannableString = new SpannableString(fullText);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                DialogUtils2.handleLinkClick(ConsentDialog.this);
            }
        };

        // The click span and the color span share the same range, so the tappable text and the
        // colored text always match.
        spannableString.setSpan(clickableSpan, start, end, 0);

        ForegroundColorSpan linkColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary));
        spannableString.setSpan(linkColor, start, end, 0);

        return spannableString;
    }

    /**
     * The options list is built only if it is still null, and it always holds the codes 1, 2 and 3
     * in that order, so the buttons map in order to the OK, No and Pay labels and to the first,
     * second and third callbacks.
     */
    private void bindButtons() {
        if (options == null) {
            options = buildOptions();
        }

        // toArray fills this three-slot array in list order; for example, [1, 2, 3] gives the
        // first button action 1, with the OK label and firstCallback.
        Integer[] actions = new Integer[3];

        options.toArray(actions);

        firstButton.setText(labelResId(actions[0]));
        ConsentCallback firstButtonCallback = callbackFor(actions[0]);
        if (firstButtonCallback != null) {
            // The callback runs before dismiss, so it still runs while the fragment is attached.
            firstButton.setOnClickListener(v -> {
                firstButtonCallback.onAction();
                dismiss();
            });
        } else {
            // GONE takes the button out of the layout, so it leaves no gap, even though its label
            // is already set.
            firstButton.setVisibility(View.GONE);
        }

        secondButton.setText(labelResId(actions[1]));
        ConsentCallback secondButtonCallback = callbackFor(actions[1]);
        if (secondButtonCallback != null) {
            secondButton.setOnClickListener(v -> {
                secondButtonCallback.onAction();
                dismiss();
            });
        } else {
            secondButton.setVisibility(View.GONE);
        }

        thirdButton.setText(labelResId(actions[2]));
        ConsentCallback thirdButtonCallback = callbackFor(actions[2]);
        if (thirdButtonCallback != null) {
            thirdButton.setOnClickListener(v -> {
                thirdButtonCallback.onAction();
                dismiss();
            });
        } else {
            thirdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Turns an action code into a string resource id; any code outside 1 to 3 gives -1.
     */
    private int labelResId(int action) {
        switch (action) {
            case 1:
                return R.string.appsee_ok_btn;
            case 2:
                return R.string.appsee_no_btn;
            case 3:
                return R.string.appsee_pay_btn;
            default:
                return -1;
        }
    }

    /**
     * Uses the same codes as labelResId to choose a callback field; an unknown code, or a setter
     * that was never called, gives null, and bindButtons then hides that button.
     */
    private ConsentCallback callbackFor(int action) {
        switch (action) {
            case 1:
                return firstCallback;
            case 2:
                return secondCallback;
            case 3:
                return thirdCallback;
            default:
                return null;
        }
    }

    private List<Integer> buildOptions() {
        List<Integer> options = new ArrayList<>();
        options.add(1);
        options.add(2);
        options.add(3);
        return options;
    }

    private void applyWindowLayout() {
        // applyWindowLayout is called only from the override above, after the dialog has been created.
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Filling the whole screen with a transparent window background makes the inflated
            // layout the only visible panel, with a 0.7 dim behind it.
            wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            wlp.dimAmount = 0.7f;
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private ConsentCallback firstCallback;
    private ConsentCallback secondCallback;
    private ConsentCallback thirdCallback;

    public interface ConsentCallback {
        void onAction();
    }

    private List<Integer> options;

    /**
     * The setters return this so they can be chained; they only take effect if called before
     * onCreateView, because bindButtons reads the fields just once there.
     */
    public ConsentDialog setFirstCallback(ConsentCallback firstCallback) {
        this.firstCallback = firstCallback;
        return this;
    }

    public ConsentDialog setSecondCallback(ConsentCallback secondCallback) {
        this.secondCallback = secondCallback;
        return this;
    }

    public ConsentDialog setThirdCallback(ConsentCallback thirdCallback) {
        this.thirdCallback = thirdCallback;
        return this;
    }
}
