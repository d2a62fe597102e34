/*
 * Lets the user edit one photo and hand the result back to CollageEditingActivity. The photo is
 * loaded from that activity's static imageUri, or later from a gallery pick. The photo held in
 * currentBitmap can be rotated in 90-degree steps. The preview can be blurred with RenderScript or
 * mirrored, and ImageEffects can be applied to it, without changing currentBitmap. Done draws the
 * whole frame into a bitmap, crops it to its visible pixels, writes a JPEG and stores that file's
 * path back in CollageEditingActivity. The flags panelHidden and effectsToggle decide whether the
 * blur slider or the effects strip is open, and every other button resets both to true.
 */
package com.lanvalor.blendmephotomixer.multipip;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One onClick handles every button and thumbnail, dispatching on the view id. The listeners are
 * registered in initViews and initEffectViews.
 */
public class ImageEditActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView doneButton;
    private ImageView effectButton;
    /**
     * Holds the frame captured by the last Done press. It is null when the capture had no visible
     * pixel.
     */
    public static Bitmap savedBitmap;
    /**
     * True while the blur slider is hidden. iv_Blur flips it, and every other panel button sets it
     * back to true.
     */
    public boolean panelHidden = true;

    private ImageView previewImage;

    /**
     * The bitmap as last loaded, from the incoming path or a gallery pick. Rotations never change
     * it.
     */
    private Bitmap sourceBitmap;
    /**
     * Set to 90 on each rotate, so each press turns the already rotated bitmap by a further 90
     * degrees rather than setting an absolute angle.
     */
    private int rotationAngle = 0;

    private ImageView backButton;
    /**
     * True while the effects strip is closed. iv_effact flips it, and the other buttons reset it
     * to true.
     */
    public boolean effectsToggle = true;

    private ImageView effect1Thumb;
    private ImageView effect10Thumb;
    private ImageView effect11Thumb;
    private ImageView effect12Thumb;
    private ImageView effect13Thumb;
    private ImageView effect14Thumb;
    private ImageView effect15Thumb;
    private ImageView effect16Thumb;
    private ImageView effect17Thumb;
    private ImageView effect18Thumb;
    private ImageView effect19Thumb;
    private ImageView effect2Thumb;
    private ImageView effect20Thumb;
    private ImageView effect21Thumb;
    private ImageView effect22Thumb;
    private ImageView effect3Thumb;
    private ImageView effect4Thumb;
    private ImageView effect5Thumb;
    private ImageView effect6Thumb;
    private ImageView effect7Thumb;
    private ImageView effect8Thumb;
    private ImageView effect9Thumb;
    private ImageView originalThumb;
    private HorizontalScrollView effectScroll;
    private ImageView galleryButton;
    private FrameLayout mainFrame;
    private String savedPath;
    public Uri selectedImageUri;
    private ImageView rotateButton;
    private ImageView blurButton;
    private ImageView flipButton;
    /**
     * Tracks only the mirroring of previewImage's view through rotationY. The bitmap itself is
     * never flipped.
     */
    private boolean isUnmirrored = true;
    private SeekBar blurSeekBar;
    /**
     * Set from the slider's progress and clamped by blurBitmap to the range 0.1 to 25. It stays at
     * 2 until the slider is first moved.
     */
    private float blurRadius = 2.0F;
    /**
     * The working bitmap. Only rotation and a gallery pick replace it. Blur and effects are
     * applied to the preview view instead.
     */
    private Bitmap currentBitmap;


    /**
     * Returns a new ARGB_8888 blurred copy and leaves the input untouched. The radius is clamped
     * to what ScriptIntrinsicBlur accepts, so progress 0 becomes 0.1 and 40 becomes 25. Each call
     * builds and destroys its own RenderScript context, even though the slider calls it on every
     * progress change.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private Bitmap blurBitmap(Bitmap inputBitmap, float radius) {
        if (radius <= 0.0F) {
            radius = 0.1F;
        } else if (radius > 25.0F) {
            radius = 25.0F;
        }

        Bitmap outputBitmap = Bitmap.createBitmap(
                inputBitmap.getWidth(),
                inputBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );

        RenderScript rs = RenderScript.create(this);

        Allocation allocIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation allocOut = Allocation.createFromBitmap(rs, outputBitmap);

        // U8_4 is four 8-bit channels per pixel, which is the layout of the ARGB_8888 output
        // allocation.
        ScriptIntrinsicBlur blurScript =
                ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

        blurScript.setInput(allocIn);
        blurScript.setRadius(radius);
        blurScript.forEach(allocOut);

        allocOut.copyTo(outputBitmap);

        // Destroying the context ends the allocations and script made from it, so none of them can
        // be kept for a later call.
        rs.destroy();
        return outputBitmap;
    }


    /**
     * Writes the bitmap as a JPEG to <external
     * storage>/Image/<AppConfig.folderName>/3DCollageEdit_<timestamp>.jpeg. On success savedPath
     * holds the plain path; on any exception it is null. The timestamp only goes down to seconds,
     * so two saves in the same second use the same name and the second overwrites the first.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        Log.v("TAG", "saveImageInCache is called");

        File sdcard = Environment.getExternalStorageDirectory();
        File storage = new File(sdcard.getAbsolutePath() + "/Image/" + AppConfig.folderName);

        // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
        // below throws and the catch clears savedPath.
        storage.mkdirs();
        String fileName = "3DCollageEdit_" + new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date()) + ".jpeg";

        File filedata = new File(storage, fileName);

        String fullPath = "file://" + sdcard.getAbsolutePath()
                + "/Image/" + AppConfig.folderName + "/" + fileName;

        savedPath = sdcard.getAbsolutePath()
                + "/Image/" + AppConfig.folderName + "/" + fileName;

        Log.d("cache uri=", fullPath);

        try (OutputStream fout = new FileOutputStream(filedata)) {
            // JPEG has no alpha channel, so transparent pixels inside the cropped box are
            // flattened. If cropToContent returned null, compress throws inside this try: the
            // empty file is removed and savedPath cleared, so Done reports no saved photo.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            fout.flush();
            fout.close();

            // Asks the media scanner to index the new file so gallery apps can list it.
            sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(filedata)
            ));
        } catch (Exception e) {
            e.printStackTrace();
            filedata.delete();
            savedPath = null;
        }
    }


    private void initViews() {
        previewImage =  findViewById(R.id.iv_showimage);

        // The Uri's string form is read as a file path. This works for the plain path that Done
        // stores in imageUri, but decodeFile returns null for anything it cannot decode as a file.
        sourceBitmap = BitmapFactory.decodeFile(
                String.valueOf(CollageEditingActivity.imageUri)
        );
        currentBitmap = sourceBitmap;

        previewImage.setImageBitmap(currentBitmap);

        effectButton =  findViewById(R.id.iv_effact);
        effectButton.setOnClickListener(this);

        effectScroll =  findViewById(R.id.HL_Effact);
        backButton =  findViewById(R.id.fback);
        backButton.setOnClickListener(this);

        doneButton =  findViewById(R.id.ic_done);
        doneButton.setOnClickListener(this);

        galleryButton =  findViewById(R.id.iv_Gallary);
        galleryButton.setOnClickListener(this);

        mainFrame =  findViewById(R.id.MainFrame);

        blurButton =  findViewById(R.id.iv_Blur);
        blurButton.setOnClickListener(this);

        rotateButton =  findViewById(R.id.iv_Rotate);
        rotateButton.setOnClickListener(this);


        flipButton =  findViewById(R.id.iv_Flip);

        flipButton.setOnClickListener(this);
        blurSeekBar =  findViewById(R.id.blurseekBar);


        // Every change blurs currentBitmap from scratch, so blur never builds up and only the
        // preview shows it.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(
                    SeekBar seekBar,
                    int progress,
                    boolean fromUser
            ) {
                // The int progress is used directly as the radius, so 0 becomes 0.1 and anything
                // above 25 becomes 25 inside blurBitmap.
                blurRadius = progress;

                previewImage.setImageBitmap(
                        blurBitmap(currentBitmap, blurRadius)
                );
            }


            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }


    /**
     * Each press replaces currentBitmap with a copy turned 90 degrees, which swaps its width and
     * height (800x600 becomes 600x800). Four presses bring back the first orientation.
     */
    private void rotateImage() {
        rotationAngle = 90;

        currentBitmap = rotateBitmap(currentBitmap, rotationAngle);

        // Blur at the current radius is shown only, as the slider does, so rotations do not stack
        // blur into the working image. The radius starts at 2 before the slider is touched.
        previewImage.setImageBitmap(blurBitmap(currentBitmap, blurRadius));
    }



    /**
     * Finds all 23 thumbnails (the original plus ef1 to ef22), registers this activity as their
     * click listener, runs the matching ImageEffects call on each, then hides the strip. It relies
     * on initViews having already assigned effectScroll.
     */
    private void initEffectViews() {
        originalThumb =  findViewById(R.id.ef_original);
        originalThumb.setOnClickListener(this);

        effect1Thumb =  findViewById(R.id.ef1);
        effect1Thumb.setOnClickListener(this);

        effect2Thumb =  findViewById(R.id.ef2);
        effect2Thumb.setOnClickListener(this);

        effect3Thumb =  findViewById(R.id.ef3);
        effect3Thumb.setOnClickListener(this);

        effect4Thumb =  findViewById(R.id.ef4);
        effect4Thumb.setOnClickListener(this);

        effect5Thumb =  findViewById(R.id.ef5);
        effect5Thumb.setOnClickListener(this);

        effect6Thumb =  findViewById(R.id.ef6);
        effect6Thumb.setOnClickListener(this);

        effect7Thumb =  findViewById(R.id.ef7);
        effect7Thumb.setOnClickListener(this);

        effect8Thumb =  findViewById(R.id.ef8);
        effect8Thumb.setOnClickListener(this);

        effect9Thumb =  findViewById(R.id.ef9);
        effect9Thumb.setOnClickListener(this);

        effect10Thumb =  findViewById(R.id.ef10);
        effect10Thumb.setOnClickListener(this);

        effect11Thumb =  findViewById(R.id.ef11);
        effect11Thumb.setOnClickListener(this);

        effect12Thumb =  findViewById(R.id.ef12);
        effect12Thumb.setOnClickListener(this);

        effect13Thumb =  findViewById(R.id.ef13);
        effect13Thumb.setOnClickListener(this);

        effect14Thumb =  findViewById(R.id.ef14);
        effect14Thumb.setOnClickListener(this);

        effect15Thumb =  findViewById(R.id.ef15);
        effect15Thumb.setOnClickListener(this);

        effect16Thumb =  findViewById(R.id.ef16);
        effect16Thumb.setOnClickListener(this);

        effect17Thumb =  findViewById(R.id.ef17);
        effect17Thumb.setOnClickListener(this);

        effect18Thumb =  findViewById(R.id.ef18);
        effect18Thumb.setOnClickListener(this);

        effect19Thumb =  findViewById(R.id.ef19);
        effect19Thumb.setOnClickListener(this);

        effect20Thumb =  findViewById(R.id.ef20);
        effect20Thumb.setOnClickListener(this);

        effect21Thumb =  findViewById(R.id.ef21);
        effect21Thumb.setOnClickListener(this);

        effect22Thumb =  findViewById(R.id.ef22);
        effect22Thumb.setOnClickListener(this);


        // onClick makes these same calls on previewImage, so each thumbnail previews the effect
        // its id applies.
        ImageEffects.applyOriginal(originalThumb);
        ImageEffects.applyEffect1(effect1Thumb);
        ImageEffects.applyEffect2(effect2Thumb);
        ImageEffects.applyEffect3(effect3Thumb);
        ImageEffects.applyEffect4(effect4Thumb);
        ImageEffects.applyEffect5(effect5Thumb);
        ImageEffects.applyEffect6(effect6Thumb);
        ImageEffects.applyEffect7(effect7Thumb);
        ImageEffects.applyEffect8(effect8Thumb);
        ImageEffects.applyEffect9(effect9Thumb);
        ImageEffects.applyEffect10(effect10Thumb);
        ImageEffects.applyEffect11(effect11Thumb);
        ImageEffects.applyEffect12(effect12Thumb);
        ImageEffects.applyEffect13(effect13Thumb);
        ImageEffects.applyEffect14(effect14Thumb);
        ImageEffects.applyEffect15(effect15Thumb);
        ImageEffects.applyEffect16(effect16Thumb);
        ImageEffects.applyEffect17(effect17Thumb);
        ImageEffects.applyEffect18(effect18Thumb);
        ImageEffects.applyEffect19(effect19Thumb);
        ImageEffects.applyEffect20(effect20Thumb);
        ImageEffects.applyEffect21(effect21Thumb);
        ImageEffects.applyEffect22(effect22Thumb);

        effectScroll.setVisibility(View.GONE);
    }

    /**
     * The capture must come first, because the save writes savedBitmap. When cropToContent returns
     * null, the save fails and savedPath ends up null.
     */
    private void saveResult() {
        savedBitmap = captureFrame();
        saveBitmapToGallery(savedBitmap);
    }




    /**
     * Draws mainFrame and everything it currently shows, such as the blurred preview, into a
     * bitmap of the frame's own size, then trims the transparent border. The frame must already be
     * laid out: a zero width or height makes createBitmap throw.
     */
    private Bitmap captureFrame() {
        Bitmap captureBitmap = Bitmap.
                createBitmap(
                        mainFrame.getWidth(),
                        mainFrame.getHeight(),
                        Bitmap.Config.ARGB_8888
                );

        Canvas canvas = new Canvas(captureBitmap);
        mainFrame.draw(canvas);
        return cropToContent(captureBitmap);
    }

    private void openGallery() {
        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images
                        .Media
                        .EXTERNAL_CONTENT_URI
        );

        // Request code 2 is the one onActivityResult checks before loading the picked image.
        startActivityForResult(galleryIntent, 2);
    }


    // Crops the bitmap to the bounding box of its non-transparent pixels; null if all are transparent.
    Bitmap cropToContent(Bitmap bitmap) {
        // The bounds start inverted (top = height, bottom = 0, and the same for left and right),
        // so the first visible pixel sets all four. If no pixel is visible they stay inverted, and
        // the check below returns null.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        int top = height;
        int bottom = 0;

        int left = width;
        int right = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // The shift keeps the sign of negative colours, so the mask is needed to get alpha
                // as 0 to 255.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 0xFF;

                if (alpha > 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;

                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }

        if (right < left || bottom < top) return null;

        // The bounds are inclusive, hence the +1. For example, visible pixels spanning x 10 to 89
        // and y 5 to 74 give an 80x70 crop, and a single visible pixel gives a 1x1 crop.
        return Bitmap.createBitmap(
                bitmap,
                left,
                top,
                right - left + 1,
                bottom - top + 1
        );
    }






    /**
     * The matrix result is sized to the rotated bounds, so a 90-degree turn swaps the dimensions.
     * Passing true filters the pixels when they are resampled.
     */
    public Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        return Bitmap.createBitmap(
                original,
                0,
                0,
                original.getWidth(),
                original.getHeight(),
                matrix,
                true
        );
    }




    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);



        // 2 is the request code used by openGallery. A null data makes getData throw a
        // NullPointerException, which is caught below.
        if (resultCode == RESULT_OK && requestCode == 2) {
            try {
                selectedImageUri = data.getData();

                try {
                    // If loading fails, the working image and its rotations stay as they were.
                    sourceBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImageUri);
                    currentBitmap = sourceBitmap;
                    // The new image is shown unblurred until the slider or rotate is used, and any
                    // mirroring from iv_Flip stays applied to the view.
                    previewImage.setImageBitmap(currentBitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (OutOfMemoryError err) {
                err.printStackTrace();

            } catch (ArrayIndexOutOfBoundsException err) {
                err.printStackTrace();
           } catch (ActivityNotFoundException err) {
                err.printStackTrace();
           } catch (Resources.NotFoundException err) {
                err.printStackTrace();
           } catch (NullPointerException err) {
                err.printStackTrace();
           } catch (StackOverflowError err) {
                err.printStackTrace();
            } catch (IllegalArgumentException err) {
                err.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ef1:
                ImageEffects.applyEffect1(previewImage);
                return;
            case R.id.ef10:
                ImageEffects.applyEffect10(previewImage);
                return;
            case R.id.ef11:
               ImageEffects.applyEffect11(previewImage);
                return;
            case R.id.ef12:
                ImageEffects.applyEffect12(previewImage);
                return;
            case R.id.ef13:
                ImageEffects.applyEffect13(previewImage);
                return;
            case R.id.ef14:
                ImageEffects.applyEffect14(previewImage);
                return;
            case R.id.ef15:

                ImageEffects.applyEffect15(previewImage);
                return;
            case R.id.ef16:

                ImageEffects.applyEffect16(previewImage);
                return;
            case R.id.ef17:
                ImageEffects.applyEffect17(previewImage);
                return;
            case R.id.ef18:


                ImageEffects.applyEffect18(previewImage);
                return;
            case R.id.ef19:

                ImageEffects.applyEffect19(previewImage);
                return;
            case R.id.ef_original:

                ImageEffects.applyOriginal(previewImage);
                return;
            case R.id.ef2:
                ImageEffects.applyEffect2(previewImage);
                return;
            case R.id.ef20:
                ImageEffects.applyEffect20(previewImage);
                return;
            case R.id.ef21:

                ImageEffects.applyEffect21(previewImage);
                return;
            case R.id.ef22:

                ImageEffects.applyEffect22(previewImage);
                return;
            case R.id.ef3:
                ImageEffects.applyEffect3(previewImage);
                return;
            case R.id.ef4:

                ImageEffects.applyEffect4(previewImage);
                return;
            case R.id.ef5:

                ImageEffects.applyEffect5(previewImage);
                return;
            case R.id.ef6:

                ImageEffects.applyEffect6(previewImage);
                return;
            case R.id.ef7:
                ImageEffects.applyEffect7(previewImage);
                return;
            case R.id.ef8:


                ImageEffects.applyEffect8(previewImage);
                return;
            case R.id.ef9:
                ImageEffects.applyEffect9(previewImage);
                return;
            // Finishes without setResult, so the caller gets the default RESULT_CANCELED and keeps
            // its photo.
            case R.id.fback:
                panelHidden = true;
                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.effectsToggle = true;
                finish();
                return;
            case R.id.ic_done:

                {
                    panelHidden = true;
                    this.blurSeekBar.setVisibility(View.GONE);
                    this.effectScroll.setVisibility(View.GONE);
                    this.effectsToggle = true;
                    saveResult();
                    // savedPath is null when nothing was saved: leave with no result, so the
                    // caller keeps its photo.
                    if (savedPath == null) {
                        finish();
                        return;
                    }
                    // The flag and the path are written to CollageEditingActivity's static fields
                    // before finish, so they are already set when the caller handles the result.
                    CollageEditingActivity.imageEdited = true;
                    CollageEditingActivity.imageUri = Uri.parse(savedPath);
                    // RESULT_OK tells the caller that imageUri now points to the saved file.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            case R.id.iv_Blur:
                // The slider starts hidden (panelHidden true), so a press shows it and the next
                // press hides it.
                if (this.panelHidden) {
                    try {

                        this.blurSeekBar.setVisibility(View.VISIBLE);
                        this.effectScroll.setVisibility(View.GONE);
                        this.effectsToggle = true;
                        this.panelHidden = false;
                        return;
                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                }

                // Reached when the slider was already open, which closes it.
                this.panelHidden = true;
                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.effectsToggle = true;

                return;
            // Rotation also closes both panels, so the slider is never left open over a preview it
            // no longer matches.
            case R.id.iv_Rotate:
                rotateImage();
                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.panelHidden = true;
                this.effectsToggle = true;
                return;


            case R.id.iv_effact:

                // Every thumbnail is reloaded with currentBitmap before the strip opens. The
                // thumbnails follow rotations and gallery picks, but they never show blur or
                // mirroring.
                this.originalThumb.setImageBitmap(currentBitmap);
                this.effect1Thumb.setImageBitmap(currentBitmap);
                this.effect2Thumb.setImageBitmap(currentBitmap);
                this.effect3Thumb.setImageBitmap(currentBitmap);
                this.effect4Thumb.setImageBitmap(currentBitmap);
                this.effect5Thumb.setImageBitmap(currentBitmap);
                this.effect6Thumb.setImageBitmap(currentBitmap);
                this.effect7Thumb.setImageBitmap(currentBitmap);
                this.effect8Thumb.setImageBitmap(currentBitmap);
                this.effect9Thumb.setImageBitmap(currentBitmap);
                this.effect10Thumb.setImageBitmap(currentBitmap);
                this.effect11Thumb.setImageBitmap(currentBitmap);
                this.effect12Thumb.setImageBitmap(currentBitmap);
                this.effect13Thumb.setImageBitmap(currentBitmap);
                this.effect14Thumb.setImageBitmap(currentBitmap);
                this.effect15Thumb.setImageBitmap(currentBitmap);
                this.effect16Thumb.setImageBitmap(currentBitmap);
                this.effect17Thumb.setImageBitmap(currentBitmap);
                this.effect18Thumb.setImageBitmap(currentBitmap);
                this.effect19Thumb.setImageBitmap(currentBitmap);
                this.effect20Thumb.setImageBitmap(currentBitmap);
                this.effect21Thumb.setImageBitmap(currentBitmap);
                this.effect22Thumb.setImageBitmap(currentBitmap);

                // The first press opens the strip and hides the slider. The next press closes
                // both.
                if (this.effectsToggle) {
                    this.effectsToggle = false;
                    this.panelHidden = true;
                    this.blurSeekBar.setVisibility(View.GONE);
                    this.effectScroll.setVisibility(View.VISIBLE);
                    return;
                }

                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.panelHidden = true;
                this.effectsToggle = true;
                return;


            case R.id.iv_Flip:

                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.panelHidden = true;
                this.effectsToggle = true;

                // Mirroring turns only the view, so 180 shows it mirrored and 360 looks the same
                // as 0. Later rotations act on the unmirrored bitmap while the view stays
                // mirrored.
                if (isUnmirrored) {
                    previewImage.setRotationY(180.0F);
                    isUnmirrored = false;
                } else {

                    previewImage.setRotationY(360.0F);
                    isUnmirrored = true;
                }

                return;




            case R.id.iv_Gallary:

                this.panelHidden = true;
                this.blurSeekBar.setVisibility(View.GONE);
                this.effectScroll.setVisibility(View.GONE);
                this.effectsToggle = true;

                // Runtime permission checks exist only from API 23.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    openGallery();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission, this asks for it with request code 1 and returns
                    // without opening the picker here.
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    return;
                }


                return;

        }
    }

    /**
     * initViews must run first. It loads currentBitmap and assigns effectScroll, and
     * initEffectViews then hides effectScroll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        initViews();
        initEffectViews();
    }
}
