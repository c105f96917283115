package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import android.app.Application;
import android.preference.PreferenceManager;

import com.selfix.MakeupEngine.MakeupEngine;

import org.opencv.android.OpenCVLoader;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

/**
 * The application: loads the image library and hands out the one face-detect and makeup engine; at
 * each start it ends a lapsed premium, and on the first run it turns on the first-edit onboarding.
 */
public class SelfixApp extends Application {

    private static SelfixApp instance;
    private static MakeupEngine engine;

    private volatile boolean ready;
    /** Whether help videos are shown. */
    private boolean helpEnabled = true;

    public static SelfixApp getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two first callers on different threads still get one engine.
     */
    public static synchronized MakeupEngine getMakeupEngine() {
        if (engine == null) {
            engine = new MakeupEngine();
        }
        return engine;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // false when the library can't be loaded. ready then stays false, which also turns off
        // changing the face.
        ready = OpenCVLoader.initDebug();
        // first run (the flag never written): the first photo opened gets the first-edit onboarding
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("FIRST_EDIT_IMAGE")) {
            AppPrefs.setFirstEditImage(this, true);
        }
        // first run: the editor's tool strip hints at its right arrow once
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains("FIRST_ENTER_APP")) {
            AppPrefs.setFirstEnterApp(this, true);
        }
        // a subscription whose date has passed is unpaid again
        AppPrefs.checkPremiumExpired(this);
    }

    /** True once the image library the engine runs on is loaded. */
    public boolean isReady() {
        return ready;
    }

    /** Changing the face re-runs the engine, so it needs the engine ready. */
    public boolean isChangeFaceEnabled() {
        return ready;
    }

    public boolean isHelpEnabled() {
        return helpEnabled;
    }
}
