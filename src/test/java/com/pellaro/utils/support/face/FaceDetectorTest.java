/*
 * Tests doFaceDetect on drawn pictures. face paints a light oval on grey, with or without dark
 * eyes and a mouth, and save writes it as PNG or JPEG. detect calls the API and returns whatever
 * the call settled with. A resolved map gives the centre and radius in units of the image width
 * and, when capture arguments are given, a base64 JPEG around the face. null means that no face
 * was found, and the string "reject" means the call failed. The second test varies the scan
 * options to show which settings still count the face.
 */
package com.pellaro.utils.support.face;

import static com.pellaro.WithHost.module;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.NativeApi;
import com.pellaro.aoao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectorTest {
    private MainActivity activity;
    private NativeApi api;
    /**
     * Holds the last resolved value, or "reject". detect reads it right after the call, so these
     * checks rely on doFaceDetect settling before it returns.
     */
    private Object settled;

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        api = module(activity, "NativeApi");
    }

    /** Grey picture with a light oval (radius = half its height) at x, y; with features, two dark eyes and a dark mouth on it. */
    public static Bitmap face(int width, int height, float x, float y, float radius, boolean features) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(220, 220, 220));
        // The oval is 1.6 radii wide and 2 radii tall. The eyes have radius 0.2r and sit 0.34r
        // either side of the centre and 0.3r above it. The mouth spans 0.72r by 0.32r, from 0.28r
        // to 0.6r below the centre.
        canvas.drawOval(x - 0.8f * radius, y - radius, x + 0.8f * radius, y + radius, paint);
        if (features) {
            paint.setColor(Color.rgb(40, 40, 40));
            canvas.drawCircle(x - 0.34f * radius, y - 0.3f * radius, 0.2f * radius, paint);
            canvas.drawCircle(x + 0.34f * radius, y - 0.3f * radius, 0.2f * radius, paint);
            canvas.drawOval(x - 0.36f * radius, y + 0.28f * radius, x + 0.36f * radius, y + 0.6f * radius, paint);
        }
        return bitmap;
    }

    public static JavaOnlyMap map(Object... keysAndValues) {
        JavaOnlyMap map = new JavaOnlyMap();
        // Every value is stored as a double, and map() with no arguments gives an empty map, so no
        // option is set.
        for (int i = 0; i < keysAndValues.length; i += 2) map.putDouble((String) keysAndValues[i], ((Number) keysAndValues[i + 1]).doubleValue());
        return map;
    }

    private String save(Bitmap bitmap, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Names ending in .png are written losslessly as PNG; all others are written as JPEG
            // at quality 90.
            bitmap.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private Object detect(String path, ReadableMap detectArgs, ReadableMap captureArgs) {
        api.doFaceDetect(path, detectArgs, captureArgs, new PromiseImpl(result -> settled = result[0], error -> settled = "reject"));
        return settled;
    }

    @Test
    public void doFaceDetectFindsTheFaceCapturesItAndRejectsAMissingFile() throws Exception {
        // Face at x 120 and y 220 with radius 70 in a 300×400 picture. The expected values are
        // centreX 120/300 = 0.4, centreY 220/300 ≈ 0.733 (also divided by the width) and radius
        // 70/300 ≈ 0.233.
        String path = save(face(300, 400, 120, 220, 70, true), "face.jpg");
        ReadableMap found = (ReadableMap) detect(path, map(), map("top", 0, "bottom", 1, "left", 0, "right", 1, "minSize", 0));
        // centre and radius in units of the image width
        assertEquals(120 / 300.0, found.getDouble("centerX"), 0.05);
        assertEquals(220 / 300.0, found.getDouble("centerY"), 0.05);
        assertEquals(70 / 300.0, found.getDouble("radius"), 0.03);
        assertEquals(300, found.getDouble("imageWidth"), 0);
        // the capture is the square around the found centre, 2.5 radii wide: the left eye dark, the centre light
        byte[] jpeg = Base64.decode(found.getString("capture"), Base64.DEFAULT);
        Bitmap capture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // 2.5 × 70 = 175 pixels wide, within 20.
        assertEquals(175, capture.getWidth(), 20);
        // Maps the found centre back to image pixels to locate the capture's top-left corner. The
        // left eye's centre lies at 120 − 0.34·70 ≈ 96 and 220 − 0.3·70 = 199, so that pixel must
        // be dark, while the face centre at (120, 220) must be light.
        int left = (int) (found.getDouble("centerX") * 300) - capture.getWidth() / 2;
        int top = (int) (found.getDouble("centerY") * 300) - capture.getHeight() / 2;
        assertTrue(Color.red(capture.getPixel(96 - left, 199 - top)) < 80);
        assertTrue(Color.red(capture.getPixel(120 - left, 220 - top)) > 180);

        // Without capture arguments the result has no capture key. The same oval without eyes and
        // mouth gives null, so the features are what gets detected. A file that does not exist
        // rejects.
        assertFalse(((ReadableMap) detect(path, map(), null)).hasKey("capture"));
        assertNull(detect(save(face(300, 400, 120, 220, 70, false), "blank.png"), map(), null));
        assertEquals("reject", detect(path + ".missing", map(), null));
    }

    @Test
    public void scaleShiftAndThresholdsDecideWhatCounts() throws Exception {
        // A 240×320 picture with a face of radius 80 at its centre is found with no options set.
        String path = save(face(240, 320, 120, 160, 80, true), "face.png");
        assertTrue(detect(path, map(), null) instanceof ReadableMap);
        // coarser steps scan fewer windows: their summed quality stays under qThresh 5
        assertNull(detect(path, map("scaleFactor", 1.5), null));
        assertNull(detect(path, map("shiftFactor", 0.3), null));
        // Lowering qThresh to 1 lets the coarser shift find the face again, while raising it to 50
        // loses the face even at the default steps.
        assertTrue(detect(path, map("shiftFactor", 0.3, "qThresh", 1), null) instanceof ReadableMap);
        assertNull(detect(path, map("qThresh", 50), null));
        // windows of other sizes no longer overlap enough to be summed into one face
        assertNull(detect(path, map("iouThreshold", 0.9), null));
    }
}
