package com.lanvalor.blendmephotomixer.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.util.AppConstants;

import java.io.File;

/**
 * Shows an image an editor has just saved, with a button that shares it.
 */
public class ShareActivity extends AppCompatActivity {
    String savedImagePath;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_share);
        savedImagePath = getIntent().getStringExtra(AppConstants.keySavedPath);
        ((ImageView) findViewById(R.id.imageView)).setImageBitmap(BitmapFactory.decodeFile(savedImagePath));
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(Intent.EXTRA_TEXT, AppConstants.SHARE_TEXT);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedImagePath)));
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
