/*
 * Holds a crop view's settings and on-screen state, such as crop mode, frame edges, scale, output
 * size and the source and output URIs, so they can be put into a Parcel and rebuilt. writeToParcel
 * stores the fields after the superclass state. CREATOR then rebuilds an instance through the
 * private Parcel constructor, which reads them back in the same sequence.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {

    CropImageView.CropMode cropMode;
    int imageWidth;
    int imageHeight;

    int rotation;

    CropImageView.ShowMode guideShowMode;
    CropImageView.ShowMode handleShowMode;

    boolean animateRotation;
    boolean fixAspectRatio;
    int aspectRatioX;
    int aspectRatioY;

    float frameLeft;
    float frameTop;
    float frameRight;
    float frameBottom;

    float touchRadius;
    boolean showCircle;
    int minFrameSize;
    int maxFrameSize;

    float scale;
    float minScale;

    boolean useOutputSize;
    int outputWidth;
    int outputHeight;

    Uri sourceUri;
    Uri outputUri;
    Bitmap.CompressFormat compressFormat;
    int quality;
    boolean exifRotation;

    int outputMaxWidth;
    int outputMaxHeight;

    int viewWidth;
    int viewHeight;

    boolean debug;

    int paddingLeft;
    int paddingTop;
    int paddingRight;
    int paddingBottom;

    /**
     * A Parcel keeps no field names, so the write order here must match the read order in the
     * Parcel constructor field for field. Any field added here must be read at the same position
     * there. Booleans go in as ints 1 or 0, and enums go in through serialization.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeSerializable(cropMode);
        out.writeInt(imageWidth);
        out.writeInt(imageHeight);
        out.writeInt(rotation);
        out.writeSerializable(guideShowMode);
        out.writeSerializable(handleShowMode);
        out.writeInt(animateRotation ? 1 : 0);
        out.writeInt(fixAspectRatio ? 1 : 0);
        out.writeInt(aspectRatioX);
        out.writeInt(aspectRatioY);
        out.writeFloat(frameLeft);
        out.writeFloat(frameTop);
        out.writeFloat(frameRight);
        out.writeFloat(frameBottom);
        out.writeFloat(touchRadius);
        out.writeInt(showCircle ? 1 : 0);
        out.writeInt(minFrameSize);
        out.writeInt(maxFrameSize);
        out.writeFloat(scale);
        out.writeFloat(minScale);
        out.writeInt(useOutputSize ? 1 : 0);
        out.writeInt(outputWidth);
        out.writeInt(outputHeight);
        out.writeParcelable(sourceUri, flags);
        out.writeParcelable(outputUri, flags);
        out.writeSerializable(compressFormat);
        out.writeInt(quality);
        out.writeInt(exifRotation ? 1 : 0);
        out.writeInt(outputMaxWidth);
        out.writeInt(outputMaxHeight);
        out.writeInt(viewWidth);
        out.writeInt(viewHeight);
        out.writeInt(debug ? 1 : 0);
        out.writeInt(paddingLeft);
        out.writeInt(paddingTop);
        out.writeInt(paddingRight);
        out.writeInt(paddingBottom);
    }

    /**
     * Wraps the view's superclass state for saving. Every field keeps its Java default (0, false
     * or null) until it is set.
     */
    SavedState(Parcelable parcel) {
        super(parcel);
    }

    /**
     * The superclass state is read first, then each field in written order. An enum or URI that
     * was written as null reads back as null.
     */
    private SavedState(Parcel in) {
        super(in);

        cropMode = (CropImageView.CropMode) in.readSerializable();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        rotation = in.readInt();
        guideShowMode = (CropImageView.ShowMode) in.readSerializable();
        handleShowMode = (CropImageView.ShowMode) in.readSerializable();
        animateRotation = in.readInt() != 0;
        fixAspectRatio = in.readInt() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        frameLeft = in.readFloat();
        frameTop = in.readFloat();
        frameRight = in.readFloat();
        frameBottom = in.readFloat();
        touchRadius = in.readFloat();
        showCircle = in.readInt() != 0;
        minFrameSize = in.readInt();
        maxFrameSize = in.readInt();
        scale = in.readFloat();
        minScale = in.readFloat();
        useOutputSize = in.readInt() != 0;
        outputWidth = in.readInt();
        outputHeight = in.readInt();
        // The Uri class loader is passed so the Parcelable class can be resolved when reading.
        sourceUri = in.readParcelable(Uri.class.getClassLoader());
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        compressFormat = (Bitmap.CompressFormat) in.readSerializable();
        quality = in.readInt();
        exifRotation = in.readInt() != 0;
        outputMaxWidth = in.readInt();
        outputMaxHeight = in.readInt();
        viewWidth = in.readInt();
        viewHeight = in.readInt();
        debug = in.readInt() != 0;
        paddingLeft = in.readInt();
        paddingTop = in.readInt();
        paddingRight = in.readInt();
        paddingBottom = in.readInt();
    }

    /**
     * The platform uses this creator to rebuild saved states. newArray returns an array of nulls
     * of the requested size.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public SavedState createFromParcel(Parcel source) {
            return new SavedState(source);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
