package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Pair;
import android.widget.ImageView;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing.PurchaseManager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.LoadingDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.FilterHolder;

/**
 * The editor's shared state, one instance for all screens: the image being edited and its untouched
 * original, the detected faces and the chosen one, zoom, the magnifier and the last touch, and the
 * flags the screens and tools pass to each other. Fields read by waiting loops on other threads are
 * volatile.
 */
public class App {

    /** Landmark groups of a face (iBUG 68-point layout) that a tool needs. */
    public enum LandmarkType {
        LAND_EYE, LAND_EYEBROW, LAND_LIP, LAND_OUTLINE, LAND_PUPIL
    }

    /**
     * Created when the class loads, so getInstance() never returns null and every screen sees the
     * same state.
     */
    private static final App instance = new App();

    public static App getInstance() {
        return instance;
    }

    // Images. Setters keep their own copy, because callers recycle theirs right after. Old copies
    // are not recycled: screens keep showing what the getters handed them.
    private Bitmap bitmap, originalBitmap;
    public Bitmap cachedBitmap, cachedPreview;
    public Mat imageProcessor;

    // Faces
    private FaceDetector[] faces;
    /**
     * -1 until a count is set, and clear() puts it back to -1. FaceSelectActivity treats 0 or less
     * as no face to list.
     */
    private volatile int faceCount = -1;
    /**
     * -1 means no face is chosen. getFace(-1) gives null, so getFaceDetector() does too.
     */
    private volatile int selectedFace = -1;
    private volatile boolean detectionDone, ready;
    /** Rotation in degrees and horizontal flip of the image against the one the faces were found on. */
    public int rotation;
    public boolean flipped;

    // Zoom: -1 / (-1,-1) = none saved
    public float zoomScale = -1f;
    public PointF zoomPoint = new PointF(-1f, -1f);
    public Pair<Float, PointF> lastZoomDetails;

    // Screens and tools
    public volatile LoadingDialog loadingDialog;
    private int topOffset;
    public boolean firstOpen, checkingFace, pendingRefresh, tutorialSkipped;
    public boolean[] featureFlags = new boolean[7];
    public ImageView magnifierView;
    /** Last touch on the photo view, in view coordinates. */
    public final PointF viewTouchPoint = new PointF();
    public boolean previewEnabled, adsEnabled;
    private String imagePath;
    private boolean saved;

    // Billing
    public PurchaseManager purchaseManager;
    public boolean isPremium;

