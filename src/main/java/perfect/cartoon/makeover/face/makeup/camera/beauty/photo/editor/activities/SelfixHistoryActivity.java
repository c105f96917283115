/*
 * Opens a screen that only inflates its history layout; no data or clicks are wired up in this
 * class.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class SelfixHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfix_history);
    }

}
