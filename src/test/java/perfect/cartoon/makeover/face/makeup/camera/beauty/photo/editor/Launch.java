package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app in Robolectric, its host: the manifest's launcher activity, then a screenshot under target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  /**
   * Starts the local filter server, points the filter client at it, opens the launcher activity
   * and saves a PNG of its window. The server is stopped only when every step before it succeeds.
   */
  @Test public void start() throws Exception {
    // the ArtBot filters use the local stand-in of the filter server (README, Stand-ins)
    example.photoapp.filters.FilterServer server = example.photoapp.filters.FilterServer.start();
    // The property must be set before the activity is built, so the ArtBot filters reach this
    // server.
    System.setProperty(perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.RetrofitClient.SERVER_PROPERTY, server.getUrl());
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // get(0) throws if the manifest declares no launcher activity for the package; with several,
    // the first resolved one is started.
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
    Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
    // setup() runs create, start, resume and visible, so the decor view is laid out and has a size
    // before it is drawn.
    Activity activity = Robolectric.buildActivity(cls, main.setClassName(info.activityInfo.packageName, cls.getName())).setup().get();
    View root = activity.getWindow().getDecorView();
    // createBitmap throws on a zero width or height, which happens if the window was never laid
    // out.
    Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bmp));
    File png = new File("target/screen.png").getAbsoluteFile();
    try (FileOutputStream out = new FileOutputStream(png)) {
      bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: " + png);
    server.stop();
  }
}