    // ArtBot upload: the server's id of the uploaded image, and a filter waiting for it
    private String imageId = "";
    private FilterHolder pendingFilter;
    /** 0 hides the anime filters. */
    private int animeState = 1;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = copyOf(bitmap);
    }

    public Bitmap getOriginalBitmap() {
        return originalBitmap;
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = copyOf(bitmap);
    }

    private static Bitmap copyOf(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        // copy() needs a config, and getConfig() can return null, so ARGB_8888 is used then. The
        // copy is mutable.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        return bitmap.copy(config, true);
    }

    /** Keeps copies of the first count faces; the count becomes the face count. */
    public synchronized void setFaces(FaceDetector[] faces, int count) {
        // The copy has the array's full length, not count. Null entries stay null, so getFace can
        // return null for an index inside the range.
        FaceDetector[] copy = new FaceDetector[faces == null ? 0 : faces.length];
        for (int i = 0; i < copy.length; i++) {
            if (faces[i] == null) continue;
            copy[i] = new FaceDetector();
            copy[i].copyFrom(faces[i]);
        }
        this.faces = copy;
        this.faceCount = count;
    }

    public FaceDetector[] getFaces() {
        return faces;
    }

    /**
     * An index out of range (including -1), or no faces yet, gives null instead of throwing.
     */
    public FaceDetector getFace(int i) {
        return faces != null && i >= 0 && i < faces.length ? faces[i] : null;
    }

    public synchronized void setFace(FaceDetector face, int i) {
        // Stores the given object itself, unlike setFaces, which copies. An index outside the
        // array is ignored.
        if (faces != null && i >= 0 && i < faces.length) faces[i] = face;
    }

    /** The chosen face, or null when none is chosen. */
    public FaceDetector getFaceDetector() {
        return getFace(selectedFace);
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getSelectedFace() {
        return selectedFace;
    }

    public void setSelectedFace(int selectedFace) {
        this.selectedFace = selectedFace;
    }

    public boolean isDetectionDone() {
        return detectionDone;
    }

    public void setDetectionDone(boolean detectionDone) {
        this.detectionDone = detectionDone;
    }

    /** True once the engine is set up for the chosen face. */
    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /** Whether every point of the group was placed on the chosen face (a cleared point is at 0,0). */
    public boolean hasLandmark(LandmarkType type) {
        FaceDetector face = getFaceDetector();
        if (face == null) return false;
        if (type == LandmarkType.LAND_PUPIL) {
            // Every pupil has to be placed. One at 0,0 makes the whole group count as missing.
            for (android.graphics.Point p : face.face.pupils) if (p.x == 0 && p.y == 0) return false;
            return true;
        }
        int from, to;
        // Inclusive index ranges of the 68-point layout. LAND_LIP takes the default 48..67, and
        // points 27..35 are in no group.
        switch (type) {
            case LAND_OUTLINE: from = 0; to = 16; break;
            case LAND_EYEBROW: from = 17; to = 26; break;
            case LAND_EYE: from = 36; to = 47; break;
            default: from = 48; to = 67; break;
        }
        for (int i = from; i <= to; i++) {
            PointF p = face.face.points[i];
            if (p.x == 0 && p.y == 0) return false;
        }
        return true;
    }

    /** Width of the chosen face over the width of the image; 0 without a face. */
    public float getFaceScale() {
        FaceDetector face = getFaceDetector();
        if (face == null || bitmap == null || bitmap.getWidth() == 0) return 0f;
        // Example: a face 300 px wide on a 1200 px wide image gives 0.25.
        return (float) face.face.bounds.width() / bitmap.getWidth();
    }

    /** Gap between the inner lips (points 62 and 66) of the chosen face in pixels, -1 without one. */
    public int getDistanceBetweenLips() {
        // hasLandmark returns false when no face is chosen, so getFaceDetector() below is not
        // null.
        if (!hasLandmark(LandmarkType.LAND_LIP)) return -1;
        PointF[] points = getFaceDetector().face.points;
        // Example: point 62 at (100, 200) and point 66 at (103, 204) are 5 px apart.
        return Math.round((float) Math.hypot(points[66].x - points[62].x, points[66].y - points[62].y));
    }

    public int getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public int getAnimeState() {
        return animeState;
    }

    public String getImageId() {
        return imageId;
    }

    /** Stores the uploaded image's id; a filter parked before the upload ended is applied with it. */
    public void setImageId(String imageId) {
        this.imageId = imageId;
        // The filter is read into a local and cleared before its listener runs, so a filter the
        // listener parks anew stays parked.
        FilterHolder waiting = pendingFilter;
        // An empty or null id leaves the filter waiting for the next non-empty id.
        if (waiting != null && imageId != null && !imageId.isEmpty()) {
            pendingFilter = null;
            waiting.getListener().onSelect(imageId);
        }
    }

    public void setPendingFilter(FilterHolder pendingFilter) {
        this.pendingFilter = pendingFilter;
    }

    /** Forgets the edited image and everything found on it when the editor closes. */
    public synchronized void clear() {
        // Only the image and face state is reset. Billing, the screen flags, topOffset and the
        // loading dialog keep their values.
        bitmap = null;
        originalBitmap = null;
        faces = null;
        faceCount = -1;
        selectedFace = -1;
        detectionDone = false;
        ready = false;
        rotation = 0;
        flipped = false;
        zoomScale = -1f;
        // A new PointF rather than set(), so whoever holds the old point keeps its values.
        zoomPoint = new PointF(-1f, -1f);
        lastZoomDetails = null;
        magnifierView = null;
        imageProcessor = null;
        imageId = "";
        pendingFilter = null;
    }
}
