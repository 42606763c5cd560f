/*
 * Applies EffectFilter presets to tiny bitmaps of one colour and checks the channels that come
 * back. filtered fills a 2 by 2 bitmap, runs the filter in place and reads one pixel, so each case
 * is one colour in and one colour out. The presets array is positional: the first entry picks the
 * effect, the second turns on auto retouch, the third is brightness and the fifth is saturation.
 */
package app.photobook.core.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The image tag's presets as the photo renderers apply them. */
@RunWith(RobolectricTestRunner.class)
public class EffectFilterTest {

    private static int filtered(int color, int... presets) {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // bitmap2EffectColor changes the bitmap in place; its return value is not used.
        new EffectFilter(presets).bitmap2EffectColor(bitmap);
        // Every pixel started with the same colour, so one corner stands for the whole bitmap.
        return bitmap.getPixel(1, 1);
    }

    @Test
    public void presetsChangeTheColours() {
        int orange = Color.rgb(200, 120, 40);
        // the tag's defaults leave the photo as it is
        assertEquals(orange, filtered(orange, 0, 0));
        // black and white: all channels equal
        int mono = filtered(orange, EffectFilter.EFFECT_MONO, 0);
        assertEquals(Color.red(mono), Color.green(mono));
        assertEquals(Color.green(mono), Color.blue(mono));
        // sepia: warm, red over green over blue
        int sepia = filtered(Color.rgb(120, 120, 120), EffectFilter.EFFECT_SEPIA, 0);
        // The input is grey, so any difference between the channels comes from the sepia tint
        // alone.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        // brightness +100 whitens a mid grey, -100 blackens it
        assertEquals(Color.WHITE, filtered(Color.rgb(128, 128, 128), 0, 0, 100));
        assertEquals(Color.BLACK, filtered(Color.rgb(128, 128, 128), 0, 0, -100));
        // saturation -100 takes the colour out
        int grey = filtered(orange, 0, 0, 0, 0, -100);
        // Red equal to blue shows the colour is gone, since orange starts with red 200 against
        // blue 40.
        assertEquals(Color.red(grey), Color.blue(grey));
        // alpha is kept
        assertEquals(0x80, Color.alpha(filtered(Color.argb(0x80, 10, 20, 30), EffectFilter.EFFECT_MONO, 0)));
    }

    @Test
    public void autoRetouchStretchesTheChannels() {
        Bitmap bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.rgb(60, 60, 60));
        bitmap.setPixel(1, 0, Color.rgb(180, 180, 180));
        new EffectFilter(new int[]{0, 1}).bitmap2EffectColor(bitmap);
        // With auto retouch, the darkest value, 60, is stretched to 0 and the brightest, 180, to
        // 255, so the two pixels become black and white.
        assertEquals(Color.BLACK, bitmap.getPixel(0, 0));
        assertEquals(Color.WHITE, bitmap.getPixel(1, 0));
    }
}
