/*
 * Checks that ImageUtils decodes bytes and resources at a reduced sample size chosen from the
 * given maximum side, and gives null for bytes that hold no image.
 */
package com.mivenia.app;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes Robolectric really encode and decode bitmaps, and the pixel sizes
 * checked below depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void decodesSubSampledOrNull() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // max 256: sample 2, as 1000/4 is below 256
        Bitmap b = ImageUtils.decodeBytes(png.toByteArray(), 256);
        assertEquals(500, b.getWidth());
        assertEquals(300, b.getHeight());
        // Text bytes are no image, so the decode result is null rather than an exception.
        assertNull(ImageUtils.decodeBytes("no image".getBytes(), 256));

        b = ImageUtils.decodeResource(RuntimeEnvironment.getApplication().getResources(),
                R.mipmap.ic_launcher, ImageUtils.ICON_MAX_PX);
        assertEquals(48, b.getWidth());
    }
}
