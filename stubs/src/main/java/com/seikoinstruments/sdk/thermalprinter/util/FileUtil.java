// Stand-in for the Seiko thermal printer SDK, written from this app's calls to it; image helper.
package com.seikoinstruments.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FileUtil {
    /**
     * A black-and-white copy of the bitmap: a pixel is black when it is mostly opaque and its
     * luminance is below half; everything else is white.
     */
    public static Bitmap getMonoChromeImage(Bitmap source) {
        int w = source.getWidth(), h = source.getHeight();
        int[] px = new int[w * h];
        source.getPixels(px, 0, w, 0, 0, w, h);
        for (int i = 0; i < px.length; i++) {
            px[i] = isBlack(px[i]) ? Color.BLACK : Color.WHITE;
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    public static boolean isBlack(int argb) {
        int lum = (299 * Color.red(argb) + 587 * Color.green(argb) + 114 * Color.blue(argb)) / 1000;
        return Color.alpha(argb) >= 128 && lum < 128;
    }
}
