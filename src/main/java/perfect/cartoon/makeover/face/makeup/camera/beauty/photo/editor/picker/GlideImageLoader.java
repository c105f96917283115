/*
 * Lets the Matisse picker load pictures through Glide. Grid thumbnails are decoded as still
 * bitmaps cropped to a square of the requested size, while full previews are scaled to fit the
 * given bounds at high priority. Each method starts one request for the given context and writes
 * the result straight into the ImageView.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.zhihu.matisse.engine.ImageEngine;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

public class GlideImageLoader implements ImageEngine {

    /**
     * Both thumbnail methods request a resize-by-resize square with centerCrop and show the
     * placeholder until the image is ready.
     */
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();

        requestBuilder.load(uri);

        requestBuilder.apply(
                new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop()
        ).into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        // asBitmap makes an animated GIF show as a single still frame.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap();

        requestBuilder.load(uri);

        requestBuilder.apply(
                new RequestOptions()
                        .override(resize, resize)
                        .placeholder(placeholder)
                        .centerCrop()
        ).into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri mediaUri) {
        // asGif loads an animation; a source that is not a GIF fails to load.
        RequestBuilder<GifDrawable> requestBuilder = Glide.with(context).asGif();

        requestBuilder.load(mediaUri);

        requestBuilder.apply(
                new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter()
        ).into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri mediaUri) {
        // Loads as a drawable, so the type follows the content and GIFs also animate.
        Glide.with(context).load(mediaUri).apply(
                new RequestOptions()
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH)
                        .fitCenter()
        ).into(imageView);
    }
}
