/*
 * Lists collage layouts as tagged child views; a tap stores the tapped layout's photo count in a
 * static field and opens the multi-photo picker.
 */
package com.lanvalor.blendmephotomixer.multipip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.R;
import com.lanvalor.blendmephotomixer.multipip.multiselect.ImagePickerActivity;

/**
 * Offers the collage layouts by photo count. A tap on one sets photoCount to its count (the
 * button's tag) and opens the picker for that many photos.
 */
public class SelectCollageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The chosen layout's photo count, read by the picker and the collage screen.
     */
    public static int photoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_collage);
        ViewGroup layouts = findViewById(R.id.collage_layouts);
        for (int i = 0; i < layouts.getChildCount(); i++) {
            // Only tagged children get the listener, since onClick parses the tag as the photo
            // count; untagged children stay inert.
            if (layouts.getChildAt(i).getTag() != null) {
                layouts.getChildAt(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The tag must be a String holding a decimal integer, e.g. "4" gives photoCount 4; a
        // non-String tag throws ClassCastException and other text NumberFormatException.
        photoCount = Integer.parseInt((String) view.getTag());
        startActivity(new Intent(this, ImagePickerActivity.class));
    }
}
