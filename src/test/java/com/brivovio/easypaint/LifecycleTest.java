/*
 * Checks what survives leaving and recreating the activity: strokes, the redo list, the chosen
 * colour, width, style and background, and a loaded picture. Rotation is simulated with recreate,
 * and process death with a Bundle written to a Parcel and read back. It also checks the back key's
 * double-press rule with real time, and, for the large qualifier, that the palette and
 * custom-colour row move onto the main screen.
 */
package com.brivovio.easypaint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Rotation, leaving with the back key, and the tablet palette.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /**
     * These are the exact ARGB values for the palette's red and green buttons, used with full
     * equality.
     */
    private static final int RED = 0xFFCC0000, GREEN = 0xFF99CC00;

    private static PathData lastStroke(DrawPadView pad) {
        return pad.getPaths().get(pad.getPaths().size() - 1);
    }

    /**
     * Idles the main looper after recreate so that work the new activity posts has run before the
     * new pad is looked up and read.
     */
    private static DrawPadView rotate(ActivityController<MainActivity> controller) {
        controller.recreate();
        ShadowLooper.idleMainLooper();
        return controller.get().findViewById(R.id.drawPadView1);
    }

    @Test
    public void rotationKeepsTheDrawing() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        DrawPadView pad = activity.findViewById(R.id.drawPadView1);
        // Two strokes and one undo leave one path and one redo entry; red, size 10 from progress
        // 9, fill and a green background are then set, so each part of the state can be checked
        // after recreating.
        Ui.drag(pad, 20, 100, 300, 100);
        Ui.drag(pad, 20, 200, 300, 200);
        Ui.click(activity.findViewById(R.id.imageButton));
        Ui.click(activity.findViewById(R.id.imageButton3));
        View kit = Ui.popup(activity);
        Ui.click(kit.findViewById(R.id.button7));
        ((SeekBar) kit.findViewById(R.id.seekBar)).setProgress(9);
        Ui.click(kit.findViewById(R.id.imageButton7));
        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        View picker = Ui.popup(activity);
        Ui.click(picker.findViewById(R.id.button10));
        Ui.click(picker.findViewById(R.id.button22));

        pad = rotate(controller);
        activity = controller.get();
        assertEquals(1, pad.getPaths().size());
        assertEquals(1, pad.getPathsRedo().size());
        assertTrue(activity.findViewById(R.id.imageButton).isEnabled());
        assertTrue(activity.findViewById(R.id.imageButton2).isEnabled());
        Bitmap frame = Ui.draw(pad);
        // After recreating, the green background, the visible stroke and the red settings icon
        // must all come back, and redo must still restore the undone stroke at y = 200.
        assertEquals(GREEN, frame.getPixel(5, 5));
        assertEquals(Color.BLACK, frame.getPixel(150, 100));
        assertEquals(RED, ((ColorDrawable) activity.findViewById(R.id.imageButton3).getBackground()).getColor());
        Ui.click(activity.findViewById(R.id.imageButton2));
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(150, 200));

        // A stroke drawn after recreating still uses red, width 10 and FILL.
        Ui.drag(pad, 20, 300, 300, 300);
        assertEquals(RED, lastStroke(pad).color);
        assertEquals(10, lastStroke(pad).strokeWidth);
        assertEquals(Paint.Style.FILL, lastStroke(pad).paintStyle);

        // The picker must open with the current green chosen, since OK with no tap keeps it.
        Ui.menu(activity, R.id.toolbar, R.id.background_color);
        Ui.click(Ui.popup(activity).findViewById(R.id.button22));
        assertEquals(GREEN, Ui.draw(pad).getPixel(5, 5));
    }

    @Test
    public void drawingOutlivesTheProcess() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Ui.click(activity.findViewById(R.id.imageButton3));
        Ui.click(Ui.popup(activity).findViewById(R.id.imageButton7));
        DrawPadView pad = activity.findViewById(R.id.drawPadView1);
        // With fill on, the path from (20, 20) through (300, 20) to (300, 300) closes into a
        // triangle; (200, 120) lies inside it because y < x, and (120, 200) lies outside.
        Ui.touch(pad, MotionEvent.ACTION_DOWN, 20, 20);
        Ui.touch(pad, MotionEvent.ACTION_MOVE, 300, 20);
        Ui.touch(pad, MotionEvent.ACTION_MOVE, 300, 300);
        Ui.touch(pad, MotionEvent.ACTION_UP, 300, 300);
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(200, 120));

        // The system keeps the saved state as a parcel while the app's process is gone.
        Bundle state = new Bundle();
        // The saved Bundle goes through a Parcel and back, so only state that can be parcelled
        // reaches the new activity, which is built from the state alone.
        controller.saveInstanceState(state).pause().stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        state = parcel.readBundle(MainActivity.class.getClassLoader());
        activity = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        ShadowLooper.idleMainLooper();
        pad = activity.findViewById(R.id.drawPadView1);
        assertEquals(1, pad.getPaths().size());
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(200, 120));
        assertEquals(Color.WHITE, Ui.draw(pad).getPixel(120, 200));
    }

    @Test
    public void rotationKeepsALoadedPicture() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Permission for loading is granted without checking the request, then a red PNG is
        // picked, and the picture must still be drawn after recreating.
        Ui.menu(activity, R.id.toolbar, R.id.load);
        Ui.answerPermissions(activity, 200, PackageManager.PERMISSION_GRANTED);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(activity.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        DrawPadView pad = rotate(controller);
        assertEquals(Color.RED, Ui.draw(pad).getPixel(5, 5));
    }

    /**
     * Sends both halves of the back key, then idles the looper so that any finish or toast has
     * taken effect before the checks.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pressBack(activity);
        assertEquals("Press back again to leave", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Waiting 1.1 s puts the next press outside the one-second window, so it warns again
        // instead of leaving; only the third press, right after, finishes the activity.
        Thread.sleep(1100);
        pressBack(activity);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletPaletteSitsOnTheMainScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawPadView pad = activity.findViewById(R.id.drawPadView1);
        assertEquals(5, ((Toolbar) activity.findViewById(R.id.toolbar2)).getMenu().size());
        View red = activity.findViewById(R.id.button7);
        Ui.click(red);
        assertTrue(Ui.bordered(red));
        assertFalse(Ui.bordered(activity.findViewById(R.id.button4)));
        Ui.drag(pad, 20, 100, 300, 100);
        assertEquals(RED, lastStroke(pad).color);

        View customRow = activity.findViewById(R.id.customColors);
        View toggle = activity.findViewById(R.id.toggleButton2);
        // The toggle shows and hides the custom-colour row; the third click leaves the row
        // visible, so its slot can be clicked.
        Ui.click(toggle);
        assertEquals(View.VISIBLE, customRow.getVisibility());
        Ui.click(toggle);
        assertEquals(View.INVISIBLE, customRow.getVisibility());
        Ui.click(toggle);

        Button slot = activity.findViewById(R.id.button16);
        Ui.click(slot);
        View editor = Ui.popup(activity);
        ((SeekBar) editor.findViewById(R.id.seekBar2)).setProgress(200);
        ((SeekBar) editor.findViewById(R.id.seekBar3)).setProgress(100);
        ((SeekBar) editor.findViewById(R.id.seekBar4)).setProgress(100);
        Ui.click(editor.findViewById(R.id.button17));
        // Hue 200 at full saturation and value is computed with Color.HSVToColor, so the slot's
        // pixel, the stored "cc0" value and the next stroke's colour can be compared exactly.
        int custom = Color.HSVToColor(new float[]{200, 1, 1});
        assertEquals("", slot.getText().toString());
        assertEquals(custom, Ui.draw(slot).getPixel(slot.getWidth() / 2, slot.getHeight() / 2));
        assertTrue(Ui.bordered(slot));
        assertFalse(Ui.bordered(red));
        assertEquals(custom, activity.getSharedPreferences("colors", 0).getInt("cc0", 0));
        Ui.drag(pad, 20, 200, 300, 200);
        assertEquals(custom, lastStroke(pad).color);

        Ui.click(activity.findViewById(R.id.imageButton3));
        // On a large screen the kit popup hides its own colour grid, since the palette is already
        // on the main screen.
        assertEquals(View.GONE, Ui.popup(activity).findViewById(R.id.constraintLayoutColors).getVisibility());
        // The background picker borders its own white button, not the main palette's.
        Ui.menu(activity, R.id.toolbar2, R.id.background_color);
        assertTrue(Ui.bordered(Ui.popup(activity).findViewById(R.id.button5)));
        assertTrue(Ui.bordered(slot));
        assertFalse(Ui.bordered(activity.findViewById(R.id.button5)));
    }
}
