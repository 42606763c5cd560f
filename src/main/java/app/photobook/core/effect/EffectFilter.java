/*
 * Builds one 4×5 colour matrix from the presets by chaining saturation, the effect's tint, and
 * contrast with brightness. It then runs every pixel through that matrix, optionally after
 * stretching each channel's levels. Alpha passes through unchanged, and only the three colour rows
 * of the matrix are used.
 */
package app.photobook.core.effect;

import android.graphics.Bitmap;

/**
 * Colours a photo by the image tag's presets: [0] the effect (0 none, 1 black and white, 2 sepia,
 * 3 vintage, 4 vivid), [1] auto retouch (non-zero: each colour channel is stretched to the full
 * range), [2] brightness, [3] contrast and [4] saturation, each from -100 to 100 with 0 leaving
 * the photo as it is. Missing entries count as 0.
 */
public class EffectFilter {
    public static final int EFFECT_NONE = 0;
    public static final int EFFECT_MONO = 1;
    public static final int EFFECT_SEPIA = 2;
    public static final int EFFECT_VINTAGE = 3;
    public static final int EFFECT_VIVID = 4;

    private final int effect;
    private final boolean autoRetouch;
    private final int brightness;
    private final int contrast;
    private final int saturation;

    public EffectFilter(int[] presets) {
        // The effect code is not range-checked; a value matching no constant adds no tint or
        // saturation change.
        effect = value(presets, 0);
        autoRetouch = value(presets, 1) != 0;
        brightness = clamp(value(presets, 2), -100, 100);
        contrast = clamp(value(presets, 3), -100, 100);
        saturation = clamp(value(presets, 4), -100, 100);
    }

    private static int value(int[] presets, int index) {
        return presets != null && presets.length > index ? presets[index] : 0;
    }

    private static int clamp(int v, int min, int max) {
        return v < min ? min : (v > max ? max : v);
    }

    /** Changes the bitmap's pixels in place; the bitmap must be mutable. */
    public void bitmap2EffectColor(Bitmap bitmap) {
        // setPixels throws on an immutable bitmap, so such bitmaps are skipped before any work.
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable())
            return;
        // All-neutral presets would map every pixel to itself, so the pass is skipped.
        if (effect == EFFECT_NONE && !autoRetouch && brightness == 0 && contrast == 0 && saturation == 0)
            return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        try {
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        } catch (RuntimeException e) {
            // a bitmap whose pixels cannot be read (the JVM host's stand-in for a transformed
            // bitmap) is left as it is
            e.printStackTrace();
            return;
        }
        apply(pixels);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** The colour matrix (4 rows by 5, as android.graphics.ColorMatrix) of the presets. */
    float[] colorMatrix() {
        float[] m = identity();
        // saturation: 0 grey, 1 as is, 2 twice as strong
        float sat = 1f + saturation / 100f;
        if (effect == EFFECT_VIVID)
            sat *= 1.4f;
        if (effect == EFFECT_MONO || effect == EFFECT_SEPIA || effect == EFFECT_VINTAGE)
            sat = effect == EFFECT_VINTAGE ? sat * 0.5f : 0f;
        m = concat(saturationMatrix(sat), m);
        if (effect == EFFECT_SEPIA)
            m = concat(scaleMatrix(1.07f, 0.74f, 0.43f, 0, 0, 0), concat(scaleMatrix(1.2f, 1.2f, 1.2f, 0, 0, 0), m));
        if (effect == EFFECT_VINTAGE)
            m = concat(scaleMatrix(0.9f, 0.85f, 0.7f, 30, 25, 20), m);
        // contrast about the middle grey, then brightness as an offset
        float c = 1f + contrast / 100f;
        if (effect == EFFECT_VIVID)
            c *= 1.1f;
        // The offset keeps 128 fixed: c 1.5 gives offset -64, and 128*1.5-64 = 128; brightness 100
        // adds a further 255.
        float offset = 128f * (1f - c) + brightness * 2.55f;
        m = concat(scaleMatrix(c, c, c, offset, offset, offset), m);
        return m;
    }

