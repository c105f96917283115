package com.zhihu.matisse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Matisse picker library (and the app's variant of it), which no registry
 * serves. The picking itself is left to the system's document picker (and, when capture is on,
 * the camera); the result comes back to the activity's onActivityResult under the request code
 * given to {@link SelectionCreator#forResult(int)}, and {@link #obtainResult(Intent)} /
 * {@link #obtainPathResult(Intent)} read the picked images from it as URIs / file paths.
 */
public final class Matisse {

    /** The variant's hooks for its own picker screen: show a message, open another app. */
    public interface PickerCallback {
        void showToast(View view, String message, Context context);

        void openApp(View view, String packageName, Context context);
    }

    /** The variant's hook called with views of its own picker screen. */
    public interface ViewHook {
        void onView(View view);
    }

    static Context appContext;
    /** Path of the photo the camera was asked to write, if capture was offered. */
    static String capturePath;
    /** The selection being made, told the picked items when they are read. */
    static SelectionCreator current;

    final Activity activity;
    final PickerCallback callback;
    final ViewHook viewHook;

    private Matisse(Activity activity, PickerCallback callback, ViewHook viewHook) {
        this.activity = activity;
        this.callback = callback;
        this.viewHook = viewHook;
        appContext = activity.getApplicationContext();
    }

    public static Matisse from(Activity activity, PickerCallback callback, ViewHook viewHook) {
        return new Matisse(activity, callback, viewHook);
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        // mediaTypeExclusive is ignored here; in Matisse it stops images and videos from being
        // picked in one go.
        return current = new SelectionCreator(this, mimeTypes);
    }

    /** The picked images as URIs: the picker's items, or the camera's photo. */
    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (capturePath != null && new File(capturePath).length() > 0) {
            uris.add(Uri.fromFile(new File(capturePath)));
        }
        return uris;
    }

    /** The picked images as file paths; an image with no file of its own is copied to the cache. */
    public static List<String> obtainPathResult(Intent data) {
        List<Uri> uris = obtainResult(data);
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            String path = toPath(uri);
            if (path != null) {
                paths.add(path);
            }
        }
        // Matisse tells this listener each change of selection on its picker screen; here it is
        // told once, when the paths are read.
        if (current != null && current.onSelectedListener != null) {
            current.onSelectedListener.onSelected(uris, paths);
        }
        return paths;
    }

    private static String toPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (appContext == null) {
            return null;
        }
        try (Cursor c = appContext.getContentResolver().query(uri,
                new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (c != null && c.moveToFirst() && c.getString(0) != null && new File(c.getString(0)).canRead()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            // not a MediaStore item: copied below
        }
        File copy = new File(appContext.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (java.io.IOException e) {
            return null;
        }
    }
}
