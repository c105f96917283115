/*
 * Builds the start screen from resources: one thumbnail per entry of the demoImages array, plus
 * gallery, settings and premium buttons. A demo tap and a picked photo both lead to MainActivity.
 * USED_DEMO_PIC there says whether DEMO_PIC_RES or URI_PIC_PATH carries the picture. Before
 * opening the picker, the screen checks the read permission for the running Android version and
 * asks for it when missing. The permission answer then opens the picker. Both click paths go
 * through StartActivityClickListener into handleClick.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zhihu.matisse.Matisse;

import java.util.List;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.Meri_Add_Wali_Class;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.picker.MatisseLauncher;

/**
 * Start screen: opens the editor with a demo picture or with a photo picked from the device, and
 * leads to the settings and premium screens.
 */
public class StartActivity extends BaseActivity {

    Meri_Add_Wali_Class meraAD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        meraAD = new Meri_Add_Wali_Class(this);

        LinearLayout demoContainer = findViewById(R.id.ll_demo_images);
        TypedArray demoImages = getResources().obtainTypedArray(R.array.demoImages);
        for (int i = 0; i < demoImages.length(); i++) {
            // An entry without a resource falls back to noimage. The resource id is also stored as
            // the view's tag, which handleClick reads back to tell MainActivity which picture to
            // open.
            int resId = demoImages.getResourceId(i, R.drawable.noimage);
            ImageView thumb = (ImageView) getLayoutInflater().inflate(R.layout.item_demo_image, demoContainer, false);
            thumb.setImageResource(resId);
            thumb.setTag(resId);
            thumb.setOnClickListener(new StartActivityClickListener(this, thumb));
            demoContainer.addView(thumb);
        }
        // A TypedArray must be recycled once read; the ids were already copied into the views.
        demoImages.recycle();

        ImageView gallery = findViewById(R.id.iv_gallery);
        gallery.setOnClickListener(new StartActivityClickListener(this, gallery));

        findViewById(R.id.iv_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.iv_premium).setOnClickListener(v -> startActivityForResult(new Intent(this, PremiumActivity.class), 5));

        // A caller sets USER_SAVED_IMAGE to have this screen confirm a save with a short toast.
        if (getIntent().getBooleanExtra("USER_SAVED_IMAGE", false)) {
            Toast.makeText(this, R.string.image_saved, Toast.LENGTH_SHORT).show();
        }
    }

    /** A tap on the gallery button picks a photo; a tap on a demo picture opens it in the editor. */
    void handleClick(ImageView imageView, View view) {
        // The gallery button is recognised by its id. Any other view routed here is taken as a
        // demo thumbnail, and its tag must hold an Integer drawable id for the cast to succeed.
        if (view.getId() == R.id.iv_gallery) {
            pickPhoto();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("USED_DEMO_PIC", true);
            intent.putExtra("DEMO_PIC_RES", (int) imageView.getTag());
            startActivity(intent);
        }
    }

    private String readPermission() {
        // From API 33 photos are read under READ_MEDIA_IMAGES, and before it under
        // READ_EXTERNAL_STORAGE. Both the check and the request call this method, so they always
        // name the same permission.
        return Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.READ_EXTERNAL_STORAGE";
    }

    private void pickPhoto() {
        if (ContextCompat.checkSelfPermission(this, readPermission()) != PackageManager.PERMISSION_GRANTED) {
            // The picker is not opened here; it opens from onRequestPermissionsResult when the
            // answer under 4401 is a grant.
            ActivityCompat.requestPermissions(this, new String[]{readPermission()}, 4401);
        } else {
            MatisseLauncher.openPicker(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 4401) {
            // Exactly one permission was requested, so one granted entry is required. An empty
            // result, as from an interrupted request, counts as a refusal and shows the toast.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                MatisseLauncher.openPicker(this);
            } else {
                Toast.makeText(this, R.string.permission_photos, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999 && resultCode == RESULT_OK) { // the camera answers with no data
            // Only the first path opens the editor, even if several come back; a null or empty
            // list opens nothing.
            List<String> paths = Matisse.obtainPathResult(data);
            if (paths != null && !paths.isEmpty()) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("USED_DEMO_PIC", false);
                intent.putExtra("URI_PIC_PATH", paths.get(0));
                startActivity(intent);
            }
        }
    }
}
