package com.valretix.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Image file helpers on BitmapFactory.
 */
public class BitmapUtil {

    /**
     * {width, height} from the image header, or {-1, -1} when the file cannot be decoded.
     */
    public static int[] getImageDimenByPathName(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return new int[]{-1, -1};
        }
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Decodes the file sampled down by powers of two while it stays at least reqWidth x reqHeight;
     * null when unreadable.
     */
    public static Bitmap getBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        int[] size = getImageDimenByPathName(pathName);
        if (size[0] == -1) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (size[0] / (options.inSampleSize * 2) >= reqWidth && size[1] / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(pathName, options);
    }
}
