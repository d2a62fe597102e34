/*
 * Builds each page of the text panel in code from the pager position in its arguments. The chosen
 * text style is held in static fields that outlive the page and are read when a text sticker is
 * added. Every choice writes its field and applies the same look to the activity's edit box at
 * once, so the box previews what the sticker will get. The three static helpers open, close and
 * reset the soft keyboard for a given box.
 */
package com.lanvalor.blendmephotomixer.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanvalor.blendmephotomixer.AppConfig;
import com.lanvalor.blendmephotomixer.R;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;

/**
 * The text panel's pages (by pager position: 0 keyboard, 1 font style, 2 text colour and
 * background colour or texture, 3 opacity and shadow) and the keyboard helpers. Each choice is
 * kept in the static style fields the editors' addTextSticker reads, and shown on the edit box.
 */
public class KeyboardUtils extends Fragment {
    /**
     * Stays null until a font sample is tapped on page 1.
     */
    public static Typeface textTypeface;
    /**
     * Kept for the life of the process, so a panel opened later starts from the last choice.
     */
    public static int textColor = Color.BLACK;
    /** 0 when textColor applies to new text stickers. */
    public static int textColorType = 0;
    /** The text's opacity in percent. */
    public static int textOpacity = 100;
    /**
     * The None choice sets this back to false but leaves the last type and value in place.
     */
    public static boolean backgroundEnabled;
    /** 0: backgroundColorOrTexture is a colour; 1: it is a drawable resource id to tile. */
    public static int backgroundType;
    /**
     * Its meaning depends on backgroundType, so the two are always written together, through
     * setBackground.
     */
    public static int backgroundColorOrTexture;
    /** The background's opacity in percent. */
    public static int backgroundOpacity = 100;
    /**
     * The four shadow fields are all zero when there is no shadow, or 4, 3, 3 and dark grey when
     * the Shadow box is ticked. Page 3 reads shadowRadius to set the box's first state.
     */
    public static float shadowRadius;
    public static float shadowDx;
    public static float shadowDy;
    public static int shadowColor;

