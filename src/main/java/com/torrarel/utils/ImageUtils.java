/*
 * Shrinks an image file in place to fit within a box, keeping its aspect ratio.
 */
package com.torrarel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片处理
 */
public class ImageUtils {

    /**
     * 按比例缩小到width x height以内，以JPEG写回原文件
     */
    public static void compressBmp(File file, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // The scale never exceeds 1, so small images keep their size but are still rewritten as
        // JPEG. Example: 4000x3000 into 1000x1000 gives min(0.25, 0.333) = 0.25.
        float scale = Math.min(1f, Math.min((float) width / outWidth, (float) height / outHeight));
        options.inJustDecodeBounds = false;
        // In that example the image is decoded at 1/4 resolution to save memory before the exact
        // scaling below. The decoder may round this value down to a power of two.
        options.inSampleSize = (int) (1 / scale);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file that cannot be decoded is left untouched.
        if (bitmap == null) {
            return;
        }
        // Scales from the original bounds, not the sampled bitmap, so 4000x3000 at 0.25 becomes
        // 1000x750. max keeps each side at least 1 pixel.
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(outWidth * scale)),
                Math.max(1, Math.round(outHeight * scale)), true);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
