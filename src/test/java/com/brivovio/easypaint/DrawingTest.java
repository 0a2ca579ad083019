/*
 * Drives the main activity under Robolectric and checks drawing from the user's side: each test
 * calls launch for a fresh activity, then acts on the real pad, buttons, seek bars and popups, and
 * checks the pad's stroke lists, button states and rendered pixels. A stroke's colour, width and
 * style are read from the newest PathData entry, so each check describes the stroke just drawn.
 * After any step that replaces the showing popup, the popup is fetched again, so later clicks
 * reach the kit or editor on screen rather than one already dismissed.
 */
package com.brivovio.easypaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Drawing, the drawing kit, custom colours, precision and the background colour,
 * run from the app's start as a person uses them.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawingTest {

    /**
     * These are the exact ARGB values that the palette's red, blue and green buttons give a
     * stroke; the tests compare pixels and stroke colours against them with full equality.
     */
    private static final int RED = 0xFFCC0000, BLUE = 0xFF0000FF, GREEN = 0xFF99CC00;

    private MainActivity activity;
    private DrawPadView pad;
    private View undo, redo, settings;

    /**
     * Must run first in every test, because it builds the activity to the resumed state and fills
     * the fields that the other helpers read; calling it again in the middle of a test gives a new
     * activity with state loaded from storage.
     */
    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pad = activity.findViewById(R.id.drawPadView1);
        undo = activity.findViewById(R.id.imageButton);
        redo = activity.findViewById(R.id.imageButton2);
        settings = activity.findViewById(R.id.imageButton3);
    }

    /**
     * Throws if the pad has no strokes, so call it only after at least one stroke has been drawn.
     */
    private PathData lastStroke() {
        return pad.getPaths().get(pad.getPaths().size() - 1);
    }

    /**
     * Returns the kit popup that the settings click opened; the kit's colour, size and style
     * controls are searched within this view, not within the activity.
     */
    private View openKit() {
        Ui.click(settings);
        return Ui.popup(activity);
    }

    @Test
    public void strokesUndoAndRedo() {
        launch();
        Ui.drag(pad, 20, 20, 120, 60);
        assertTrue(undo.isEnabled());
        Ui.drag(pad, 40, 200, 200, 250);
        assertEquals(2, pad.getPaths().size());
        PathData stroke = lastStroke();
        assertEquals(Color.BLACK, stroke.color);
        assertEquals(Paint.Style.STROKE, stroke.paintStyle);
        assertEquals(3, stroke.strokeWidth);

        // Two strokes then one undo leaves one path with both buttons enabled; a second undo
        // empties the list and disables undo, and two redos restore both paths and disable redo.
        Ui.click(undo);
        assertEquals(1, pad.getPaths().size());
        assertTrue(redo.isEnabled());
        assertTrue(undo.isEnabled());
        Ui.click(undo);
        assertFalse(undo.isEnabled());
        Ui.click(redo);
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled());
        Ui.click(redo);
        assertFalse(redo.isEnabled());
        assertEquals(2, pad.getPaths().size());

        // Drawing a new stroke after an undo must empty the redo list and disable redo, so an
        // undone stroke can't come back on top of newer work.
        Ui.click(undo);
        Ui.drag(pad, 60, 60, 90, 90);
        assertFalse(redo.isEnabled());
        assertEquals(0, pad.getPathsRedo().size());
    }

    @Test
    public void drawingKitSetsColourWidthAndStyle() {
        launch();
        View kit = openKit();
        // Picking red and then blue leaves only the blue button bordered, and the settings icon
        // takes the chosen colour as its background.
        Ui.click(kit.findViewById(R.id.button7));
        Ui.click(kit.findViewById(R.id.button13));
        assertTrue(Ui.bordered(kit.findViewById(R.id.button13)));
        assertFalse(Ui.bordered(kit.findViewById(R.id.button7)));
        assertFalse(Ui.bordered(kit.findViewById(R.id.button4)));
        assertEquals(BLUE, ((ColorDrawable) settings.getBackground()).getColor());

        View preview = kit.findViewById(R.id.sizePreview);
        // Two clicks on plus take the default width 3 to 5. At size 5 the preview leaves the pixel
        // 4 px right of centre transparent; after setProgress(19) gives size 20, the pixel 8 px
        // right of centre is black.
        int centre = preview.getWidth() / 2;
        Ui.click(kit.findViewById(R.id.button3));
        Ui.click(kit.findViewById(R.id.button3));
        assertEquals("Current size: 5", ((TextView) kit.findViewById(R.id.textView4)).getText().toString());
        assertEquals(0, Ui.draw(preview).getPixel(centre + 4, preview.getHeight() / 2));
        // Choosing fill makes the next stroke use Paint.Style.FILL with the chosen blue and width
        // 5.
        Ui.click(kit.findViewById(R.id.imageButton7));
        Ui.drag(pad, 20, 20, 200, 100);
        assertEquals(BLUE, lastStroke().color);
        assertEquals(5, lastStroke().strokeWidth);
        assertEquals(Paint.Style.FILL, lastStroke().paintStyle);

        ((SeekBar) kit.findViewById(R.id.seekBar)).setProgress(19);
        assertEquals(Color.BLACK, Ui.draw(preview).getPixel(centre + 8, preview.getHeight() / 2));
        // The eraser hides the colour grid and draws white strokes in STROKE style while keeping
        // the width of 20.
        Ui.click(kit.findViewById(R.id.imageButton8));
        assertEquals(View.INVISIBLE, kit.findViewById(R.id.constraintLayoutColors).getVisibility());
        Ui.drag(pad, 20, 200, 200, 220);
        assertEquals(Color.WHITE, lastStroke().color);
        assertEquals(Paint.Style.STROKE, lastStroke().paintStyle);
        assertEquals(20, lastStroke().strokeWidth);

        // Switching back to the pen shows the colour grid again and restores blue, so the colour
        // set before the eraser is kept for when it ends.
        Ui.click(kit.findViewById(R.id.imageButton6));
        assertEquals(View.VISIBLE, kit.findViewById(R.id.constraintLayoutColors).getVisibility());
        Ui.drag(pad, 20, 300, 200, 320);
        assertEquals(BLUE, lastStroke().color);
        assertEquals(Paint.Style.STROKE, lastStroke().paintStyle);

        ((SeekBar) kit.findViewById(R.id.seekBar)).setProgress(0);
        // With progress at 0, minus leaves the size at 1, which is the lower bound.
        Ui.click(kit.findViewById(R.id.button2));
        assertEquals("Current size: 1", ((TextView) kit.findViewById(R.id.textView4)).getText().toString());
    }

    @Test
    public void holdingPlusOrMinusRepeats() throws InterruptedException {
        launch();
        View kit = openKit();
        SeekBar width = kit.findViewById(R.id.seekBar);
        Ui.longPress(kit.findViewById(R.id.button3), 300);
        int grown = width.getProgress();
        // The width is progress plus one, so the message shows the width. Progress starts at 2, so
        // more than 5 means more than three repeats.
        assertTrue("width after holding +: " + (grown + 1), grown > 2 + 3);
        Ui.longPress(kit.findViewById(R.id.button2), 300);
        // Holding minus must then take more than three steps back from the grown value.
        assertTrue(width.getProgress() < grown - 3);
    }

    @Test
    @Config(qualifiers = "w720dp")
    public void wideDisplayGetsTheWideKit() {
        launch();
        View kit = openKit();
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) kit).getOrientation());
        Ui.click(kit.findViewById(R.id.button10));
        Ui.drag(pad, 20, 20, 200, 100);
        assertEquals(GREEN, lastStroke().color);
    }

    @Test
    public void customColourIsEditedStoredAndKept() throws InterruptedException {
        launch();
        View kit = openKit();
        Ui.click(kit.findViewById(R.id.button16));
        View editor = Ui.popup(activity);
        assertNotSame(kit, editor);
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(120);
        ((SeekBar) editor.findViewById(R.id.seekBar3)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.seekBar4)).setProgress(100);
        assertEquals(0xFF00FF00, ((ColorDrawable) editor.findViewById(R.id.textView3).getBackground()).getColor());
        // Saving stores the colour under "cc0" in the "colors" preferences, empties the slot's
        // label, borders it, and makes it the colour for the next stroke.
        Ui.click(editor.findViewById(R.id.button17));

        SharedPreferences colors = activity.getSharedPreferences("colors", 0);
        assertEquals(0xFF00FF00, colors.getInt("cc0", 0));
        kit = Ui.popup(activity);
        Button slot = kit.findViewById(R.id.button16);
        assertEquals("", slot.getText().toString());
        assertTrue(Ui.bordered(slot));
        assertFalse(Ui.bordered(kit.findViewById(R.id.button4)));
        Ui.drag(pad, 20, 20, 200, 100);
        assertEquals(0xFF00FF00, lastStroke().color);

        // Cancelling the editor of the second slot leaves its "+" label and writes no "cc1" key.
        Ui.click(kit.findViewById(R.id.button17));
        editor = Ui.popup(activity);
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(240);
        Ui.click(editor.findViewById(R.id.button18));
        kit = Ui.popup(activity);
        assertEquals("+", ((Button) kit.findViewById(R.id.button17)).getText().toString());
        assertFalse(colors.contains("cc1"));

        // A long press on a filled slot opens the editor loaded with that slot's hue, and
        // textView4 shows the stored colour.
        Ui.longPress(kit.findViewById(R.id.button16), 0);
        editor = Ui.popup(activity);
        assertEquals(120, ((SeekBar) editor.findViewById(R.id.seekBar2)).getProgress());
        assertEquals(0xFF00FF00, ((ColorDrawable) editor.findViewById(R.id.textView4).getBackground()).getColor());

        // A fresh activity reads the slot back from the preferences, so it is drawn with the saved
        // green and no label.
        launch();
        kit = openKit();
        slot = kit.findViewById(R.id.button16);
        assertEquals("", slot.getText().toString());
        assertEquals(0xFF00FF00, Ui.draw(slot).getPixel(slot.getWidth() / 2, slot.getHeight() / 2));
    }

    @Test
    public void precisionPointerDrawsAtItsTip() {
        launch();
        // The stroke ends at (200, 150), where the precision tip starts; the circle sits 150 px
        // left of and 150 px below it, at (50, 300).
        Ui.drag(pad, 100, 100, 200, 150);
        Ui.click(activity.findViewById(R.id.imageButton4));
        View pointerSettings = activity.findViewById(R.id.imageButton5);
        assertEquals(View.VISIBLE, pointerSettings.getVisibility());
        // The tip sits where the last touch ended, the circle 150 px left of and below it.
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(50, 300));

        // A tap on the circle that does not move it still leaves the next stroke at the tip.
        Ui.touch(pad, MotionEvent.ACTION_DOWN, 50, 300);
        Ui.touch(pad, MotionEvent.ACTION_UP, 50, 300);
        // With a finger-down at (20, 400), the stroke starts at the tip (200, 150) and follows the
        // finger's 40 by 30 px move, so its bounds begin at the tip, not the finger.
        Ui.drag(pad, 20, 400, 60, 430);
        assertEquals(2, pad.getPaths().size());
        RectF bounds = new RectF();
        lastStroke().path.computeBounds(bounds, true);
        assertEquals(200, bounds.left, 0.5);
        assertEquals(150, bounds.top, 0.5);

        // The tip moves to the stroke's end (240, 180); dragging the circle moves it to (280, 200),
        // and turning the circle keeps it there.
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(90, 330));
        // Dragging the circle by (40, 20) from (90, 330) moves the tip by the same amount, to
        // (280, 200), and adds no stroke.
        Ui.drag(pad, 90, 330, 130, 350);
        assertEquals(2, pad.getPaths().size());
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(130, 350));
        // The rotate icon sits at the circle's x, 130, on the tip's row, 200; a tap there turns
        // the circle from below-left to above-left of the tip, to (130, 50).
        Ui.touch(pad, MotionEvent.ACTION_DOWN, 130, 200);
        Ui.touch(pad, MotionEvent.ACTION_UP, 130, 200);
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(130, 50));

        // A touch away from the circle draws from the tip, not from the finger.
        Ui.drag(pad, 20, 400, 60, 430);
        assertEquals(3, pad.getPaths().size());
        lastStroke().path.computeBounds(bounds, true);
        assertEquals(280, bounds.left, 0.5);
        assertEquals(200, bounds.top, 0.5);
        // The stroke from the tip follows the finger's (40, 30) move, so its end point, and the
        // new tip, is (320, 230).
        assertEquals(320, lastStroke().point.x);
        assertEquals(230, lastStroke().point.y);

        Ui.click(pointerSettings);
        View popup = Ui.popup(activity);
        ((SeekBar) popup.findViewById(R.id.seekBar2)).setProgress(0);
        ((SeekBar) popup.findViewById(R.id.seekBar3)).setProgress(9);
        Ui.click(popup.findViewById(R.id.button7));
        Ui.click(popup.findViewById(R.id.checkBox));
        // Now the circle is 100 px off the tip (320, 230), red, on a 10 px line.
        assertEquals(RED, Ui.draw(pad).getPixel(220, 330));
        assertEquals(RED, Ui.draw(pad).getPixel(272, 278));
        // While a finger is down away from the circle, the circle must still be drawn in the new
        // colour.
        Ui.touch(pad, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(RED, Ui.draw(pad).getPixel(220, 330));
        Ui.touch(pad, MotionEvent.ACTION_UP, 10, 10);

        // Turning precision off hides the pointer settings button and clears the pad's precision
        // flag.
        Ui.click(activity.findViewById(R.id.imageButton4));
        assertEquals(View.INVISIBLE, pointerSettings.getVisibility());
        assertFalse(pad.getPrecision());
    }

    @Test
    public void backgroundColourIsChosenFromThePicker() {
        launch();
        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        View picker = Ui.popup(activity);
        // OK without a tap keeps the white that the picker shows.
        Ui.click(picker.findViewById(R.id.button22));
        assertEquals(Color.WHITE, Ui.draw(pad).getPixel(5, 5));
        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        picker = Ui.popup(activity);
        Ui.click(picker.findViewById(R.id.button10));
        Ui.click(picker.findViewById(R.id.button22));
        assertNull(Ui.popup(activity));
        assertEquals(GREEN, Ui.draw(pad).getPixel(5, 5));

        // Once the eraser is on, a new background colour becomes the eraser's stroke colour, here
        // 0xFFBBDEFB.
        Ui.click(openKit().findViewById(R.id.imageButton8));
        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        picker = Ui.popup(activity);
        Ui.click(picker.findViewById(R.id.button12));
        Ui.click(picker.findViewById(R.id.button22));
        Ui.drag(pad, 20, 20, 200, 100);
        assertEquals(0xFFBBDEFB, lastStroke().color);

        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        picker = Ui.popup(activity);
        // Cancelling the picker after a choice leaves the earlier background in place.
        Ui.click(picker.findViewById(R.id.button4));
        Ui.click(picker.findViewById(R.id.button23));
        assertEquals(0xFFBBDEFB, Ui.draw(pad).getPixel(5, 5));

        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        // Saving a colour from the picker's custom slot returns to the picker, with the slot
        // filled and its label empty; hue 0 at full saturation and value gives pure red.
        Ui.click(Ui.popup(activity).findViewById(R.id.button21));
        View editor = Ui.popup(activity);
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(0);
        ((SeekBar) editor.findViewById(R.id.seekBar3)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.seekBar4)).setProgress(100);
        Ui.click(editor.findViewById(R.id.button17));
        picker = Ui.popup(activity);
        assertNotNull(picker.findViewById(R.id.button22));
        assertEquals("", ((Button) picker.findViewById(R.id.button21)).getText().toString());
        Ui.click(picker.findViewById(R.id.button22));
        assertEquals(0xFFFF0000, Ui.draw(pad).getPixel(5, 5));
    }

    @Test
    public void padCountsUndoAndRedoSteps() {
        launch();
        assertEquals(0, pad.undo());
        assertEquals(0, pad.redo());
        Ui.drag(pad, 20, 20, 60, 60);
        Ui.drag(pad, 80, 80, 120, 120);
        assertEquals(1, pad.undo());
        assertEquals(0, pad.undo());
        assertEquals(0, pad.undo());
        assertEquals(1, pad.redo());
        assertEquals(0, pad.redo());
        assertEquals(2, pad.getPaths().size());
    }

    @Test
    public void padMadeInCodeDraws() {
        launch();
        DrawPadView made = new DrawPadView(activity);
        made.layout(0, 0, 100, 100);
        Ui.drag(made, 10, 50, 90, 50);
        assertEquals(Color.BLACK, Ui.draw(made).getPixel(50, 50));
    }

    @Test
    public void rotateIconTurnsTheCircleThroughTheQuadrants() {
        launch();
        // The stroke ends at (160, 180), so the circle starts 150 px left of and below the tip, at
        // (10, 330).
        Ui.drag(pad, 100, 100, 160, 180);
        Ui.click(activity.findViewById(R.id.imageButton4));
        // The centres turn through the offsets (-150, 150), (-150, -150), (150, -150) and (150,
        // 150), then come back to the first after four turns.
        int[][] centres = {{10, 330}, {10, 30}, {310, 30}, {310, 330}, {10, 330}};
        for (int i = 0; i < centres.length; i++) {
            assertEquals("turn " + i, Color.BLACK, Ui.draw(pad).getPixel(centres[i][0], centres[i][1]));
            // The rotate icon sits at the circle's x on the tip's row.
            Ui.drag(pad, centres[i][0], 180, centres[i][0], 180);
        }
        // Taps on the rotate icon add no strokes, so only the first stroke is left.
        assertEquals(1, pad.getPaths().size());
    }

    @Test
    public void eraserTakesTheBackgroundAndGivesTheColourBack() {
        launch();
        pad.setColor(RED);
        pad.setBackgroundColor(BLUE);
        // Setting the eraser twice must not save the background as the pen colour, or FILL would
        // come back blue instead of red.
        pad.setStyle(DrawPadView.ERASER);
        pad.setStyle(DrawPadView.ERASER);
        Ui.drag(pad, 20, 20, 60, 60);
        assertEquals(BLUE, lastStroke().color);
        pad.setStyle(DrawPadView.FILL);
        Ui.drag(pad, 20, 20, 60, 60);
        assertEquals(RED, lastStroke().color);
        assertEquals(Paint.Style.FILL, lastStroke().paintStyle);
    }
}