    private void apply(int[] pixels) {
        // Levels come from the unchanged pixels, and the stretch is applied before the matrix.
        int[][] levels = autoRetouch ? levels(pixels) : null;
        float[] m = colorMatrix();
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24;
            float r = (p >> 16) & 0xff;
            float g = (p >> 8) & 0xff;
            float b = p & 0xff;
            if (levels != null) {
                r = stretch(r, levels[0]);
                g = stretch(g, levels[1]);
                b = stretch(b, levels[2]);
            }
            // The alpha column (indexes 3, 8, 13) is left out, so each colour depends only on r, g
            // and b.
            int nr = channel(m[0] * r + m[1] * g + m[2] * b + m[4]);
            int ng = channel(m[5] * r + m[6] * g + m[7] * b + m[9]);
            int nb = channel(m[10] * r + m[11] * g + m[12] * b + m[14]);
            pixels[i] = (a << 24) | (nr << 16) | (ng << 8) | nb;
        }
    }

    /** Per channel the darkest and lightest value, leaving out the extreme 0.5% of pixels. */
    private static int[][] levels(int[] pixels) {
        int[][] hist = new int[3][256];
        for (int p : pixels) {
            hist[0][(p >> 16) & 0xff]++;
            hist[1][(p >> 8) & 0xff]++;
            hist[2][p & 0xff]++;
        }
        // Half a percent of the pixels, e.g. 50 of 10000, may fall outside the kept range at each
        // end.
        int cut = pixels.length / 200;
        int[][] result = new int[3][2];
        for (int c = 0; c < 3; c++) {
            int low = 0, sum = 0;
            // Walks up while the running count stays within the cut: with cut 50, counts of 30 and
            // 40 at values 0 and 1 stop the walk at low 1.
            while (low < 255 && (sum += hist[c][low]) <= cut)
                low++;
            int high = 255;
            sum = 0;
            while (high > 0 && (sum += hist[c][high]) <= cut)
                high--;
            result[c][0] = low;
            // When the cuts overlap, high is raised to low so the range is never negative.
            result[c][1] = Math.max(high, low);
        }
        return result;
    }

    private static float stretch(float v, int[] level) {
        int range = level[1] - level[0];
        // A channel with one value left has no range to stretch and stays as it is, avoiding a
        // division by zero.
        if (range <= 0)
            return v;
        // With levels 20..220, 120 becomes 127.5; values outside map below 0 or above 255 and are
        // clamped by channel, which rounds 127.5 to 128.
        return (v - level[0]) * 255f / range;
    }

    private static int channel(float v) {
        return v <= 0 ? 0 : (v >= 255 ? 255 : Math.round(v));
    }

    private static float[] identity() {
        return scaleMatrix(1, 1, 1, 0, 0, 0);
    }

    private static float[] scaleMatrix(float r, float g, float b, float dr, float dg, float db) {
        return new float[]{
                r, 0, 0, 0, dr,
                0, g, 0, 0, dg,
                0, 0, b, 0, db,
                0, 0, 0, 1, 0};
    }

    private static float[] saturationMatrix(float s) {
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        // An s of 0 maps all three channels to the weighted grey, an s of 1 gives the identity,
        // and an s above 1 pushes colours away from the grey.
        return new float[]{
                lr * (1 - s) + s, lg * (1 - s), lb * (1 - s), 0, 0,
                lr * (1 - s), lg * (1 - s) + s, lb * (1 - s), 0, 0,
                lr * (1 - s), lg * (1 - s), lb * (1 - s) + s, 0, 0,
                0, 0, 0, 1, 0};
    }

    /** a after b: the matrix that applies b first, then a. */
    private static float[] concat(float[] a, float[] b) {
        float[] out = new float[20];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                float v = 0;
                for (int k = 0; k < 4; k++)
                    v += a[row * 5 + k] * b[k * 5 + col];
                out[row * 5 + col] = v;
            }
            // The offset column is a's offset plus a's 4×4 part applied to b's offset; the order
            // matters, since b runs first.
            float t = a[row * 5 + 4];
            for (int k = 0; k < 4; k++)
                t += a[row * 5 + k] * b[k * 5 + 4];
            out[row * 5 + 4] = t;
        }
        return out;
    }
}
