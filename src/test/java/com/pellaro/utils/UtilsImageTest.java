/*
 * Tests the image calls of NativeApi on bitmaps that are really encoded and decoded, because
 * native graphics mode is on. photo writes a 40×20 JPEG whose EXIF says to rotate it 90 degrees.
 * The tests check that reading the EXIF, fixing the orientation in place and batch compression
 * each give an upright 20×40 result. Results reach WithHost's string field settled. The
 * single-image calls are asserted at once, so they must settle before returning, while compression
 * is awaited by polling that field.
 */
package com.pellaro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.exifinterface.media.ExifInterface;

import com.facebook.react.bridge.JavaOnlyMap;
import com.pellaro.WithHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilsImageTest extends WithHost {
    /**
     * Polls every 20 ms for at most 500 rounds, about ten seconds, and returns quietly on timeout,
     * so the assertion that follows reports the missing value.
     */
    private void await() throws InterruptedException {
        for (int i = 0; settled == null && i < 500; i++) Thread.sleep(20);
    }

    // a 40x20 photo, left half red, taken with the phone turned (EXIF orientation 6 = rotate 90)
    private File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Only columns 0 to 19 become red, so the left half is red and the right half stays blue.
        for (int x = 0; x < 20; x++) for (int y = 0; y < 20; y++) bitmap.setPixel(x, y, Color.RED);
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The pixels themselves stay landscape; only this tag says the picture must be turned, and
        // the orientation calls are expected to apply it.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        return file;
    }

    @Test
    public void exifIsReadAndOrientationFixedInPlace() throws Exception {
        File file = photo("a.jpg");
        api.doImageReadExif("file://" + file.getPath(), promise());
        assertEquals("resolve {\"Orientation\":6,\"originalUri\":\"" + file.getPath() + "\"}", settled);

        Map<String, Object> options = new HashMap<>();
        options.put("path", file.getPath());
        options.put("Orientation", 6);
        api.doImageFixOrientation(JavaOnlyMap.from(options), promise());
        // The fix resolves with null and rewrites the same file rather than writing a new one.
        assertEquals("resolve null", settled);
        Bitmap fixed = BitmapFactory.decodeFile(file.getPath());
        // Turning 90 degrees clockwise swaps the sides, so 40×20 becomes 20×40. The red left half
        // moves to the top, which makes pixel (10,5) red and (10,35) blue. The loose colour limits
        // allow for JPEG drift.
        assertEquals(20, fixed.getWidth());
        assertEquals(40, fixed.getHeight());
        int top = fixed.getPixel(10, 5), bottom = fixed.getPixel(10, 35);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 60 && Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }

    @Test
    public void anUndecodableTurnedImageIsRejected() throws Exception {
        File file = new File(activity.getCacheDir(), "bad.jpg");
        java.nio.file.Files.write(file.toPath(), "not an image".getBytes());
        Map<String, Object> options = new HashMap<>();
        options.put("path", file.getPath());
        options.put("Orientation", 6);
        api.doImageFixOrientation(JavaOnlyMap.from(options), promise());
        // A file that cannot be decoded rejects with EUNSPECIFIED, and the 12 bytes of "not an
        // image" are left untouched.
        assertEquals("reject {\"code\":\"EUNSPECIFIED\",\"message\":\"Image is not decodable\"}", settled);
        assertEquals(12, file.length());
    }

    @Test
    public void severalImagesAreCompressedUprightAndAFailedOneLeftOut() throws Exception {
        File first = photo("b.jpg");
        File second = photo("c.jpg");
        File targetDir = new File(activity.getCacheDir(), "out");
        targetDir.mkdirs();
        Map<String, Object> options = new HashMap<>();
        options.put("quality", 50);
        // The middle path names no file. Its entry is left out of the resolved array instead of
        // failing the whole call, and each other image keeps its own target: 1.jpg and 3.jpg, with
        // no 2.jpg.
        options.put("paths", Arrays.asList("file://" + first.getPath(), "file:///none.jpg", "file://" + second.getPath()));
        options.put("targets", Arrays.asList(targetDir + "/1.jpg", targetDir + "/2.jpg", targetDir + "/3.jpg"));
        api.doImageCompress(JavaOnlyMap.from(options), promise());
        await();
        assertEquals("resolve [{\"path\":\"" + targetDir + "/1.jpg\",\"width\":20,\"height\":40},"
                + "{\"path\":\"" + targetDir + "/3.jpg\",\"width\":20,\"height\":40}]", settled);
        // Re-encoding at quality 50 must give a smaller file than the quality-100 source.
        assertTrue(new File(targetDir, "3.jpg").length() < second.length());

        // settled is cleared so that await waits for the callback. compressImage reports the same
        // array through a callback instead of a promise.
        settled = null;
        options.put("paths", Arrays.asList("file://" + first.getPath()));
        api.compressImage(JavaOnlyMap.from(options), args -> settled = "callback " + args[0]);
        await();
        assertEquals("callback [{\"path\":\"" + targetDir + "/1.jpg\",\"width\":20,\"height\":40}]", settled);
    }
}
