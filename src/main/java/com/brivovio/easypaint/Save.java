package com.brivovio.easypaint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a view as a PNG file in the public Pictures folder.
 */
class Save {

    /**
     * Returns the path of the written file, "1" when a file of that name exists and overwrite is
     * false, and "0" when the file could not be written.
     */
    static String saveScreen(View view, String name, boolean overwrite) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(dir, name + ".png");
        if (image.exists() && !overwrite) {
            return "1";
        }

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(image);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return "0";
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "0";
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return image.getAbsolutePath();
    }
}
