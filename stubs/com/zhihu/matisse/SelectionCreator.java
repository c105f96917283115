/*
 * Collects the pick options through chained setters, then forResult turns the media types, the
 * item count and the camera option into a system content-picker intent. When a capture strategy is
 * set and its FileProvider authority resolves, that intent is wrapped in a chooser that also
 * offers a camera entry.
 */
package com.zhihu.matisse;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnCheckedListener;
import com.zhihu.matisse.listener.OnSelectedListener;

import java.io.File;
import java.util.Set;

/**
 * Stand-in for the Matisse picker library, which no registry serves: the options of one pick.
 * The system picker honours the media types, the number of items and the camera option; the
 * options of Matisse's own screen (theme, counting, orientation, thumbnails, image engine, the
 * "original" switch) are kept but have no screen of their own here.
 */
public final class SelectionCreator {

    private final Matisse matisse;
    private final Set<MimeType> mimeTypes;
    boolean countable;
    boolean capture;
    boolean showSingleMediaType;
    CaptureStrategy captureStrategy;
    int maxSelectable = 1;
    int orientation;
    float thumbnailScale = 0.5f;
    ImageEngine imageEngine;
    OnSelectedListener onSelectedListener;
    OnCheckedListener onCheckedListener;
    int themeId;

    SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes) {
        this.matisse = matisse;
        this.mimeTypes = mimeTypes;
    }

    public SelectionCreator countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public SelectionCreator capture(boolean enable) {
        this.capture = enable;
        return this;
    }

    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        this.showSingleMediaType = showSingleMediaType;
        return this;
    }

    public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    /**
     * Any value is kept here, unlike Matisse, which throws IllegalArgumentException below one; any
     * value of 1 or less turns multiple selection off in forResult.
     */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator restrictOrientation(int orientation) {
        this.orientation = orientation;
        return this;
    }

    /**
     * Any value is kept here, unlike Matisse, which throws IllegalArgumentException for a scale
     * outside (0, 1].
     */
    public SelectionCreator thumbnailScale(float scale) {
        this.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        this.imageEngine = imageEngine;
        return this;
    }

    public SelectionCreator setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
        return this;
    }

    public SelectionCreator setOnCheckedListener(OnCheckedListener listener) {
        this.onCheckedListener = listener;
        return this;
    }

    public SelectionCreator theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    /** Opens the picker; its result reaches the activity's onActivityResult under requestCode. */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType type : mimeTypes) {
            types[i++] = type.mimeType;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT)
                .setType(types.length == 1 ? types[0] : "image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent launch = pick;
        Matisse.capturePath = null;
        if (capture && captureStrategy != null) {
            File dir = captureStrategy.isPublic
                    ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    : matisse.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                Uri output = FileProvider.getUriForFile(matisse.activity, captureStrategy.authority, photo);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                launch = Intent.createChooser(pick, null)
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {camera});
                Matisse.capturePath = photo.getAbsolutePath();
            } catch (IllegalArgumentException e) {
                // no FileProvider for this authority in the manifest: the picker opens without the camera
            }
        }
        matisse.activity.startActivityForResult(launch, requestCode);
    }
}
