/*
 * Runs the app's single drawing screen. It wires toolbar buttons, menu items and popup windows to
 * the DrawPadView held in hbView, and keeps the chosen width, style, drawing color, background and
 * six custom colors in fields that the popups read each time they are rebuilt. Each popup (drawing
 * kit, custom color editor, precision pointer settings, background color) is built fresh by its
 * own method, stored in popupwindow_obj and dismissed through that field, so the field has to hold
 * whichever popup is on screen. On large screens the palette sits on the main layout instead of
 * inside the drawing kit; it is wired in initView and refreshed after custom-color edits and
 * restores. Undo and redo are switched on by one-shot touch listeners, saving and loading pass
 * through storage-permission checks, and drawing state is written to the instance bundle and
 * re-applied after the next layout pass.
 */
package com.brivovio.easypaint;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The palettes built here share one index rule: positions 0 to 11 of every 18-button list hold the
 * presets in the order black, white, gray, red, orange, yellow, green, brown, lightBlue, blue,
 * pink, purple, and positions 12 to 17 hold the custom slots cc[0] to cc[5]. initColorsBackgrounds
 * depends on this order when it picks which button to outline, so adding or reordering buttons
 * means changing its switch as well.
 */
public class MainActivity extends AppCompatActivity {

    //Declare here the views
    private ImageButton undoBtn;
    /**
     * Redo and undo are enabled or disabled together with their on or off icon, so the icon shows
     * whether the button currently responds.
     */
    private ImageButton redoBtn;
    private ImageButton settingsBtn;
    private ImageButton precisionBtn;
    /**
     * Shown only while precision mode is on; the precision toggle and reset() switch its
     * visibility alongside the precision flag.
     */
    private ImageButton precisionSettingsBtn;
    /**
     * The drawing surface; every setting chosen in the popups is pushed into it through setters,
     * and its path lists are read back for the instance bundle.
     */
    private DrawPadView hbView;
    /**
     * Both point into the most recent drawing-kit popup, because showSettings looks them up again
     * each time it builds a new one.
     */
    private TextView showWidth;
    private SeekBar sizeSb;
    private AdView mAdView;
    /**
     * Holds the last dialog created by the menu or the save flow; each new dialog replaces it.
     */
    private AlertDialog dialog;
    /**
     * The anchor the drawing kit was dropped from, kept so customColor can reopen the kit under
     * the same button once the editor closes.
     */
    private View viewDropdown;

    /**
     * A second inflation of the main layout, separate from the content view, passed as the parent
     * when the background popup is shown from the menu, newDrawing or the custom editor.
     */
    private View mainView;

    //Declare the identifiers (here to be accessed from elsewhere)
    private int ccId;
    /**
     * Index 0 to 5 of the custom slot last picked in the background popup, kept apart from ccId so
     * choosing a background does not move the drawing-color outline.
     */
    private int ccIdBkgCol;

    //Other variables and their values
    private int paintWidth = 3;
    /**
     * Copies of the style codes DrawPadView defines, compared against paintStyle here and passed
     * back through hbView.setStyle.
     */
    private final int STROKE = DrawPadView.STROKE;
    private final int FILL = DrawPadView.FILL;
    private final int ERASER = DrawPadView.ERASER;
    private int paintStyle = STROKE;
    /**
     * Color of the precision pointer; only the twelve preset buttons in showPrecisionSettings ever
     * assign it.
     */
    private int pointerColor = Color.BLACK;
    /**
     * These colors are final and set from constant expressions, which makes them compile-time
     * constants; initColorsBackgrounds uses them as switch case labels, so they must stay final
     * and hold distinct values or that switch no longer compiles.
     */
    private final int black = Color.BLACK;
    private final int white = Color.WHITE;
    private final int gray = 0xFFBDBDBD;
    private final int red = 0xFFCC0000;
    private final int orange = 0xFFFF8800;
    private final int yellow = 0xFFFFEA00;
    private final int green = 0xFF99CC00;
    private final int brown = 0xFF6D4C41;
    private final int lightBlue = 0xFFBBDEFB;
    private final int blue = 0xFF0000FF;
    private final int pink = 0xFFF06292;
    private final int purple = 0xFFAA00FF;
    /**
     * The drawing color, kept while the style changes so the stroke and fill buttons can hand it
     * back to hbView after the eraser.
     */
    private int currentColor = black;
    /**
     * Remembered so the checkbox in a newly built pointer-settings popup starts from the last
     * choice.
     */
    private boolean pointerKeepVisible;
    /**
     * Seek-bar positions for pointer length and size, kept in fields so a reopened pointer popup
     * shows the values last set.
     */
    private int pointerLengthProgress = 50;
    private int pointerSizeProgress = 0;
    /**
     * Mirrors whether hbView is in precision mode; the precision button flips both together.
     */
    private boolean precision;
    /**
     * Each path that applies a background sets one of these two flags to true and the other to
     * false; onSaveInstanceState uses them to decide whether a color or an image Uri goes into the
     * bundle.
     */
    private boolean hasBackgroundColor;
    private boolean hasBackgroundBitmap;
    /**
     * The background color picked but not yet confirmed; the background popup's OK button copies
     * it into backgroundColor.
     */
    private int probBackgroundColor = white;
    /**
     * The applied background color; while the eraser style is active it is also the drawing color,
     * and loading an image resets it to white.
     */
    private int backgroundColor = white;
    /**
     * Six custom colors stored under keys cc0 to cc5; 0 marks an empty slot. Colors saved by the
     * editor come from Color.HSVToColor, which always returns full alpha, so a saved color is
     * never 0.
     */
    private int[] cc = new int[6];
    /**
     * Besides the custom colors, this preferences file also stores the hasPermission flag used by
     * save() and load().
     */
    private SharedPreferences file; //Initialized in initView()
    /**
     * True only while a save was started from the new-drawing dialog; a successful save then calls
     * newDrawing(). The menu's plain save sets it back to false.
     */
    private Boolean createNewDr = false;
    /**
     * The popup on screen; the buttons inside each popup dismiss it through this field, so every
     * popup must be stored here before it is shown.
     */
    private PopupWindow popupwindow_obj;
    /**
     * Time in milliseconds of the last back press that did not close the app, or 0 before the
     * first one.
     */
    private long backTime = 0;
    /**
     * Created once so that the closing back press can cancel the same toast that the first press
     * showed.
     */
    private Toast toast;

    //Image uri (here to be accessed from elsewhere)
    private Uri imageUri = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view has to be set before any findViewById call below, including those in
        // initView().
        super.setContentView(R.layout.activity_main);

        //Get the mainView layout which is going to be used by a popupwindow when showed
        mainView = getLayoutInflater().inflate(R.layout.activity_main, null);

