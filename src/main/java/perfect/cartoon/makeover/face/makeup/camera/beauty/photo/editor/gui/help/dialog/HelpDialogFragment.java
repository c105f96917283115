/*
 * Shows a full-screen looping help video for an editing tool in a dialog fragment. show adds the
 * fragment at once or after 300 ms, unless the session has no video, the activity is going away or
 * help is switched off. Closing is either allowed from the start or held back until enableDismiss
 * runs from the handler, after 6 seconds or one video length. enableDismiss pulses the button,
 * makes taps close the dialog and allows cancel. The video id and dismiss flag travel in the
 * arguments set by newInstance.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.BaseActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DeviceUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewAnimator;

public class HelpDialogFragment extends DialogFragment {

    /**
     * The handler and runnable are shared with onViewCreated and onDestroyView, so that any
     * pending enable step can be removed.
     */
    private Handler handler = new Handler();
    private Runnable dismissRunnable = () -> enableDismiss();

    private View gotItButton;
    private int helpVideoResId;
    private View rootView;
    private View videoView;

    public static void show(Activity activity, EditSession editSession, boolean delay, boolean enableDismiss) {
        if (!delay) {
            showIfPossible(activity, editSession, enableDismiss);
        } else {
            // The delayed path re-runs every check after 300 ms, so an activity that finished in
            // the meantime gets no dialog.
            new Handler().postDelayed(
                    () -> showIfPossible(activity, editSession, enableDismiss), 300);
        }
    }

    private static void showIfPossible(Activity activity, EditSession editSession, boolean enableDismiss) {
        // A value of -1 means the session has no help video. isDestroyed is only checked on API 17
        // and later, where it exists.
        if (editSession == null
                || editSession.getHelpVideoResId() == -1
                || activity.isFinishing()
                || (DeviceUtils.isAtLeastApi17() && activity.isDestroyed())
                || !SelfixApp.getInstance().isHelpEnabled()) {

            if (editSession != null) {
                String toolName = editSession.getName();
                Timber.i("Help for '%s' will be in future version", toolName);
            }
            return;
        }
        DialogFragment dialogFragment = HelpDialogFragment.newInstance(editSession, enableDismiss);
        FragmentTransaction transaction = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        if (!dialogFragment.isAdded()) {
            transaction.add(dialogFragment, HelpDialogFragment.class.getName());
            // The delayed show can come after the app went to the background: the help is then
            // added without its state and shows when the screen starts again.
            transaction.commitAllowingStateLoss();
        }
    }

    private void setDismissOnClick(View view) {
        if (view != null) {
            view.setOnClickListener(v -> dismiss());
        }
    }

    // Pulses the "got it" button and lets taps anywhere close the dialog
    private synchronized void enableDismiss() {
        // Removes any other pending post of the same runnable, so the 6-second timer and the
        // video-length timer do not both fire.
        handler.removeCallbacks(dismissRunnable);
        ViewAnimator viewAnimator = new ViewAnimator(gotItButton, 9);
        viewAnimator.setDuration(400);
        viewAnimator.start();


        setDismissOnClick(videoView);
        setDismissOnClick(rootView);
        setDismissOnClick(gotItButton);

        // Until this point the dialog is not cancelable, so back does nothing.
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Uses a translucent theme with no title bar. Copying the activity's system UI flags keeps
        // the dialog in the same full-screen mode.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getDecorView().setSystemUiVisibility(
                getActivity().getWindow().getDecorView().getSystemUiVisibility());
        // The dialog starts non-cancelable, and enableDismiss turns cancel on.
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Re-applies immersive mode when the help closes, but only for BaseActivity hosts.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).applyImmersiveMode();
        }
        super.onDismiss(dialog);

    }

    /**
     * This reads the video id from the session, so editSession must not be null. showIfPossible
     * checks that before calling here.
     */
    public static HelpDialogFragment newInstance(EditSession editSession, boolean enableDismiss) {
        HelpDialogFragment fragment = new HelpDialogFragment();
        Bundle args = new Bundle();
        args.putInt("FILTER_MODEL_KEY", editSession.getHelpVideoResId());
        args.putBoolean("ENABLE_DISMISS_KEY", enableDismiss);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.help_dialog, viewGroup);


         return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gotItButton = view.findViewById(R.id.btn_got_it);
        helpVideoResId = getArguments().getInt("FILTER_MODEL_KEY");
        boolean enableDismiss = getArguments().getBoolean("ENABLE_DISMISS_KEY");

        final VideoView videoView = view.findViewById(R.id.vv_help_video);
        videoView.setZOrderOnTop(true);
        // Builds an android.resource URI from the package name and the raw resource id.
        videoView.setVideoPath("android.resource://" + getContext().getPackageName()
                + "/" + helpVideoResId);
        // Once the video is prepared, its length is posted as a second delay for enabling
        // dismissal. Whichever post fires first runs enableDismiss and removes the other.
        videoView.setOnPreparedListener(mp -> {
            mp.setLooping(true);
            if(!enableDismiss) {
                int duration = mp.getDuration();
                Timber.d("duration of tutorial video: %s", duration);
                handler.postDelayed(dismissRunnable, duration);
            }
        });
        videoView.start();
        videoView.requestFocus();
        this.rootView = view;
        this.videoView = videoView;

        // With enableDismiss set, taps close the dialog from the start. Otherwise it stays locked
        // until one of the posted delays fires.
        if (enableDismiss) {
            enableDismiss();
        } else {
            setCancelable(false);
            handler.postDelayed(dismissRunnable, 6000);
        }
    }

    @Override
    public void onDestroyView() {
        // A pending enable step must not run on the closed dialog's views.
        handler.removeCallbacks(dismissRunnable);
        super.onDestroyView();
    }
}
