package com.lanvalor.blendmephotomixer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.util.AppConstants;
import com.lanvalor.blendmephotomixer.util.BitmapLoader;

/**
 * Picks one photo through the system gallery. Returns RESULT_OK with the photo's Uri as the
 * result data and its file path in AppConstants.pickedImagePath; a cancelled pick returns
 * RESULT_CANCELED.
 */
public class PhotoPickerActivity extends AppCompatActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            AppConstants.pickedImagePath = BitmapLoader.getPath(data.getData(), this);
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