        //Define the options menu differently in tablets
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // The masked screenLayout value is the size class (small 1, normal 2, large 3, xlarge
            // 4); anything below large takes the phone toolbar, large and xlarge take toolbar2.
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Clearing the title and hiding the up arrow leaves the toolbar to hold the app's own
            // buttons and the options menu.
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar2);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        //Initialize ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // The banner is looked up after the ads SDK is initialized and is given a default request
        // with no extra targeting.
        mAdView = findViewById(R.id.adView);
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // initView runs last so the toolbar and layout are ready when it looks up its views.
        initView();
    }


    //Here you initialize buttons and drawPadView which are not included in showSettings, and in some code for tablet layout
    private void initView() {
        // hbView is looked up first because the undo, redo, precision and touch listeners below
        // all refer to it.
        hbView = findViewById(R.id.drawPadView1);

        undoBtn = findViewById(R.id.imageButton);
        // Undo starts disabled; the first-touch listener set further down enables it once
        // something is drawn.
        undoBtn.setEnabled(false);
        undoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // undo() returns how many paths remain to undo; when it reaches 0 the button turns
                // off until a new stroke.
                int pathsLeft = hbView.undo();
                if (pathsLeft == 0) {
                    undoBtn.setImageResource(R.drawable.ic_undo_off);
                    undoBtn.setEnabled(false);
                }
                // One-shot listener: the next touch outside precision mode starts a new stroke, so
                // undo comes back and redo is switched off, then the listener removes itself. In
                // precision mode it stays registered and waits. Returning false lets hbView still
                // handle the event itself.
                hbView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!hbView.getPrecision()) {
                            if (!undoBtn.isEnabled()) {
                                undoBtn.setImageResource(R.drawable.ic_undo);
                                undoBtn.setEnabled(true);
                            }
                            // A new stroke after an undo is treated as the end of the redo chain,
                            // so the redo button goes off here.
                            redoBtn.setEnabled(false);
                            redoBtn.setImageResource(R.drawable.ic_redo_off);
                            hbView.setOnTouchListener(null);
                        }
                        return false;
                    }
                });

                // After any undo there is at least one path to redo, so redo is switched on if it
                // was off.
                if (!redoBtn.isEnabled()) {
                    redoBtn.setImageResource(R.drawable.ic_redo);
                    redoBtn.setEnabled(true);
                }
            }
        });

        redoBtn = findViewById(R.id.imageButton2);
        redoBtn.setEnabled(false);
        redoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // redo() returns how many paths remain to redo; 0 means the redo chain is used up.
                int pathsLeft = hbView.redo();
                if (pathsLeft == 0) {
                    redoBtn.setImageResource(R.drawable.ic_redo_off);
                    redoBtn.setEnabled(false);
                }
                // A redo always leaves something to undo, so undo is turned back on if the last
                // undo had disabled it.
                if (!undoBtn.isEnabled()) {
                    undoBtn.setEnabled(true);
                    undoBtn.setImageResource(R.drawable.ic_undo);
                }
            }
        });

        settingsBtn = findViewById(R.id.imageButton3); //Shows the drawing kit as a drop down; when the eraser style is chosen, showSettings() clears its color filter and sets a background resource on it
        // At start the button shows the default black drawing color, so its icon is tinted white
        // to stay visible.
        settingsBtn.setBackgroundColor(Color.BLACK);
        settingsBtn.setColorFilter(Color.WHITE);
        settingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be stored before showSettings() is called, because customColor later
                // reopens the kit from this view.
                viewDropdown = v; //Keep a reference of the view that the popupwindow is attached (for the customColor() method)
                popupwindow_obj = showSettings();
                // The drop-down is shifted 200 px left and down by 18 px on phones, 67 px on large
                // screens in portrait and 20 px on large screens in landscape.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    popupwindow_obj.showAsDropDown(v, -200, 18);
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        popupwindow_obj.showAsDropDown(v, -200, 67);
                    } else {
                        popupwindow_obj.showAsDropDown(v, -200, 20);
                    }
                }
            }
        });

        // Toggles hbView's precision mode and keeps the precision flag, the icon and the
        // visibility of the pointer-settings button in step.
        precisionBtn = findViewById(R.id.imageButton4);
        precisionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (precision) {
                    hbView.precisionOff();
                    precisionBtn.setImageResource(R.drawable.ic_precision_off);
                    precisionSettingsBtn.setVisibility(View.INVISIBLE);
                    precision = false;
                } else {
                    hbView.precision();
                    precisionBtn.setImageResource(R.drawable.ic_precision);
                    precisionSettingsBtn.setVisibility(View.VISIBLE);
                    precision = true;
                }
            }
        });
        precisionSettingsBtn = findViewById(R.id.imageButton5);
        // The pointer-settings button stays hidden until precision mode is turned on.
        precisionSettingsBtn.setVisibility(View.INVISIBLE);
        precisionSettingsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupwindow_obj = showPrecisionSettings();
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    popupwindow_obj.showAsDropDown(v, -200, 18);
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        popupwindow_obj.showAsDropDown(v, -200, 67);
                    } else {
                        popupwindow_obj.showAsDropDown(v, -200, 20);
                    }
                }
            }
        });

        // First-touch listener: the first touch outside precision mode enables undo, then the
        // listener removes itself so later touches skip this work. Returning false leaves the
        // event to hbView.
        hbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hbView.getPrecision()) {
                    undoBtn.setImageResource(R.drawable.ic_undo);
                    undoBtn.setEnabled(true);
                    hbView.setOnTouchListener(null);
                }
                return false;
            }
        });

        //Retrieve the custom colors, define the shareperences
        file = getSharedPreferences("colors", Activity.MODE_PRIVATE);
        // Reads cc0 to cc5; a key that was never saved returns 0, which the palettes treat as an
        // empty slot.
        for (int i = 0; i < 6; i++) {
            cc[i] = file.getInt("cc" + String.valueOf(i), 0);
        }

        // Toast shown by the first back press; it is kept in a field so onBackPressed can cancel
        // it.
        toast = Toast.makeText(getApplicationContext(), R.string.press_again, Toast.LENGTH_SHORT);

        //If is tablet, then some settings must be here
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Large screens carry the palette on the main layout, so its 18 buttons are wired here
            // instead of in the drawing-kit popup.
            final Button c1 = findViewById(R.id.button4);
            final Button c2 = findViewById(R.id.button5);
            final Button c3 = findViewById(R.id.button6);
            final Button c4 = findViewById(R.id.button7);
            final Button c5 = findViewById(R.id.button8);
            final Button c6 = findViewById(R.id.button9);
            final Button c7 = findViewById(R.id.button10);
            final Button c8 = findViewById(R.id.button11);
            final Button c9 = findViewById(R.id.button12);
            final Button c10 = findViewById(R.id.button13);
            final Button c11 = findViewById(R.id.button14);
            final Button c12 = findViewById(R.id.button15);
            final Button c13 = findViewById(R.id.button16);
            final Button c14 = findViewById(R.id.button17);
            final Button c15 = findViewById(R.id.button18);
            final Button c16 = findViewById(R.id.button19);
            final Button c17 = findViewById(R.id.button20);
            final Button c18 = findViewById(R.id.button21);

            // The list order has to match the palette index rule, since initColorsBackgrounds
            // picks buttons by position.
            final ArrayList<Button> buttons = new ArrayList<Button>();
            buttons.add(c1);
            buttons.add(c2);
            buttons.add(c3);
            buttons.add(c4);
            buttons.add(c5);
            buttons.add(c6);
            buttons.add(c7);
            buttons.add(c8);
            buttons.add(c9);
            buttons.add(c10);
            buttons.add(c11);
            buttons.add(c12);
            buttons.add(c13);
            buttons.add(c14);
            buttons.add(c15);
            buttons.add(c16);
            buttons.add(c17);
            buttons.add(c18);

            // Outlines the button for the current drawing color; at first start the color is
            // black, so index 0 gets the outline.
            initColorsBackgrounds("largeScreens", buttons, currentColor);

            c1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clearing all 18 outlines first, with color 0 (transparent) at width 5, keeps
                    // exactly one button outlined. The cast needs every palette button's
                    // background to be a GradientDrawable, or it throws ClassCastException.
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c1.getBackground()).setStroke(5, 0xFF424242);

                    // Black sits at index 0, matching the black case of initColorsBackgrounds, so
                    // a later refresh outlines this same button.
                    currentColor = black;
                    hbView.setColor(currentColor);
                    settingsBtn.setBackgroundColor(currentColor);
                    // Dark colors get a white icon tint on settingsBtn; the light presets clear
                    // the filter instead.
                    settingsBtn.setColorFilter(Color.WHITE);
                }
            });

            c2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c2.getBackground()).setStroke(5, 0xFF424242);

                    // White is index 1; clearing the filter leaves the untinted icon to show
                    // against the light background.
                    currentColor = white;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c3.getBackground()).setStroke(5, 0xFF424242);

                    // Gray, index 2, counts as light, so the icon tint is cleared.
                    currentColor = gray;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c4.getBackground()).setStroke(5, 0xFF424242);

                    // Red, index 3, is one of the four dark presets (with black, brown and purple)
                    // that get a white icon tint.
                    currentColor = red;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    settingsBtn.setColorFilter(Color.WHITE);
                    hbView.setColor(currentColor);
                }
            });

            c5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c5.getBackground()).setStroke(5, 0xFF424242);

                    // Orange, index 4.
                    currentColor = orange;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c6.getBackground()).setStroke(5, 0xFF424242);

                    // Yellow, index 5.
                    currentColor = yellow;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c7.getBackground()).setStroke(5, 0xFF424242);

                    // Green, index 6.
                    currentColor = green;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c8.getBackground()).setStroke(5, 0xFF424242);

                    // Brown, index 7, is dark, so the icon goes white.
                    currentColor = brown;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    settingsBtn.setColorFilter(Color.WHITE);
                    hbView.setColor(currentColor);
                }
            });

            c9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c9.getBackground()).setStroke(5, 0xFF424242);

                    // Light blue, index 8.
                    currentColor = lightBlue;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c10.getBackground()).setStroke(5, 0xFF424242);

                    // Blue, index 9, is treated as light here, so the icon filter is cleared
                    // rather than set to white.
                    currentColor = blue;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c11.getBackground()).setStroke(5, 0xFF424242);

                    // Pink, index 10.
                    currentColor = pink;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            });

            c12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c12.getBackground()).setStroke(5, 0xFF424242);

                    // Purple, index 11, the last preset and the last dark color that gets a white
                    // icon.
                    currentColor = purple;
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    settingsBtn.setColorFilter(Color.WHITE);
                    hbView.setColor(currentColor);
                }
            });

            // Shows or hides the row of six custom slots on the main screen; their listeners are
            // attached only when the row is shown.
            final ToggleButton customColorsBtn = findViewById(R.id.toggleButton2);
            customColorsBtn.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The row is looked up on each toggle; it is not kept in a field.
                    TableRow customColors = findViewById(R.id.customColors);

                    if (isChecked) {

                        // A slot with a stored color loses its text, so only empty slots still
                        // read "+" and open the editor when clicked.
                        for (int i = 0; i < 6; i++) {
                            if (cc[i] != 0) {
                                buttons.get(i + 12).setText("");
                            }
                        }

                        // Slot backgrounds are filled from cc each time the row is shown, so edits
                        // made since the last toggle appear.
                        customColors.setVisibility(View.VISIBLE);

                        ((GradientDrawable) c13.getBackground()).setColor(cc[0]);
                        // The six slot listeners below differ only in the index they write to ccId
                        // (0 to 5) and the button they outline.
                        c13.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // ccId is set before the branch so both the editor and the plain
                                // selection refer to slot 0.
                                ccId = 0;

                                // "+" marks an empty slot, so the click opens the editor instead
                                // of selecting a color that does not exist.
                                if (c13.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    // A filled slot acts like a preset: clear all outlines,
                                    // outline this one and apply cc[0] as the drawing color.
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c13.getBackground()).setStroke(5, 0xFF424242);

                                    // ccId now names this slot, so initColorsBackgrounds outlines
                                    // button 12 after a refresh because the color matches no
                                    // preset.
                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        // A long press opens the editor even on a filled slot, which is how a
                        // stored custom color gets changed.
                        c13.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 0;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                // Returning true consumes the long press, so the slot's click
                                // listener does not open a second editor when the finger is lifted.
                                return true;
                            }
                        });

                        ((GradientDrawable) c14.getBackground()).setColor(cc[1]);
                        c14.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Slot 1, button index 13.
                                ccId = 1;

                                if (c14.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c14.getBackground()).setStroke(5, 0xFF424242);

                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        // Long press on slot 1 opens the editor with its stored color.
                        c14.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 1;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                return true;
                            }
                        });

                        ((GradientDrawable) c15.getBackground()).setColor(cc[2]);
                        c15.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Slot 2, button index 14.
                                ccId = 2;

                                if (c15.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c15.getBackground()).setStroke(5, 0xFF424242);

                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        c15.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 2;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                return true;
                            }
                        });

                        ((GradientDrawable) c16.getBackground()).setColor(cc[3]);
                        c16.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Slot 3, button index 15.
                                ccId = 3;

                                if (c16.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c16.getBackground()).setStroke(5, 0xFF424242);

                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        c16.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 3;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                return true;
                            }
                        });

                        ((GradientDrawable) c17.getBackground()).setColor(cc[4]);
                        c17.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Slot 4, button index 16.
                                ccId = 4;

                                if (c17.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c17.getBackground()).setStroke(5, 0xFF424242);

                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        c17.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 4;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                return true;
                            }
                        });

                        ((GradientDrawable) c18.getBackground()).setColor(cc[5]);
                        c18.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Slot 5, button index 17, the last custom slot.
                                ccId = 5;

                                if (c18.getText().equals("+")) {
                                    popupwindow_obj = customColor("largeScreens", ccId);
                                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                                } else {
                                    for (int i = 0; i < 18; i++) {
                                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                                    }

                                    ((GradientDrawable) c18.getBackground()).setStroke(5, 0xFF424242);

                                    currentColor = cc[ccId];
                                    settingsBtn.setBackgroundColor(currentColor);
                                    settingsBtn.clearColorFilter();
                                    hbView.setColor(currentColor);
                                }
                            }
                        });
                        c18.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {

                                ccId = 5;

                                popupwindow_obj = customColor("largeScreens", ccId);
                                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                                return true;
                            }
                        });
                    } else {
                        // INVISIBLE rather than GONE keeps the row's space in the layout, so
                        // nothing around it moves.
                        customColors.setVisibility(View.INVISIBLE);
                    }
                }
            });


        }
    }

    protected void onSaveInstanceState(Bundle outState) {
        // super stores the view hierarchy's own state first; the entries below use keys that the
        // restore code reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("paintWidth", paintWidth);
        outState.putInt("paintStyle", paintStyle);
        outState.putInt("color", currentColor);
        // putParcelableArrayList needs these lists to hold Parcelable elements, so PathData has to
        // stay Parcelable for strokes and redo history to survive recreation.
        ArrayList<PathData> paths = hbView.getPaths();
        ArrayList<PathData> pathsRedo = hbView.getPathsRedo();
        outState.putParcelableArrayList("paths", paths);
        outState.putParcelableArrayList("pathsRedo", pathsRedo);
        // Saved so the restored palette outlines the same custom slot when the drawing color is
        // custom.
        outState.putInt("ccId", ccId);
        outState.putBoolean("hasBackgroundColor", hasBackgroundColor);
        outState.putBoolean("hasBackgroundBitmap", hasBackgroundBitmap);
        // The background color is written only under its flag, and the restore reads it under the
        // same flag, so the key is never read when it was not written.
        if (hasBackgroundColor) {
            outState.putInt("backgroundColor", backgroundColor);
        }
        // Only the Uri goes into the bundle, not the bitmap; the restore opens it again through
        // the content resolver.
        if (hasBackgroundBitmap) {
            outState.putParcelable("imageUri", imageUri);
        }
    }

    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        //Apply the saved state once hbView has been laid out, then remove the listener
        ViewTreeObserver viewTreeObserver = hbView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //Restore the values of preferences and other variables
                paintWidth = savedInstanceState.getInt("paintWidth");
                // Each value is pushed into hbView right after it is read, so the view and the
                // fields agree before any button state is rebuilt.
                hbView.setPaintWidth(paintWidth);
                paintStyle = savedInstanceState.getInt("paintStyle");
                hbView.setStyle(paintStyle);
                currentColor = savedInstanceState.getInt("color");
                hbView.setColor(currentColor);
                // These reads return null when a key is missing; setPaths and setPathsRedo get
                // that value unchanged, while the checks below guard the button updates.
                ArrayList<PathData> paths = savedInstanceState.getParcelableArrayList("paths");
                ArrayList<PathData> pathsRedo = savedInstanceState.getParcelableArrayList("pathsRedo");
                hbView.setPaths(paths);
                hbView.setPathsRedo(pathsRedo);
                // A non-empty path list means undo is possible, so the button comes back on even
                // though the one-shot first-touch listener may still be installed.
                if (paths != null && paths.size() != 0) {
                    undoBtn.setEnabled(true);
                    undoBtn.setImageResource(R.drawable.ic_undo);
                }
                if (pathsRedo != null && pathsRedo.size() != 0) {
                    redoBtn.setEnabled(true);
                    redoBtn.setImageResource(R.drawable.ic_redo);
                }
                // With the eraser the button's background becomes transparent instead of showing
                // the drawing color.
                if (paintStyle != ERASER) {
                    settingsBtn.setBackgroundColor(currentColor);
                } else {
                    settingsBtn.setBackgroundColor(Color.TRANSPARENT);
                }
                // The style icon on settingsBtn is chosen from the restored style, matching what
                // the drawing-kit buttons set.
                if (paintStyle == STROKE) {
                    settingsBtn.setImageResource(R.drawable.ic_stroke);
                } else if (paintStyle == FILL) {
                    settingsBtn.setImageResource(R.drawable.ic_fill);
                } else if (paintStyle == ERASER) {
                    settingsBtn.setImageResource(R.drawable.ic_eraser);
                }
                ccId = savedInstanceState.getInt("ccId");

                // On large screens the main-screen palette is rebuilt so its outline follows the
                // restored drawing color and ccId.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    final Button c1 = findViewById(R.id.button4);
                    final Button c2 = findViewById(R.id.button5);
                    final Button c3 = findViewById(R.id.button6);
                    final Button c4 = findViewById(R.id.button7);
                    final Button c5 = findViewById(R.id.button8);
                    final Button c6 = findViewById(R.id.button9);
                    final Button c7 = findViewById(R.id.button10);
                    final Button c8 = findViewById(R.id.button11);
                    final Button c9 = findViewById(R.id.button12);
                    final Button c10 = findViewById(R.id.button13);
                    final Button c11 = findViewById(R.id.button14);
                    final Button c12 = findViewById(R.id.button15);
                    final Button c13 = findViewById(R.id.button16);
                    final Button c14 = findViewById(R.id.button17);
                    final Button c15 = findViewById(R.id.button18);
                    final Button c16 = findViewById(R.id.button19);
                    final Button c17 = findViewById(R.id.button20);
                    final Button c18 = findViewById(R.id.button21);

                    final ArrayList<Button> buttons = new ArrayList<Button>();
                    buttons.add(c1);
                    buttons.add(c2);
                    buttons.add(c3);
                    buttons.add(c4);
                    buttons.add(c5);
                    buttons.add(c6);
                    buttons.add(c7);
                    buttons.add(c8);
                    buttons.add(c9);
                    buttons.add(c10);
                    buttons.add(c11);
                    buttons.add(c12);
                    buttons.add(c13);
                    buttons.add(c14);
                    buttons.add(c15);
                    buttons.add(c16);
                    buttons.add(c17);
                    buttons.add(c18);

                    initColorsBackgrounds("largeScreens", buttons, currentColor);
                }

                // Same dark-color rule as the palette buttons: black, red, brown and purple get a
                // white icon, anything else or the eraser gets black.
                if (paintStyle != ERASER && (currentColor == black || currentColor == red || currentColor == brown || currentColor == purple)) {
                    settingsBtn.setColorFilter(Color.WHITE);
                } else {
                    settingsBtn.setColorFilter(Color.BLACK);
                }
                hasBackgroundColor = savedInstanceState.getBoolean("hasBackgroundColor");
                hasBackgroundBitmap = savedInstanceState.getBoolean("hasBackgroundBitmap");
                // probBackgroundColor is synced so a reopened background popup starts from the
                // applied color, not a stale pending one.
                if (hasBackgroundColor) {
                    backgroundColor = savedInstanceState.getInt("backgroundColor");
                    probBackgroundColor = backgroundColor;
                    hbView.setBackgroundColor(backgroundColor);
                }
                // This has to come after the background color is restored above, otherwise the
                // eraser would paint in the default white.
                if (paintStyle == ERASER) {
                    hbView.setColor(backgroundColor);
                }
                // Only an image Uri is restored here; a read failure prints the stack trace and
                // leaves the drawing without its background image.
                if (hasBackgroundBitmap) {
                    imageUri = savedInstanceState.getParcelable("imageUri");
                    try {
                        if (imageUri != null) {
                            Bitmap backgroundBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            hbView.load(backgroundBitmap);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // The listener removes itself so the state is applied once;
                // removeOnGlobalLayoutListener is available from API 16, hence the version check.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        hbView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every branch below ends with a return of true, including ids with no case, so the event
        // never passes on to the superclass.
        int id = item.getItemId();

        switch (id) {
            case R.id.new_dr:
                // Three choices: save first (and start fresh after a successful save), discard and
                // start fresh, or cancel with no change.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.save_qm)
                        .setMessage(R.string.save_new)
                        .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag tells the save flow to call newDrawing() once the file
                                // is written; a failed or cancelled save leaves the drawing as it
                                // is.
                                createNewDr = true;
                                save();
                            }
                        })
                        .setNegativeButton(R.string.dont_save, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Skips saving and goes straight to reset and the background
                                // picker.
                                newDrawing();
                            }
                        })
                        .setNeutralButton(R.string.cancel, null)
                        .create();
                dialog.show();
                break;
            case R.id.save:
                // A plain save clears the flag so a leftover true from an earlier new-drawing
                // dialog cannot wipe the drawing afterwards.
                createNewDr = false;
                save();
                break;
            case R.id.load:
                load();
                break;
            case R.id.background_color:
                // false means no custom color was just confirmed, so the popup keeps the pending
                // color as it stands.
                popupwindow_obj = setBackgroundColor(false);
                popupwindow_obj.showAtLocation(mainView, Gravity.CENTER_HORIZONTAL, 0, -100);
                break;
            case R.id.more_apps:
                // Opens a store listing through an ACTION_VIEW intent; startActivity is not
                // wrapped in a try here.
                Intent market = new Intent();
                market.setAction(Intent.ACTION_VIEW);
                market.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                startActivity(market);
                break;
            default:
                break;
        }

        return true;
    }

    //Method for resetting all parameters as if the app was just opened

    public void reset() {
        // Clears the canvas and returns style, precision and undo/redo to their start state, but
        // keeps the drawing color and width.
        hbView.clearScreen();
        paintStyle = STROKE;
        settingsBtn.setImageResource(R.drawable.ic_stroke);
        hbView.setStyle(paintStyle);
        // The kept drawing color is re-sent because the style was just changed back to stroke.
        hbView.setColor(currentColor);
        settingsBtn.setBackgroundColor(currentColor);
        // Only the dark presets get a white icon; for other colors the current filter on
        // settingsBtn is left as it is.
        if (currentColor == black || currentColor == red || currentColor == brown || currentColor == purple) {
            settingsBtn.setColorFilter(Color.WHITE);
        }
        precisionBtn.setImageResource(R.drawable.ic_precision_off);
        precisionSettingsBtn.setVisibility(View.INVISIBLE);
        // The precision flag and its buttons go back to off.
        precision = false;
        undoBtn.setEnabled(false);
        redoBtn.setEnabled(false);
        undoBtn.setImageResource(R.drawable.ic_undo_off);
        redoBtn.setImageResource(R.drawable.ic_redo_off);
        // Reinstalls the first-touch listener so the next stroke on the cleared canvas enables
        // undo again.
        hbView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!hbView.getPrecision()) {
                    undoBtn.setImageResource(R.drawable.ic_undo);
                    undoBtn.setEnabled(true);
                    hbView.setOnTouchListener(null);
                }
                return false;
            }
        });
    }

    //Here you set the new drawing parameters for a new drawing
    //include reset() method

    public void newDrawing() {
        // The background popup opens after reset, so the new drawing starts with the background
        // chosen there.
        reset();
        popupwindow_obj = setBackgroundColor(false);
        popupwindow_obj.showAtLocation(mainView, Gravity.CENTER_HORIZONTAL, 0, -100);
    }

    //Asks for the storage permission (Android 6.0 and greater) before saving

    public void save() {

        // Runtime permissions apply from API 23 (anything above LOLLIPOP_MR1); the stored
        // hasPermission flag skips the request after the first grant.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (file.getBoolean("hasPermission", false)) {
                saveProcedure(false);
            } else {
                String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                int permsRequestCode = 100;
                // The result arrives in onRequestPermissionsResult with code 100, which goes on to
                // saveProcedure when granted.
                requestPermissions(perms, permsRequestCode);
            }
        } else {
            // Below API 23 storage access is granted at install time, so the name dialog opens at
            // once.
            saveProcedure(false);
        }
    }

    /**
     * noName is true only when the dialog reopens after an empty name, which shows the hint text.
     */
    public void saveProcedure(Boolean noName) {
        View saveView = getLayoutInflater().inflate(R.layout.save_view, null);
        final EditText fileName = saveView.findViewById(R.id.editText);
        TextView typeName = saveView.findViewById(R.id.textView);
        // The hint stays hidden on the first open.
        if (noName) {
            typeName.setVisibility(View.VISIBLE);
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.save)
                .setView(saveView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty name reopens this dialog with the hint; the dialog just clicked
                        // has already closed, as alert dialog buttons do.
                        if (fileName.getText().toString().equals("")) {
                            saveProcedure(true);
                        } else {
                            // The string result drives the branch: "0" is a failure, "1" leads to
                            // the overwrite question, and any other value is taken as the written
                            // file's path.
                            String filePath = Save.saveScreen(hbView, fileName.getText().toString(), false);
                            switch (filePath) {
                                case "0":
                                    Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
                                    break;
                                case "1":
                                    saveOverwrite(fileName);
                                    break;
                                default:
                                    // Asks the media scanner to index the new file so other apps
                                    // can find it; the completion callback does nothing.
                                    MediaScannerConnection.scanFile(MainActivity.this, new String[]{filePath}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });
                                    Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
                                    // Only after a successful save does the pending new-drawing
                                    // request go ahead.
                                    if (createNewDr) {
                                        newDrawing();
                                    }
                                    break;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        try {
            // Requests the keyboard as soon as the dialog shows; a failure here is printed and the
            // dialog opens anyway.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    public void saveOverwrite(final EditText fileName) {
        // The message puts the typed name between two string resources.
        AlertDialog dialogOverwrite = new AlertDialog.Builder(this)
                .setTitle(R.string.overwrite_qm)
                .setMessage(getString(R.string.overwrite_msg_1) + fileName.getText().toString() + getString(R.string.overwrite_msg_2))
                .setPositiveButton(R.string.overwrite, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second save is made with overwrite set to true, so the "1" result is
                        // not expected and only "0" counts as a failure.
                        String filePath = Save.saveScreen(hbView, fileName.getText().toString(), true);
                        switch (filePath) {
                            case "0":
                                Toast.makeText(getApplicationContext(), R.string.save_fail, Toast.LENGTH_LONG).show();
                                break;
                            default:
                                MediaScannerConnection.scanFile(MainActivity.this, new String[]{filePath}, null,
                                        new MediaScannerConnection.OnScanCompletedListener() {
                                            public void onScanCompleted(String path, Uri uri) {
                                            }
                                        });
                                Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_SHORT).show();
                                if (createNewDr) {
                                    newDrawing();
                                }
                                break;
                        }
                    }
                })
                .setNegativeButton(R.string.no_change, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The middle button returns to the naming dialog so a different name can
                        // be typed.
                        saveProcedure(false);
                    }
                })
                .setNeutralButton(R.string.cancel, null)
                .create();
        dialogOverwrite.show();
    }

    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {

        // grantResults follows the order of the requested array, index 0 write and index 1 read;
        // the length checks cover an interrupted request, which delivers an empty array.
        boolean writeAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        boolean readAccepted = grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED;

        switch (permsRequestCode) {
            case 100: // write/read external storage

                // Either grant is accepted; the flag is written with commit, which writes
                // synchronously, before the dialog opens.
                if (writeAccepted || readAccepted) {
                    file.edit().putBoolean("hasPermission", true).commit();
                    saveProcedure(false);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            // Code 200 comes from load(), so a grant continues to the image picker instead of the
            // save dialog.
            case 200: //write/read external storage

                if (readAccepted || writeAccepted) {
                    file.edit().putBoolean("hasPermission", true).commit();
                    loadProcedure();
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    //The load() method asks first for a permission to access storage (for Android 6.0 and greater) and then opens an image picker.

    public void load() {
        // Same API 23 check and stored flag as save(), with request code 200 so the result goes to
        // the load branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (file.getBoolean("hasPermission", false)) {
                try {
                    // Failures from starting the picker are printed and otherwise ignored.
                    loadProcedure();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
                int permsRequestCode = 200;
                requestPermissions(perms, permsRequestCode);
            }
        } else {
            // Below API 23 the picker opens directly.
            loadProcedure();
        }
    }

    public void loadProcedure() {
        // ACTION_PICK with an image MIME type lets the user pick from any app that offers images.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        try {
            // Request code 1 is not checked in onActivityResult; an exception such as no app
            // handling the intent is printed only.
            startActivityForResult(photoPickerIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //The onActivityResult is for getting and showing the result of loading an image when the user chooses an image in the picker

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any request returning RESULT_OK is treated as a picked image.
        super.onActivityResult(reqCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            try {
                // If data is null, getData throws a NullPointerException, which the catch below
                // turns into the error toast.
                imageUri = data.getData();
                Bitmap selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                // The bitmap becomes the background, so the flags switch to image and
                // backgroundColor goes back to white.
                hbView.load(selectedImage);
                backgroundColor = white;
                hasBackgroundBitmap = true;
                hasBackgroundColor = false;
                Toast.makeText(this, R.string.loaded, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.something_wrong, Toast.LENGTH_LONG).show();
            }
        }
    }

    //This method builds a PopupWindow with the settings of a drawing.

    public PopupWindow showSettings() {
        // Builds a new drawing-kit popup each call, so the size, style and palette controls start
        // from the current fields.
        PopupWindow popupWindow = new PopupWindow(this);

        //Get the display size for recognize the type of the screen
        Point size = new Point();
        // getSize gives pixels; a width of at least 720 px picks the wider drawing_kit layout,
        // otherwise drawing_kit2.
        getWindowManager().getDefaultDisplay().getSize(size);
        int sizeX = size.x;

        View drKitView;
        if (sizeX >= 720) {
            drKitView = getLayoutInflater().inflate(R.layout.drawing_kit, null);
        } else {
            drKitView = getLayoutInflater().inflate(R.layout.drawing_kit2, null);
        }

        //The elements for the color table
        final Button c1 = drKitView.findViewById(R.id.button4);
        // Both layouts have to provide all eighteen palette buttons and the controls below under
        // the same ids, since the lookups are shared.
        final Button c2 = drKitView.findViewById(R.id.button5);
        final Button c3 = drKitView.findViewById(R.id.button6);
        final Button c4 = drKitView.findViewById(R.id.button7);
        final Button c5 = drKitView.findViewById(R.id.button8);
        final Button c6 = drKitView.findViewById(R.id.button9);
        final Button c7 = drKitView.findViewById(R.id.button10);
        final Button c8 = drKitView.findViewById(R.id.button11);
        final Button c9 = drKitView.findViewById(R.id.button12);
        final Button c10 = drKitView.findViewById(R.id.button13);
        final Button c11 = drKitView.findViewById(R.id.button14);
        final Button c12 = drKitView.findViewById(R.id.button15);
        final Button c13 = drKitView.findViewById(R.id.button16);
        final Button c14 = drKitView.findViewById(R.id.button17);
        final Button c15 = drKitView.findViewById(R.id.button18);
        final Button c16 = drKitView.findViewById(R.id.button19);
        final Button c17 = drKitView.findViewById(R.id.button20);
        final Button c18 = drKitView.findViewById(R.id.button21);

        // Order follows the palette index rule used by initColorsBackgrounds.
        final ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(c1);
        buttons.add(c2);
        buttons.add(c3);
        buttons.add(c4);
        buttons.add(c5);
        buttons.add(c6);
        buttons.add(c7);
        buttons.add(c8);
        buttons.add(c9);
        buttons.add(c10);
        buttons.add(c11);
        buttons.add(c12);
        buttons.add(c13);
        buttons.add(c14);
        buttons.add(c15);
        buttons.add(c16);
        buttons.add(c17);
        buttons.add(c18);

        // Filled custom slots drop their "+" text; slot i is button i + 12, so cc[2] maps to index
        // 14.
        for (int i = 0; i < 6; i++) {
            if (cc[i] != 0) {
                buttons.get(i + 12).setText("");
            }
        }

        // Outlines the current color: a preset gets its own button, otherwise button ccId + 12.
        initColorsBackgrounds("showSettings", buttons, currentColor);

        // The preset listeners here match the large-screen ones in initView: clear outlines,
        // outline the tapped button, set currentColor, recolor settingsBtn and hbView.
        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c1.getBackground()).setStroke(5, 0xFF424242);

                // Black, index 0.
                currentColor = black;
                hbView.setColor(currentColor);
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.setColorFilter(Color.WHITE);
            }
        });

        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c2.getBackground()).setStroke(5, 0xFF424242);

                // White, index 1, with the icon filter cleared.
                currentColor = white;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c3.getBackground()).setStroke(5, 0xFF424242);

                // Gray, index 2.
                currentColor = gray;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c4.getBackground()).setStroke(5, 0xFF424242);

                // Red, index 3, one of the four dark colors given a white icon.
                currentColor = red;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                settingsBtn.setColorFilter(Color.WHITE);
                hbView.setColor(currentColor);
            }
        });

        c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c5.getBackground()).setStroke(5, 0xFF424242);

                // Orange, index 4.
                currentColor = orange;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c6.getBackground()).setStroke(5, 0xFF424242);

                // Yellow, index 5.
                currentColor = yellow;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c7.getBackground()).setStroke(5, 0xFF424242);

                // Green, index 6.
                currentColor = green;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c8.getBackground()).setStroke(5, 0xFF424242);

                // Brown, index 7, dark, white icon.
                currentColor = brown;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                settingsBtn.setColorFilter(Color.WHITE);
                hbView.setColor(currentColor);
            }
        });

        c9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c9.getBackground()).setStroke(5, 0xFF424242);

                // Light blue, index 8.
                currentColor = lightBlue;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c10.getBackground()).setStroke(5, 0xFF424242);

                // Blue, index 9, treated as light here.
                currentColor = blue;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c11.getBackground()).setStroke(5, 0xFF424242);

                // Pink, index 10.
                currentColor = pink;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                hbView.setColor(currentColor);
            }
        });

        c12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c12.getBackground()).setStroke(5, 0xFF424242);

                // Purple, index 11, dark, white icon.
                currentColor = purple;
                settingsBtn.setBackgroundColor(currentColor);
                settingsBtn.clearColorFilter();
                settingsBtn.setColorFilter(Color.WHITE);
                hbView.setColor(currentColor);
            }
        });

        ((GradientDrawable) c13.getBackground()).setColor(cc[0]);
        // Inside the kit, custom slot clicks first dismiss the kit through popupwindow_obj, then
        // show the editor in the same field; the editor's buttons rebuild the kit afterwards.
        c13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 0 is button index 12.
                ccId = 0;

                // An empty slot opens the editor; a filled one is selected like a preset.
                if (c13.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c13.getBackground()).setStroke(5, 0xFF424242);

                    // The custom color becomes the drawing color and ccId stays on this slot for
                    // later outlines.
                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        // A long press edits the slot whatever it holds, dismissing the kit first so only one
        // popup is on screen.
        c13.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 0;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        ((GradientDrawable) c14.getBackground()).setColor(cc[1]);
        c14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 1, button index 13.
                ccId = 1;

                if (c14.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c14.getBackground()).setStroke(5, 0xFF424242);

                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        c14.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 1;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        ((GradientDrawable) c15.getBackground()).setColor(cc[2]);
        c15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 2, button index 14.
                ccId = 2;

                if (c15.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c15.getBackground()).setStroke(5, 0xFF424242);

                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        c15.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 2;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        ((GradientDrawable) c16.getBackground()).setColor(cc[3]);
        c16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 3, button index 15.
                ccId = 3;

                if (c16.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c16.getBackground()).setStroke(5, 0xFF424242);

                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        c16.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 3;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        ((GradientDrawable) c17.getBackground()).setColor(cc[4]);
        c17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 4, button index 16.
                ccId = 4;

                if (c17.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c17.getBackground()).setStroke(5, 0xFF424242);

                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        c17.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 4;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        ((GradientDrawable) c18.getBackground()).setColor(cc[5]);
        c18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 5, button index 17.
                ccId = 5;

                if (c18.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("showSettings", ccId);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c18.getBackground()).setStroke(5, 0xFF424242);

                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                }
            }
        });
        c18.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccId = 5;

                popupwindow_obj = customColor("showSettings", ccId);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        // The preview takes the same width as hbView so the user sees the stroke size before
        // drawing.
        final SizePreview sizePreview = drKitView.findViewById(R.id.sizePreview);
        sizePreview.setStrokeWidth(paintWidth);
        showWidth = drKitView.findViewById(R.id.textView4);
        // The label is a prefix resource followed by the width, for example the prefix then "3" at
        // the default.
        String width = getString(R.string.current_size) + String.valueOf(paintWidth);

        showWidth.setText(width);

        sizeSb = drKitView.findViewById(R.id.seekBar);
        // Progress is width minus one, so width 3 sets progress 2.
        sizeSb.setProgress(paintWidth - 1);
        sizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The callback also runs for setProgress calls from the +/- buttons, so this is
                // the only place the width is changed.
                String width = getString(R.string.current_size) + String.valueOf(progress + 1);
                showWidth.setText(width);

                paintWidth = progress + 1;
                sizePreview.setStrokeWidth(paintWidth);
                hbView.setPaintWidth(paintWidth);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final Button decreaseSize = drKitView.findViewById(R.id.button2);
        decreaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // SeekBar clamps the value, so at progress 0 this stays 0 and no change callback
                // follows.
                sizeSb.setProgress(sizeSb.getProgress() - 1);
            }
        });
        decreaseSize.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Holding the button repeats the step every 25 ms on the timer's own thread, about
                // 40 steps per second, and the task cancels the timer once the button is no longer
                // pressed.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (decreaseSize.isPressed()) {
                            sizeSb.setProgress(sizeSb.getProgress() - 1);
                        } else {
                            timer.cancel();
                        }
                    }
                };

                // No start delay, so the first repeat happens right away on top of the long press.
                timer.schedule(timerTask, 0, 25);

                return false;
            }
        });

        final Button increaseSize = drKitView.findViewById(R.id.button3);
        increaseSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same as decrease, but upward; the seek bar's maximum caps the width.
                sizeSb.setProgress(sizeSb.getProgress() + 1);
            }
        });
        increaseSize.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Same repeat scheme as the decrease button, 25 ms per step while the button is
                // held.
                final Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (increaseSize.isPressed()) {
                            sizeSb.setProgress(sizeSb.getProgress() + 1);
                        } else {
                            timer.cancel();
                        }
                    }
                };

                timer.schedule(timerTask, 0, 25);

                return false;
            }
        });

        // The three style buttons act as a radio group: each one sets its own pressed icon and the
        // unpressed icons on the other two.
        final ImageButton strokeBtn = drKitView.findViewById(R.id.imageButton6);
        final ImageButton fillBtn = drKitView.findViewById(R.id.imageButton7);
        final ImageButton eraserBtn = drKitView.findViewById(R.id.imageButton8);
        final ConstraintLayout colorsConstraintLayout = drKitView.findViewById(R.id.constraintLayoutColors);

        strokeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stroke: the color table becomes visible again and currentColor is sent back to
                // hbView, since the eraser may have changed the view's color.
                paintStyle = STROKE;
                strokeBtn.setImageResource(R.drawable.ic_stroke);
                settingsBtn.setImageResource(R.drawable.ic_stroke);
                fillBtn.setImageResource(R.drawable.ic_fill_unpressed);
                eraserBtn.setImageResource(R.drawable.ic_eraser_unpressed);
                colorsConstraintLayout.setVisibility(View.VISIBLE);
                hbView.setStyle(paintStyle);
                // The drawing color is re-sent after the style so the stroke draws in the chosen
                // color.
                hbView.setColor(currentColor);
                settingsBtn.setBackgroundColor(currentColor);
                if (currentColor == black || currentColor == red || currentColor == brown || currentColor == purple) {
                    settingsBtn.setColorFilter(Color.WHITE);
                }
                // On large screens the palette lives on the main layout, so the kit's copy stays
                // GONE whatever style is chosen.
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    colorsConstraintLayout.setVisibility(View.GONE);
                }
            }
        });

        fillBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fill follows the same steps as stroke, only with the fill style and icon.
                paintStyle = FILL;
                fillBtn.setImageResource(R.drawable.ic_fill);
                settingsBtn.setImageResource(R.drawable.ic_fill);
                strokeBtn.setImageResource(R.drawable.ic_stroke_unpressed);
                eraserBtn.setImageResource(R.drawable.ic_eraser_unpressed);
                colorsConstraintLayout.setVisibility(View.VISIBLE);
                hbView.setStyle(paintStyle);
                hbView.setColor(currentColor);
                settingsBtn.setBackgroundColor(currentColor);
                if (currentColor == black || currentColor == red || currentColor == brown || currentColor == purple) {
                    settingsBtn.setColorFilter(Color.WHITE);
                }
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    colorsConstraintLayout.setVisibility(View.GONE);
                }
            }
        });

        eraserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Eraser: the color table is hidden, since picking a color has no use while
                // erasing, and settingsBtn swaps its color background for a drawable.
                paintStyle = ERASER;
                eraserBtn.setImageResource(R.drawable.ic_eraser);
                settingsBtn.setImageResource(R.drawable.ic_eraser);
                settingsBtn.clearColorFilter();
                settingsBtn.setBackgroundResource(R.drawable.btn_background);
                strokeBtn.setImageResource(R.drawable.ic_stroke_unpressed);
                fillBtn.setImageResource(R.drawable.ic_fill_unpressed);
                // INVISIBLE keeps the table's space so the popup does not shrink while it is open.
                colorsConstraintLayout.setVisibility(View.INVISIBLE);
                hbView.setStyle(paintStyle);
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    colorsConstraintLayout.setVisibility(View.GONE);
                }
            }
        });

        //Bring the layout at its correct initial state depending on which style is used
        if (paintStyle == STROKE) {
            // Sets the three style icons to match paintStyle when the kit opens; with the eraser
            // the color table is hidden from the start.
            strokeBtn.setImageResource(R.drawable.ic_stroke);
            fillBtn.setImageResource(R.drawable.ic_fill_unpressed);
            eraserBtn.setImageResource(R.drawable.ic_eraser_unpressed);
        } else if (paintStyle == FILL) {
            fillBtn.setImageResource(R.drawable.ic_fill);
            strokeBtn.setImageResource(R.drawable.ic_stroke_unpressed);
            eraserBtn.setImageResource(R.drawable.ic_eraser_unpressed);
        } else {
            eraserBtn.setImageResource(R.drawable.ic_eraser);
            strokeBtn.setImageResource(R.drawable.ic_stroke_unpressed);
            fillBtn.setImageResource(R.drawable.ic_fill_unpressed);
            colorsConstraintLayout.setVisibility(View.INVISIBLE);
        }

        //In case there is a large screen, the view for the colors must be gone
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            // Repeated after the style setup so that even an eraser start leaves the table GONE on
            // large screens.
            colorsConstraintLayout.setVisibility(View.GONE);
        }

        // A focusable popup takes input focus, so touches outside it and the back key close it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //Set the content view of the PopupWindow
        popupWindow.setContentView(drKitView);

        //Return the PopupWindow
        return popupWindow;
    }

    //Obtain a PopupWindow in order to pick a custom color
    public PopupWindow customColor(final String type, final int ccId) {
        // The parameter ccId hides the field of the same name, so in this method ccId always means
        // the slot being edited; callers write the field themselves first.
        PopupWindow popupWindow = new PopupWindow(this);

        //Get the custom color layout
        View customColorView = getLayoutInflater().inflate(R.layout.custom_colors, null);

        //Initialize the hsv variable with the values of the color
        final float[] hsv = new float[3]; //Hue, Saturation, Value
        // Starts from the slot's stored color; an empty slot (0) gives hue, saturation and value
        // all 0. For red 0xFFCC0000 the result is hue 0, saturation 1 and value 0.8.
        Color.colorToHSV(cc[ccId], hsv);

        //Find the SeekBars for setting the color
        final SeekBar hueSB = customColorView.findViewById(R.id.seekBar2);
        final SeekBar saturationSB = customColorView.findViewById(R.id.seekBar3);
        final SeekBar valueSB = customColorView.findViewById(R.id.seekBar4);

        //Set its gradient
        hueSB.setProgress((int) hsv[0]);
        // The hue bar's gradient does not depend on the other two values, so it is set once and
        // never replaced.
        hueSB.setProgressDrawable(getPaintGradient("hue", hsv));
        final TextView newColor = customColorView.findViewById(R.id.textView3);
        TextView prevColor = customColorView.findViewById(R.id.textView4);
        // prevColor keeps the stored color for comparison, while newColor follows the sliders.
        prevColor.setBackgroundColor(cc[ccId]);
        newColor.setBackgroundColor(cc[ccId]);

        hueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Hue progress is taken as degrees; the saturation and value bars are rebuilt
                // because their end colors depend on the hue.
                hsv[0] = progress;
                newColor.setBackgroundColor(Color.HSVToColor(hsv));
                saturationSB.setProgressDrawable(getPaintGradient("saturation", hsv));
                valueSB.setProgressDrawable(getPaintGradient("value", hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Saturation 0..1 is shown as 0..100, so 0.8 sets progress 80; the cast drops any
        // fraction.
        saturationSB.setProgress((int) (hsv[1] * 100));
        saturationSB.setProgressDrawable(getPaintGradient("saturation", hsv));
        saturationSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dividing by 100 turns progress back into 0..1, so progress 45 gives 0.45.
                hsv[1] = progress / 100.f;
                newColor.setBackgroundColor(Color.HSVToColor(hsv));
                // Only the value bar needs a new gradient, since its colors use the saturation;
                // the hue bar is fixed.
                valueSB.setProgressDrawable(getPaintGradient("value", hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Value uses the same 0..100 scale as saturation.
        valueSB.setProgress((int) (hsv[2] * 100));
        valueSB.setProgressDrawable(getPaintGradient("value", hsv));
        valueSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                hsv[2] = progress / 100.f;
                newColor.setBackgroundColor(Color.HSVToColor(hsv));
                // The saturation bar's colors use the value, so it is rebuilt; the hue bar stays
                // as it is.
                saturationSB.setProgressDrawable(getPaintGradient("saturation", hsv));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        Button okBtn = customColorView.findViewById(R.id.button17);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK stores the slider color in the slot and commits it under cc plus the slot
                // number, for example cc3 for slot 3.
                cc[ccId] = Color.HSVToColor(hsv);
                file.edit().putInt("cc" + String.valueOf(ccId), cc[ccId]).commit();

                // type says which screen opened the editor, so OK can go back to that screen with
                // the new color applied.
                if (type.equals("showSettings")) {
                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                    popupwindow_obj.dismiss();
                    // The kit is rebuilt so the edited slot shows its new color and loses its "+"
                    // text.
                    popupwindow_obj = showSettings();
                    // Reopens below the saved anchor with the phone offsets of -200 and 18.
                    popupwindow_obj.showAsDropDown(viewDropdown, -200, 18);
                } else if (type.equals("backgroundColor")) {
                    // For a background pick, the slot index is kept and the background popup
                    // reopens with true, so the new color becomes the pending background.
                    ccIdBkgCol = ccId;
                    popupwindow_obj.dismiss();
                    popupwindow_obj = setBackgroundColor(true);
                    popupwindow_obj.showAtLocation(mainView, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else if (type.equals("largeScreens")) {
                    // On large screens the new custom color is applied right away and the
                    // main-screen palette is refreshed in place.
                    currentColor = cc[ccId];
                    settingsBtn.setBackgroundColor(currentColor);
                    settingsBtn.clearColorFilter();
                    hbView.setColor(currentColor);
                    popupwindow_obj.dismiss();
                    // The main layout's palette buttons are looked up fresh, since no list of them
                    // is kept across calls.
                    final Button c1 = findViewById(R.id.button4);
                    final Button c2 = findViewById(R.id.button5);
                    final Button c3 = findViewById(R.id.button6);
                    final Button c4 = findViewById(R.id.button7);
                    final Button c5 = findViewById(R.id.button8);
                    final Button c6 = findViewById(R.id.button9);
                    final Button c7 = findViewById(R.id.button10);
                    final Button c8 = findViewById(R.id.button11);
                    final Button c9 = findViewById(R.id.button12);
                    final Button c10 = findViewById(R.id.button13);
                    final Button c11 = findViewById(R.id.button14);
                    final Button c12 = findViewById(R.id.button15);
                    final Button c13 = findViewById(R.id.button16);
                    final Button c14 = findViewById(R.id.button17);
                    final Button c15 = findViewById(R.id.button18);
                    final Button c16 = findViewById(R.id.button19);
                    final Button c17 = findViewById(R.id.button20);
                    final Button c18 = findViewById(R.id.button21);

                    final ArrayList<Button> buttons = new ArrayList<Button>();
                    buttons.add(c1);
                    buttons.add(c2);
                    buttons.add(c3);
                    buttons.add(c4);
                    buttons.add(c5);
                    buttons.add(c6);
                    buttons.add(c7);
                    buttons.add(c8);
                    buttons.add(c9);
                    buttons.add(c10);
                    buttons.add(c11);
                    buttons.add(c12);
                    buttons.add(c13);
                    buttons.add(c14);
                    buttons.add(c15);
                    buttons.add(c16);
                    buttons.add(c17);
                    buttons.add(c18);

                    // Slots that now hold a color drop their "+" text, including the one just
                    // saved.
                    for (int i = 0; i < 6; i++) {
                        if (cc[i] != 0) {
                            buttons.get(i + 12).setText("");
                        }
                    }

                    // The outline goes to the custom slot unless the color equals a preset: a
                    // value of 0 gives 0xFF000000, which is black, so button 0 is outlined
                    // instead.
                    initColorsBackgrounds("largeScreens", buttons, currentColor);
                    ((GradientDrawable) buttons.get(ccId + 12).getBackground()).setColor(cc[ccId]);
                }
            }
        });

        Button cancelBtn = customColorView.findViewById(R.id.button18);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel discards the slider color and returns to the screen that opened the
                // editor, without touching cc.
                if (type.equals("showSettings")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = showSettings();
                    popupwindow_obj.showAsDropDown(viewDropdown, -200, 18);
                } else if (type.equals("backgroundColor")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = setBackgroundColor(false);
                    popupwindow_obj.showAtLocation(mainView, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else if (type.equals("largeScreens")) {
                    popupwindow_obj.dismiss();
                }
            }
        });

        popupWindow.setFocusable(true);
        // The editor fills the screen width so the sliders have room.
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //Set the content view of the PopupWindow
        popupWindow.setContentView(customColorView);

        //Return the PopupWindow
        return popupWindow;
    }

    public PaintDrawable getPaintGradient(String type, final float[] hsv) {
        // A factory that returns no shader is the fallback when type matches none of the cases
        // below.
        ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                return null;
            }
        };
        switch (type) {
            case "hue":
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        // Seven stops, each 1/6 apart, run red, yellow, green, cyan, blue, magenta
                        // and back to red, covering hue 0 to 360 along the bar.
                        return new LinearGradient(0, height, width, height - 4.7f, new int[]{
                                0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
                                0xFF00FFFF, 0xFF0000FF,
                                0xFFFF00FF, 0xFFFF0000},
                                new float[]{0, 0.167f, 0.333f, 0.5f, 0.667f, 0.833f, 1}, Shader.TileMode.REPEAT);
                    }
                };
                break;
            case "saturation":
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        // Runs from gray (saturation 0) to full color (saturation 1) at the
                        // current hue and value; for hsv {120, 0.5, 1} that is white to pure
                        // green.
                        int colorStart = Color.HSVToColor(new float[]{hsv[0], 0, hsv[2]});
                        int colorEnd = Color.HSVToColor(new float[]{hsv[0], 1, hsv[2]});
                        return new LinearGradient(0, height, width, height - 4.7f, new int[]{colorStart, colorEnd},
                                new float[]{0, 1}, Shader.TileMode.REPEAT);
                    }
                };
                break;
            case "value":
                shaderFactory = new ShapeDrawable.ShaderFactory() {
                    @Override
                    public Shader resize(int width, int height) {
                        // Runs from black (value 0) to the brightest color (value 1) at the
                        // current hue and saturation.
                        int colorStart = Color.HSVToColor(new float[]{hsv[0], hsv[1], 0});
                        int colorEnd = Color.HSVToColor(new float[]{hsv[0], hsv[1], 1});
                        return new LinearGradient(0, height, width, height - 4.7f, new int[]{colorStart, colorEnd},
                                new float[]{0, 1}, Shader.TileMode.REPEAT);
                    }
                };
                break;
        }
        // The shader is made whenever the drawable is resized and reads hsv at that moment, which
        // is why the sliders replace the drawable after every change.
        PaintDrawable paint = new PaintDrawable();
        paint.setShape(new RectShape());
        paint.setShaderFactory(shaderFactory);

        return paint;
    }

    public PopupWindow showPrecisionSettings() {
        // Builds the pointer-settings popup fresh each time, starting from the fields that hold
        // the last pointer choices.
        PopupWindow popupWindow = new PopupWindow(this);

        View pointerSettingsView = getLayoutInflater().inflate(R.layout.pointer_settings, null);

        SeekBar lengthSb = pointerSettingsView.findViewById(R.id.seekBar2);
        // Restores the last length; each change is stored before it is passed to
        // hbView.setCircleParams.
        lengthSb.setProgress(pointerLengthProgress);
        lengthSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pointerLengthProgress = progress;
                // The field is updated so a reopened popup shows the same position.
                hbView.setCircleParams(pointerLengthProgress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // This local sizeSb hides the field of the same name, so the drawing kit's width bar is
        // not touched here.
        SeekBar sizeSb = pointerSettingsView.findViewById(R.id.seekBar3);
        sizeSb.setProgress(pointerSizeProgress);
        sizeSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pointerSizeProgress = progress;
                // Pointer size is passed as raw progress; the field keeps it for the next opening.
                hbView.setPointerSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Only twelve preset buttons here, with no custom slots, so clearing covers indices 0 to
        // 11.
        final Button c1 = pointerSettingsView.findViewById(R.id.button4);
        final Button c2 = pointerSettingsView.findViewById(R.id.button5);
        final Button c3 = pointerSettingsView.findViewById(R.id.button6);
        final Button c4 = pointerSettingsView.findViewById(R.id.button7);
        final Button c5 = pointerSettingsView.findViewById(R.id.button8);
        final Button c6 = pointerSettingsView.findViewById(R.id.button9);
        final Button c7 = pointerSettingsView.findViewById(R.id.button10);
        final Button c8 = pointerSettingsView.findViewById(R.id.button11);
        final Button c9 = pointerSettingsView.findViewById(R.id.button12);
        final Button c10 = pointerSettingsView.findViewById(R.id.button13);
        final Button c11 = pointerSettingsView.findViewById(R.id.button14);
        final Button c12 = pointerSettingsView.findViewById(R.id.button15);

        final ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(c1);
        buttons.add(c2);
        buttons.add(c3);
        buttons.add(c4);
        buttons.add(c5);
        buttons.add(c6);
        buttons.add(c7);
        buttons.add(c8);
        buttons.add(c9);
        buttons.add(c10);
        buttons.add(c11);
        buttons.add(c12);

        // pointerColor only ever holds one of the twelve presets, so for this list the outline
        // always lands on a preset case.
        initColorsBackgrounds("pointerSettings", buttons, pointerColor);

        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Twelve outlines are cleared instead of eighteen, matching this shorter list.
                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c1.getBackground()).setStroke(5, 0xFF424242);

                // Black, index 0.
                pointerColor = black;
                hbView.setPointerColor(pointerColor);
            }
        });

        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c2.getBackground()).setStroke(5, 0xFF424242);

                // White, index 1.
                pointerColor = white;
                hbView.setPointerColor(pointerColor);
            }
        });

        c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c3.getBackground()).setStroke(5, 0xFF424242);

                // Gray, index 2.
                pointerColor = gray;
                hbView.setPointerColor(pointerColor);
            }
        });

        c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c4.getBackground()).setStroke(5, 0xFF424242);

                // Red, index 3.
                pointerColor = red;
                hbView.setPointerColor(pointerColor);
            }
        });

        c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c5.getBackground()).setStroke(5, 0xFF424242);

                // Orange, index 4.
                pointerColor = orange;
                hbView.setPointerColor(pointerColor);
            }
        });

        c6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c6.getBackground()).setStroke(5, 0xFF424242);

                // Yellow, index 5.
                pointerColor = yellow;
                hbView.setPointerColor(pointerColor);
            }
        });

        c7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c7.getBackground()).setStroke(5, 0xFF424242);

                // Green, index 6.
                pointerColor = green;
                hbView.setPointerColor(pointerColor);
            }
        });

        c8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c8.getBackground()).setStroke(5, 0xFF424242);

                // Brown, index 7.
                pointerColor = brown;
                hbView.setPointerColor(pointerColor);
            }
        });

        c9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c9.getBackground()).setStroke(5, 0xFF424242);

                // Light blue, index 8.
                pointerColor = lightBlue;
                hbView.setPointerColor(pointerColor);
            }
        });

        c10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c10.getBackground()).setStroke(5, 0xFF424242);

                // Blue, index 9.
                pointerColor = blue;
                hbView.setPointerColor(pointerColor);
            }
        });

        c11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c11.getBackground()).setStroke(5, 0xFF424242);

                // Pink, index 10.
                pointerColor = pink;
                hbView.setPointerColor(pointerColor);
            }
        });

        c12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 12; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c12.getBackground()).setStroke(5, 0xFF424242);

                // Purple, index 11.
                pointerColor = purple;
                hbView.setPointerColor(pointerColor);
            }
        });

        final CheckBox pointerVisibleCb = pointerSettingsView.findViewById(R.id.checkBox);
        // The checked state is set before the listener is attached, so opening the popup does not
        // send the value to hbView again.
        pointerVisibleCb.setChecked(pointerKeepVisible);
        pointerVisibleCb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pointerKeepVisible = isChecked;
                // Setting the same checked value again does not fire the listener a second time,
                // since a compound button only reports actual changes.
                pointerVisibleCb.setChecked(pointerKeepVisible);
                hbView.setPointerVisible(pointerKeepVisible);
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //Set the content view of the PopupWindow
        popupWindow.setContentView(pointerSettingsView);

        //Return the PopupWindow
        return popupWindow;
    }

    public void initColorsBackgrounds(String type, ArrayList<Button> buttons, int color) {
        // Clears the outline on every button in the list, using the list's length for its type: 18
        // for the palettes with custom slots, 12 for the pointer palette.
        if (type.equals("showSettings") || type.equals("backgroundColor") || type.equals("largeScreens")) {
            for (int i = 0; i < 18; i++) {
                ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
            }
        } else if (type.equals("pointerSettings")) {
            for (int i = 0; i < 12; i++) {
                ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
            }
        }
        // Outlines the one button for color; the case labels are the constant color fields, so
        // each preset maps to its fixed index.
        switch (color) {
            case black:
                ((GradientDrawable) buttons.get(0).getBackground()).setStroke(5, 0xFF424242);
                break;
            case white:
                ((GradientDrawable) buttons.get(1).getBackground()).setStroke(5, 0xFF424242);
                break;
            case gray:
                ((GradientDrawable) buttons.get(2).getBackground()).setStroke(5, 0xFF424242);
                break;
            case red:
                ((GradientDrawable) buttons.get(3).getBackground()).setStroke(5, 0xFF424242);
                break;
            case orange:
                ((GradientDrawable) buttons.get(4).getBackground()).setStroke(5, 0xFF424242);
                break;
            case yellow:
                ((GradientDrawable) buttons.get(5).getBackground()).setStroke(5, 0xFF424242);
                break;
            case green:
                ((GradientDrawable) buttons.get(6).getBackground()).setStroke(5, 0xFF424242);
                break;
            case brown:
                ((GradientDrawable) buttons.get(7).getBackground()).setStroke(5, 0xFF424242);
                break;
            case lightBlue:
                ((GradientDrawable) buttons.get(8).getBackground()).setStroke(5, 0xFF424242);
                break;
            case blue:
                ((GradientDrawable) buttons.get(9).getBackground()).setStroke(5, 0xFF424242);
                break;
            case pink:
                ((GradientDrawable) buttons.get(10).getBackground()).setStroke(5, 0xFF424242);
                break;
            case purple:
                ((GradientDrawable) buttons.get(11).getBackground()).setStroke(5, 0xFF424242);
                break;
            // No preset matched, so the color is taken to be custom: ccId + 12 for drawing
            // palettes, ccIdBkgCol + 12 for the background palette, for example slot 2 outlines
            // index 14.
            default:
                if (type.equals("showSettings") || type.equals("pointerSettings") || type.equals("largeScreens")) {
                    ((GradientDrawable) buttons.get(ccId + 12).getBackground()).setStroke(5, 0xFF424242);
                } else if (type.equals("backgroundColor")) {
                    ((GradientDrawable) buttons.get(ccIdBkgCol + 12).getBackground()).setStroke(5, 0xFF424242);
                }
                break;
        }
    }

    public PopupWindow setBackgroundColor(Boolean fromCustomColorOk) {
        // Builds the background popup; nothing is applied until its OK button is pressed.
        final PopupWindow popupWindow = new PopupWindow(this);

        View backgroundColorView = getLayoutInflater().inflate(R.layout.background_color, null);

        //The elements for the color table
        final Button c1 = backgroundColorView.findViewById(R.id.button4);
        final Button c2 = backgroundColorView.findViewById(R.id.button5);
        final Button c3 = backgroundColorView.findViewById(R.id.button6);
        final Button c4 = backgroundColorView.findViewById(R.id.button7);
        final Button c5 = backgroundColorView.findViewById(R.id.button8);
        final Button c6 = backgroundColorView.findViewById(R.id.button9);
        final Button c7 = backgroundColorView.findViewById(R.id.button10);
        final Button c8 = backgroundColorView.findViewById(R.id.button11);
        final Button c9 = backgroundColorView.findViewById(R.id.button12);
        final Button c10 = backgroundColorView.findViewById(R.id.button13);
        final Button c11 = backgroundColorView.findViewById(R.id.button14);
        final Button c12 = backgroundColorView.findViewById(R.id.button15);
        final Button c13 = backgroundColorView.findViewById(R.id.button16);
        final Button c14 = backgroundColorView.findViewById(R.id.button17);
        final Button c15 = backgroundColorView.findViewById(R.id.button18);
        final Button c16 = backgroundColorView.findViewById(R.id.button19);
        final Button c17 = backgroundColorView.findViewById(R.id.button20);
        final Button c18 = backgroundColorView.findViewById(R.id.button21);

        final ArrayList<Button> buttons = new ArrayList<Button>();
        buttons.add(c1);
        buttons.add(c2);
        buttons.add(c3);
        buttons.add(c4);
        buttons.add(c5);
        buttons.add(c6);
        buttons.add(c7);
        buttons.add(c8);
        buttons.add(c9);
        buttons.add(c10);
        buttons.add(c11);
        buttons.add(c12);
        buttons.add(c13);
        buttons.add(c14);
        buttons.add(c15);
        buttons.add(c16);
        buttons.add(c17);
        buttons.add(c18);

        // The outline marks the applied background, not the pending one.
        initColorsBackgrounds("backgroundColor", buttons, backgroundColor);

        // After the custom editor's OK, the freshly saved slot becomes the pending background.
        if (fromCustomColorOk) {
            probBackgroundColor = cc[ccIdBkgCol];
        }

        // Filled custom slots drop their "+" text, as in the other palettes.
        for (int i = 0; i < 6; i++) {
            if (cc[i] != 0) {
                buttons.get(i + 12).setText("");
            }
        }

        c1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c1.getBackground()).setStroke(5, 0xFF424242);

                // Preset taps here only set the pending color; hbView is changed when OK is
                // pressed.
                probBackgroundColor = black;
            }
        });

        c2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c2.getBackground()).setStroke(5, 0xFF424242);

                // White, index 1.
                probBackgroundColor = white;
            }
        });

        c3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c3.getBackground()).setStroke(5, 0xFF424242);

                // Gray, index 2.
                probBackgroundColor = gray;
            }
        });

        c4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c4.getBackground()).setStroke(5, 0xFF424242);

                // Red, index 3.
                probBackgroundColor = red;
            }
        });

        c5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c5.getBackground()).setStroke(5, 0xFF424242);

                // Orange, index 4.
                probBackgroundColor = orange;
            }
        });

        c6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c6.getBackground()).setStroke(5, 0xFF424242);

                // Yellow, index 5.
                probBackgroundColor = yellow;
            }
        });

        c7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c7.getBackground()).setStroke(5, 0xFF424242);

                // Green, index 6.
                probBackgroundColor = green;
            }
        });

        c8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c8.getBackground()).setStroke(5, 0xFF424242);

                // Brown, index 7.
                probBackgroundColor = brown;
            }
        });

        c9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c9.getBackground()).setStroke(5, 0xFF424242);

                // Light blue, index 8.
                probBackgroundColor = lightBlue;
            }
        });

        c10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c10.getBackground()).setStroke(5, 0xFF424242);

                // Blue, index 9.
                probBackgroundColor = blue;
            }
        });

        c11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c11.getBackground()).setStroke(5, 0xFF424242);

                // Pink, index 10.
                probBackgroundColor = pink;
            }
        });

        c12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                for (int i = 0; i < 18; i++) {
                    ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                }

                ((GradientDrawable) c12.getBackground()).setStroke(5, 0xFF424242);

                // Purple, index 11.
                probBackgroundColor = purple;
            }
        });

        // Paints all six slot backgrounds at once from cc, with empty slots taking color 0.
        for (int i = 0; i < 6; i++) {
            ((GradientDrawable) buttons.get(i + 12).getBackground()).setColor(cc[i]);
        }
        c13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The background palette writes ccIdBkgCol, never ccId, so the drawing-color
                // outline stays where it was.
                ccIdBkgCol = 0;

                // An empty slot opens the editor in background mode; this popup is dismissed first
                // and rebuilt when the editor closes.
                if (c13.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c13.getBackground()).setStroke(5, 0xFF424242);

                    // A filled slot only becomes the pending background.
                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c13.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 0;

                // The pending color is set to the slot's old value before editing; if the editor
                // is cancelled, that value stays pending.
                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        c14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 1, button index 13.
                ccIdBkgCol = 1;

                if (c14.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c14.getBackground()).setStroke(5, 0xFF424242);

                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c14.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 1;

                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        c15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 2, button index 14.
                ccIdBkgCol = 2;

                if (c15.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c15.getBackground()).setStroke(5, 0xFF424242);

                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c15.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 2;

                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        c16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 3, button index 15.
                ccIdBkgCol = 3;

                if (c16.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c16.getBackground()).setStroke(5, 0xFF424242);

                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c16.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 3;

                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        c17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 4, button index 16.
                ccIdBkgCol = 4;

                if (c17.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c17.getBackground()).setStroke(5, 0xFF424242);

                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c17.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 4;

                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        c18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Slot 5, button index 17.
                ccIdBkgCol = 5;

                if (c18.getText().equals("+")) {
                    popupwindow_obj.dismiss();
                    popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                    popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);
                } else {
                    for (int i = 0; i < 18; i++) {
                        ((GradientDrawable) buttons.get(i).getBackground()).setStroke(5, 0);
                    }

                    ((GradientDrawable) c18.getBackground()).setStroke(5, 0xFF424242);

                    probBackgroundColor = cc[ccIdBkgCol];
                }
            }
        });
        c18.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                popupwindow_obj.dismiss();

                ccIdBkgCol = 5;

                probBackgroundColor = cc[ccIdBkgCol];
                popupwindow_obj = customColor("backgroundColor", ccIdBkgCol);
                popupwindow_obj.showAtLocation(v, Gravity.CENTER_HORIZONTAL, 0, -100);

                return false;
            }
        });

        Button okBtn = backgroundColorView.findViewById(R.id.button22);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK applies the pending color and switches the flags to color, so a later save of
                // state records the color and not an earlier image.
                backgroundColor = probBackgroundColor;
                hbView.setBackgroundColor(backgroundColor);
                hasBackgroundColor = true;
                hasBackgroundBitmap = false;

                // While erasing, the eraser paints with the background color, so it follows the
                // new background.
                if (paintStyle == ERASER) {
                    hbView.setColor(backgroundColor);
                }

                popupwindow_obj.dismiss();
            }
        });

        Button cancelBtn = backgroundColorView.findViewById(R.id.button23);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the popup and leaves the applied background as it was.
                popupwindow_obj.dismiss();
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //Set the content view of the PopupWindow
        popupWindow.setContentView(backgroundColorView);

        //Return the PopupWindow
        return popupWindow;
    }

    @Override
    public void onBackPressed() {
        // A second press within 1000 ms closes the screen; for example presses at 0 and 600 ms
        // finish, while a second press at 1500 ms only restarts the window and shows the toast
        // again.
        if (backTime == 0) {
            toast.show();
            backTime = Calendar.getInstance().getTimeInMillis();
        } else {
            if (Calendar.getInstance().getTimeInMillis() - backTime < 1000) {
                // The toast is cancelled after finish so it does not stay on screen once the
                // activity has closed.
                this.finish();
                toast.cancel();
            } else {
                backTime = Calendar.getInstance().getTimeInMillis();
                toast.show();
            }
        }
    }
}
