/*
 * Runs the options-menu actions against a live activity: save, new drawing, load and more apps.
 * The storage permission dialog is answered through answerPermissions, which first checks the
 * request code (100 for save, 200 for load) and the requested permissions. The image picker is
 * answered with receiveResult. Files are checked on disk in the public Pictures folder, which is
 * the same place Save.saveScreen writes, and user feedback is checked through the latest toast and
 * alert dialog.
 */
package com.brivovio.easypaint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * New drawing, save, load and more apps, run from the options menu. The test
 * answers for the system where the app asks it: the permission dialog and the image picker.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTest {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    private MainActivity activity;
    private DrawPadView pad;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pad = activity.findViewById(R.id.drawPadView1);
    }

    private void menu(int itemId) {
        Ui.menu(activity, R.id.toolbar, itemId);
    }

    private void answerPermissions(int requestCode, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(Ui.STORAGE, request.requestedPermissions);
        Ui.answerPermissions(activity, requestCode, result);
    }

    /**
     * Returns the newest alert dialog; once a dialog is replaced, the old reference no longer
     * tracks what is on screen.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Types into the name field of the showing dialog and presses its positive button, which
     * starts the save.
     */
    private static void typeName(String name) {
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(name);
        Ui.click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    /**
     * Builds the same path as Save.saveScreen, the Pictures folder plus the name plus ".png", so
     * tests can read back exactly what was written.
     */
    private static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name + ".png");
    }

    private static Bitmap decode(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveWritesThePadAsPng() throws IOException {
        launch();
        Ui.drag(pad, 20, 100, 300, 100);
        menu(R.id.save);
        answerPermissions(100, GRANTED);
        AlertDialog first = dialog();
        // The error text is hidden at first; an empty name must reopen the name dialog as a new
        // dialog with the error text visible.
        assertEquals(View.GONE, first.findViewById(R.id.textView).getVisibility());
        typeName("");
        assertNotSame(first, dialog());
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.textView).getVisibility());
        typeName("sketch");

        File file = picture("sketch");
        Bitmap saved = decode(file);
        // The saved PNG has the pad's width, a black pixel on the stroke at y = 100 and a white
        // background elsewhere, and the media scanner is given its absolute path.
        assertEquals(pad.getWidth(), saved.getWidth());
        assertEquals(Color.BLACK, saved.getPixel(150, 100));
        assertEquals(Color.WHITE, saved.getPixel(150, 200));
        assertEquals("Saved in Pictures", toast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));

        // On a second activity the grant has carried over, so save shows the name dialog without
        // asking for permission again.
        launch();
        menu(R.id.save);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void takenNameOffersOverwriteChangeOrCancel() throws IOException {
        launch();
        Ui.drag(pad, 20, 100, 300, 100);
        menu(R.id.save);
        answerPermissions(100, GRANTED);
        typeName("sketch");
        File file = picture("sketch");
        byte[] firstDrawing = Files.readAllBytes(file.toPath());

        Ui.drag(pad, 20, 200, 300, 200);
        menu(R.id.save);
        typeName("sketch");
        assertEquals("Overwrite?", shadowOf(dialog()).getTitle().toString());
        assertEquals("A picture named \"sketch\" already exists. Overwrite it?", shadowOf(dialog()).getMessage().toString());
        // In the overwrite dialog, neutral cancels and leaves the file byte for byte, negative
        // goes back to the name dialog, and positive writes over the file with the second stroke.
        Ui.click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertArrayEquals(firstDrawing, Files.readAllBytes(file.toPath()));

        menu(R.id.save);
        typeName("sketch");
        Ui.click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertNotNull(dialog().findViewById(R.id.editText));
        typeName("sketch");
        Ui.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Color.BLACK, decode(file).getPixel(150, 200));
        assertEquals("Saved in Pictures", toast());
    }

    @Test
    public void refusedPermissionOrFailedWriteIsReported() {
        launch();
        // An interrupted request comes back with no results at all.
        menu(R.id.save);
        // A request that was cut off comes back with no results; it must be treated as a denial
        // rather than as a failed array lookup.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 100, Activity.RESULT_CANCELED, null);
        assertEquals("Storage permission denied", toast());

        menu(R.id.save);
        answerPermissions(100, DENIED);
        assertEquals("Storage permission denied", toast());
        assertNull(dialog());

        menu(R.id.save);
        answerPermissions(100, GRANTED);
        // Save.saveScreen creates only the Pictures folder, so a name with a missing subfolder
        // makes the stream fail and gives the failure toast with no file.
        typeName("no-such-folder/sketch");
        assertEquals("The drawing could not be saved", toast());
        assertFalse(picture("no-such-folder/sketch").exists());
    }

    @Test
    public void newDrawingWithoutSavingClearsThePad() {
        launch();
        // Fill style and precision are turned on first, so the test can check that discarding
        // resets both of them.
        Ui.click(activity.findViewById(R.id.imageButton3));
        Ui.click(Ui.popup(activity).findViewById(R.id.imageButton7));
        Ui.drag(pad, 20, 100, 300, 100);
        Ui.click(activity.findViewById(R.id.imageButton4));
        menu(R.id.new_dr);
        assertEquals("Save?", shadowOf(dialog()).getTitle().toString());
        Ui.click(dialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        assertEquals(1, pad.getPaths().size());

        menu(R.id.new_dr);
        // Discarding clears the strokes, disables undo and redo, turns precision off, hides its
        // settings button, and opens the background picker; the next stroke is back in STROKE
        // style.
        Ui.click(dialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(0, pad.getPaths().size());
        assertFalse(activity.findViewById(R.id.imageButton).isEnabled());
        assertFalse(activity.findViewById(R.id.imageButton2).isEnabled());
        assertFalse(pad.getPrecision());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageButton5).getVisibility());
        View picker = Ui.popup(activity);
        Ui.click(picker.findViewById(R.id.button13));
        Ui.click(picker.findViewById(R.id.button22));
        assertEquals(0xFF0000FF, Ui.draw(pad).getPixel(5, 5));
        Ui.drag(pad, 20, 100, 300, 100);
        assertEquals(Paint.Style.STROKE, pad.getPaths().get(0).paintStyle);
    }

    @Test
    public void newDrawingSavesFirstWhenAsked() throws IOException {
        launch();
        Ui.drag(pad, 20, 100, 300, 100);
        menu(R.id.new_dr);
        // Choosing to save first keeps the strokes until the name is entered; once the file is
        // written, the pad is cleared and the background picker opens.
        Ui.click(dialog().getButton(AlertDialog.BUTTON_POSITIVE));
        answerPermissions(100, GRANTED);
        assertEquals(1, pad.getPaths().size());
        typeName("before");
        assertEquals(Color.BLACK, decode(picture("before")).getPixel(150, 100));
        assertEquals(0, pad.getPaths().size());
        assertNotNull(Ui.popup(activity).findViewById(R.id.button22));
    }

    @Test
    public void loadedPictureGoesBehindTheStrokes() throws IOException {
        launch();
        Ui.drag(pad, 20, 100, 300, 100);
        menu(R.id.load);
        answerPermissions(200, GRANTED);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 40 by 40 red PNG in the cache folder stands in for the picked image, and a file URI to
        // it is handed back as the picker's result.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File png = new File(activity.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("Picture loaded", toast());
        // The picture is drawn under the strokes, so the corner shows red while the stroke pixel
        // stays black.
        assertEquals(Color.RED, Ui.draw(pad).getPixel(5, 5));
        assertEquals(Color.BLACK, Ui.draw(pad).getPixel(150, 100));

        menu(R.id.load);
        pick = shadowOf(activity).getNextStartedActivityForResult();
        // The file is never created, so loading fails with the error toast and the picture that
        // was already loaded stays.
        File gone = new File(activity.getCacheDir(), "gone.png");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals("Something went wrong", toast());
        assertEquals(Color.RED, Ui.draw(pad).getPixel(5, 5));
    }

    @Test
    public void moreAppsOpensTheStoreLink() {
        launch();
        // More apps sends an ACTION_VIEW intent whose data is the store's developer page.
        menu(R.id.more_apps);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleDeveloper", view.getDataString());
    }
}
