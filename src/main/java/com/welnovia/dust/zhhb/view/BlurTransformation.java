/*
 * Glide transformation that blurs a bitmap by running a horizontal and then a vertical box blur,
 * three times, over its ARGB pixel array. Repeating the passes approaches a Gaussian blur. boxBlur
 * reads one array and writes the other, so each pass goes from pixels to tmp and back to pixels.
 * The result keeps the source size; outWidth and outHeight are not used.
 */
package com.welnovia.dust.zhhb.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that blurs the image with a box blur on its pixels, run three times.
 */
public class BlurTransformation extends BitmapTransformation {
    private static final int RADIUS = 8;

    public BlurTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        int[] pixels = new int[w * h];
        toTransform.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            // Blurs the rows: each of the h lines is w pixels long, neighbours are 1 apart and
            // lines are w apart.
            boxBlur(pixels, tmp, w, h, 1, w);
            // Blurs the columns: each of the w lines is h pixels long, neighbours are w apart and
            // lines are 1 apart.
            boxBlur(tmp, pixels, h, w, w, 1);
        }
        Bitmap result = pool.get(w, h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Averages each pixel with its RADIUS neighbours on either side along one direction: step is
     * the distance between neighbours, line the distance between lines.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int line) {
        for (int l = 0; l < lines; l++) {
            int base = l * line;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges: with RADIUS 8, i = 0 averages 9 pixels, while an
                // interior pixel averages 17.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int p = in[base + k * step];
                    // An unsigned shift is used so that an alpha above 127 is not sign-extended.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }

    @Override
    public String getId() {
        // Glide uses this id as part of the cache key.
        return getClass().getName();
    }
}
