package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import android.app.Application;

import com.selfix.MakeupEngine.MakeupEngine;

import org.opencv.android.OpenCVLoader;

/**
 * The application: loads the image library and hands out the one face-detect and makeup engine.
 */
public class SelfixApp extends Application {

    private static SelfixApp instance;
    private static MakeupEngine engine;

    private volatile boolean ready;
    /** Help videos are on in this build. */
    private boolean helpEnabled = true;

    public static SelfixApp getInstance() {
        return instance;
    }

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
        ready = OpenCVLoader.initDebug();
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
