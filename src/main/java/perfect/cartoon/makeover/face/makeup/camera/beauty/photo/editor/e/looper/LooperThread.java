/*
 * Runs a message loop on its own thread; handler stays null until run has prepared the looper and
 * created it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.looper;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread {
    public Handler handler;

    @Override
    public void run() {
        Looper.prepare();

        handler = new Handler();

        Looper.loop();
    }
}
