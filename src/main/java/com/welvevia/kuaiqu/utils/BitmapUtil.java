/*
 * Scales a bitmap to a given size and writes it as a lossless PNG into a directory, returning
 * whether the write succeeded.
 */
package com.welvevia.kuaiqu.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    //缩放到width x height，存为dir下的name（png）
    public static boolean zoomImageSave(Bitmap bitmap, double width, double height, String dir, String name) {
        // The int casts truncate toward zero, so a width of 99.9 becomes 99.
        Bitmap zoomed = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
        // The result of mkdirs is ignored; a directory that still cannot be written shows up as an
        // IOException, which is logged and turned into false.
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return zoomed.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            L.l("zoomImageSave: " + e);
            return false;
        }
    }
}
