package com.lanvalor.blendmephotomixer.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.ui.blend.BlendActivity;

/**
 * The launcher: one button for each feature.
 */
public class MainActivity extends AppCompatActivity {
    /** The last crop, filled by the crop screen and read by the blend screen. */
    public static Bitmap selectedBitmap;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btnBlend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, BlendActivity.class));
            }
        });
        findViewById(R.id.btnMyAlbum).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, MyAlbumActivity.class));
            }
        });
    }
}
