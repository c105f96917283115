/*
 * Reads the image, face array and face count that App shares, and closes at once if any is
 * missing. Otherwise it builds one tappable thumbnail per face that lies on the image. The only
 * state it writes back is App's selected index.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selfix.FaceDetectEngine.FaceDetector;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Shown when the photo has several faces: lists each detected face cut out of the photo; a tap
 * stores that face as the selected one and returns to the editor, which prepares the engine for it.
 */
public class FaceSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_select);

        Bitmap bitmap = App.getInstance().getBitmap();
        FaceDetector[] faces = App.getInstance().getFaces();
        int count = App.getInstance().getFaceCount();
        // A count of -1 (App's value before detection or after clear) or 0 leaves nothing to list.
        // The screen then closes without setting a result, which the caller receives as
        // RESULT_CANCELED.
        if (bitmap == null || faces == null || count <= 0) {
            finish();
            return;
        }

        LinearLayout container = findViewById(R.id.ll_faces);
        Rect image = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Both limits guard the loop, because setFaces stores the count it is given apart from the
        // array's length.
        for (int i = 0; i < count && i < faces.length; i++) {
            Rect bounds = new Rect(faces[i].face.bounds);
            // The bounds are copied so the stored face keeps its own. intersect clips the copy to
            // the image: for example, (-20,10,80,110) on a 100x100 image becomes (0,10,80,100). A
            // face lying wholly outside is skipped, since createBitmap needs an area inside the
            // bitmap.
            if (!bounds.intersect(image)) {
                continue;
            }
            ImageView faceView = (ImageView) getLayoutInflater().inflate(R.layout.item_face, container, false);
            faceView.setImageBitmap(Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height()));
            faceView.setContentDescription(getString(R.string.face_number, i + 1));
            // The index is captured from the face array, not from the thumbnail's place in the
            // list, so skipping a face never shifts which face a tap selects.
            final int index = i;
            faceView.setOnClickListener(v -> onFaceSelected(index));
            container.addView(faceView);
        }
    }

    /**
     * Only the index is stored; App.getFaceDetector resolves it through getFace afterwards.
     */
    void onFaceSelected(int index) {
        App.getInstance().setSelectedFace(index);
        setResult(RESULT_OK);
        finish();
    }
}
