/*
 * Starts each feature from a button. Blend, album and collage open directly, while editor and
 * mirror first open PhotoPickerActivity for a result, and onActivityResult passes the picked path
 * from AppConstants.pickedImagePath to the matching screen. Static fields here and in
 * BlendActivity carry bitmaps between screens, so the blend button clears them before each new
 * start.
 */
package com.lanvalor.blendmephotomixer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.SelectCollageActivity;
import com.lanvalor.blendmephotomixer.ui.blend.BlendActivity;
import com.lanvalor.blendmephotomixer.ui.editor.EditorActivity;
import com.lanvalor.blendmephotomixer.ui.mirror.MirrorActivity;
import com.lanvalor.blendmephotomixer.util.AppConstants;

/**
 * The launcher: one button for each feature.
 */
public class MainActivity extends AppCompatActivity {
    /** The last crop, filled by the crop screen and read by the blend screen. */
    public static Bitmap selectedBitmap;
    /**
     * Request codes tell onActivityResult whether the picker was opened for the editor or the
     * mirror.
     */
    private static final int PICK_FOR_EDITOR = 1;
    private static final int PICK_FOR_MIRROR = 2;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        // Each button opens its screen on top of this one, so Back returns here.
        findViewById(R.id.btnBlend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new Blend screen starts with no layer and no touched layer.
                selectedBitmap = null;
                BlendActivity.sourceBitmap = null;
                startActivity(new Intent(MainActivity.this, BlendActivity.class));
            }
        });
        findViewById(R.id.btnEditor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker's result only signals success; the path itself is read afterwards
                // from a static field.
                startActivityForResult(new Intent(MainActivity.this, PhotoPickerActivity.class), PICK_FOR_EDITOR);
            }
        });
        findViewById(R.id.btnMirror).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(MainActivity.this, PhotoPickerActivity.class), PICK_FOR_MIRROR);
            }
        });
        findViewById(R.id.btnMyAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
            }
        });
        findViewById(R.id.btnCollage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SelectCollageActivity.class));
            }
        });
    }

    /**
     * The photo picked for the editor or the mirror opens in that screen, its path under
     * "selectedImg".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick that doesn't end with RESULT_OK opens nothing, and the user stays here.
        if (requestCode == PICK_FOR_EDITOR && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, EditorActivity.class);
            // The path comes from AppConstants.pickedImagePath; the returned data Intent is not
            // read.
            intent.putExtra("selectedImg", AppConstants.pickedImagePath);
            startActivity(intent);
        } else if (requestCode == PICK_FOR_MIRROR && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, MirrorActivity.class);
            intent.putExtra("selectedImg", AppConstants.pickedImagePath);
            startActivity(intent);
        }
    }
}