    /**
     * Ten colours. Each is offered once as a text colour and once as a background colour, in this
     * order from left to right.
     */
    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.rgb(255, 152, 0),
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.GRAY};
    /**
     * Drawable resource ids, stored with backgroundType 1 and placed after the colours in the
     * background row.
     */
    static final int[] TEXTURES = {R.drawable.texture1, R.drawable.texture2, R.drawable.texture3};

    private EditText textInput;

    /**
     * Focus is requested first so the soft keyboard attaches to this box. SHOW_IMPLICIT asks for
     * the keyboard without forcing it.
     */
    public static void showKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The box only supplies the window token, so it must be attached to a window; flag 0 puts no
     * condition on hiding.
     */
    public static void hideKeyboard(InputMethodManager inputMethodManager, EditText editText) {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /** Empties the edit box for a new text sticker and opens the keyboard on it. */
    public static void resetTextInput(EditText editText, Activity activity) {
        editText.setText("");
        showKeyboard((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE), editText);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        // Looked up on the activity because the edit box lives outside the pager. The host layout
        // must contain addTxtEditText before a page is built, or the page's listeners have no box
        // to write to.
        textInput = getActivity().findViewById(R.id.addTxtEditText);
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        switch (FragmentPagerItem.getPosition(getArguments())) {
            case 1:
                // Built again each time page 1 is created: four platform typefaces, then the app
                // font from assets.
                Typeface[] fonts = {Typeface.DEFAULT, Typeface.DEFAULT_BOLD, Typeface.SERIF, Typeface.MONOSPACE,
                        Typeface.createFromAsset(context.getAssets(), AppConfig.FONT_ASSET_PATH)};
                LinearLayout fontRow = addRow(page);
                // Every sample shows the same text in one scrolling row, so only the typeface
                // differs between them.
                for (final Typeface font : fonts) {
                    TextView sample = addChoice(fontRow, "Abc", Color.TRANSPARENT);
                    sample.setTypeface(font);
                    sample.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            textTypeface = font;
                            textInput.setTypeface(font);
                        }
                    });
                }
                break;
            case 2:
                LinearLayout textRow = addRow(page);
                // Rows are added in this order, so the text colours sit above the background
                // choices.
                LinearLayout backgroundRow = addRow(page);
                // None comes first in the background row. Resource 0 removes any background from
                // the box.
                addChoice(backgroundRow, "None", Color.TRANSPARENT).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backgroundEnabled = false;
                        textInput.setBackgroundResource(0);
                    }
                });
                // Each pass adds one swatch to each row, so both rows list the colours in the same
                // order.
                for (final int color : COLORS) {
                    addChoice(textRow, "", color).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            textColor = color;
                            textColorType = 0;
                            textInput.setTextColor(color);
                        }
                    });
                    addChoice(backgroundRow, "", color).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 0 marks the stored value as a colour.
                            setBackground(0, color);
                            textInput.setBackgroundColor(color);
                        }
                    });
                }
                // Added after the colours, so the background row reads: None, ten colours, then
                // three textures.
                for (final int texture : TEXTURES) {
                    TextView choice = addChoice(backgroundRow, "", Color.TRANSPARENT);
                    choice.setBackgroundResource(texture);
                    choice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Type 1 marks the stored value as a resource id.
                            setBackground(1, texture);
                            textInput.setBackgroundResource(texture);
                        }
                    });
                }
                break;
            case 3:
                addLabel(page, "Text opacity");
                // addBar sets the stored value before the listener is attached, so building the
                // page does not fire the listener.
                addBar(page, textOpacity).setOnSeekBarChangeListener(new Bar() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        textOpacity = progress;
                        // The percent becomes a 0..255 alpha: 50 gives 50 / 100 × 255 = 127.5,
                        // rounded to 128. The paint is changed directly, so invalidate is needed
                        // to redraw the box.
                        textInput.getPaint().setAlpha(Math.round(progress / 100f * 255));
                        textInput.invalidate();
                    }
                });
                addLabel(page, "Background opacity");
                addBar(page, backgroundOpacity).setOnSeekBarChangeListener(new Bar() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        backgroundOpacity = progress;
                        // After None the box may have no background, so the alpha is set only when
                        // one exists.
                        if (textInput.getBackground() != null) {
                            textInput.getBackground().setAlpha(Math.round(progress / 100f * 255));
                        }
                    }
                });
                CheckBox shadow = new CheckBox(context);
                shadow.setText("Shadow");
                shadow.setTextColor(Color.WHITE);
                // Set from the stored radius before the listener is attached, so a page rebuilt
                // later shows the earlier choice without firing the listener.
                shadow.setChecked(shadowRadius > 0);
                shadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean checked) {
                        // All four values switch together. Unchecking writes zeros, and a zero
                        // radius removes the shadow layer.
                        shadowRadius = checked ? 4 : 0;
                        shadowDx = checked ? 3 : 0;
                        shadowDy = checked ? 3 : 0;
                        shadowColor = checked ? Color.DKGRAY : 0;
                        textInput.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                    }
                });
                page.addView(shadow);
                break;
            // Position 0, the keyboard page, and any other position get an empty page.
            default:
                break;
        }
        return page;
    }

    /**
     * Any colour or texture choice turns the background on.
     */
    private static void setBackground(int type, int value) {
        backgroundEnabled = true;
        backgroundType = type;
        backgroundColorOrTexture = value;
    }

    private static LinearLayout addRow(LinearLayout page) {
        HorizontalScrollView scroll = new HorizontalScrollView(page.getContext());
        LinearLayout row = new LinearLayout(page.getContext());
        scroll.addView(row);
        page.addView(scroll);
        return row;
    }

    private static TextView addChoice(LinearLayout row, String text, int color) {
        // Converts 48 density-independent pixels to pixels: at density 2.0 this is 96 px. The
        // margins below are raw pixels.
        int size = Math.round(48 * row.getResources().getDisplayMetrics().density);
        TextView choice = new TextView(row.getContext());
        choice.setText(text);
        choice.setTextColor(Color.WHITE);
        choice.setGravity(Gravity.CENTER);
        choice.setBackgroundColor(color);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(4, 4, 4, 4);
        row.addView(choice, params);
        return choice;
    }

    private static void addLabel(LinearLayout page, String text) {
        TextView label = new TextView(page.getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        page.addView(label);
    }

    /**
     * The range 0..100 matches the percent fields the bars write.
     */
    private static SeekBar addBar(LinearLayout page, int progress) {
        SeekBar bar = new SeekBar(page.getContext());
        bar.setMax(100);
        bar.setProgress(progress);
        page.addView(bar);
        return bar;
    }

    /**
     * Empty bodies let each bar listener override only onProgressChanged.
     */
    private abstract static class Bar implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
