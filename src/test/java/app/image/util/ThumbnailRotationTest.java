/*
 * Writes a landscape JPEG whose EXIF says it was shot turned a quarter, then checks how
 * ImageUtils, RotateUtils and ThumbnailMaker read and use that tag. The tag is read both as a
 * number and as a rotate/flip string. The thumbnail is made from the file without being turned,
 * while decoding followed by imgRotate with the string's angle and flip gives a portrait bitmap. A
 * missing file must give the fallback answers.
 */
package app.image.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job 4: thumbnails and EXIF rotation of a photo file the test writes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ThumbnailRotationTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so file
     * names cannot clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An 800 x 600 JPEG taken with the camera turned, so its EXIF says "rotate 90". */
    private File writePhoto(String name) throws Exception {
        File photo = tmp.newFile(name);
        // The pixels are all black; only the size, 800 by 600, matters to the checks below.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        // saveAttributes rewrites the file with the new tag, so later readers of the file see the
        // new orientation.
        exif.saveAttributes();
        return photo;
    }

    @Test
    public void makesAThumbnailAndReadsTheRotationOfAPhoto() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = writePhoto("IMG_0001.JPG");

        // 6 is the EXIF value behind ORIENTATION_ROTATE_90.
        assertEquals(6, ImageUtils.exifOrientation(photo.getPath()));
        String rotateFlip = ImageUtils.exifOrientationToRotateFlipString(photo.getPath());
        assertEquals("rotate90", rotateFlip);
        assertTrue(RotateUtils.isRotate(rotateFlip));

        ThumbnailMaker maker = new ThumbnailMaker(context);
        String thumbPath = maker.makeThumnailFileName(photo.getName());
        assertTrue(thumbPath, thumbPath.endsWith(".jpg"));
        // 0 means the thumbnail was written; the missing-photo test below gets -1.
        assertEquals(0, maker.makeThumbNail(photo.getPath(), thumbPath));

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the header is read and no bitmap is returned; the size
        // lands in the options.
        BitmapFactory.decodeFile(thumbPath, bounds);
        // 360 by 270 is 800 by 600 scaled by 0.45, keeping the 4:3 shape, and it stays landscape,
        // so the thumbnail is not turned by the EXIF tag.
        assertEquals(360, bounds.outWidth);
        assertEquals(270, bounds.outHeight);

        // the page renderer turns the decoded photo the way its rotate/flip mode says
        Bitmap turned = ImageUtils.imgRotate(ImageUtils.getDecodeBitmap(photo.getPath(), ImageUtils.SampleQuality.LOW),
                RotateUtils.getRotate(rotateFlip), RotateUtils.isFlip(rotateFlip));
        // Turning by 90 degrees swaps width and height, so the 800 by 600 decode becomes 600 by
        // 800; the LOW quality decode kept the full size here.
        assertEquals(600, turned.getWidth());
        assertEquals(800, turned.getHeight());
    }

    @Test
    public void reportsAMissingPhoto() throws Exception {
        ThumbnailMaker maker = new ThumbnailMaker(RuntimeEnvironment.getApplication());
        File missing = new File(tmp.getRoot(), "gone.jpg");
        assertEquals(-1, maker.makeThumbNail(missing.getPath(), new File(tmp.getRoot(), "t.jpg").getPath()));
        // Without a readable file the orientation falls back to undefined and the rotate/flip
        // string to "none".
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, ImageUtils.exifOrientation(missing.getPath()));
        assertEquals("none", ImageUtils.exifOrientationToRotateFlipString(missing.getPath()));
    }
}
