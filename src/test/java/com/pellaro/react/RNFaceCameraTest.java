/*
 * Runs the RNFaceCamera view through one camera frame that shows a face and then a second frame,
 * with native graphics so detection works on real bitmaps. The view manager is found by name in
 * MainActivity's list. Setting isActive to "Y" opens the camera and starts its preview, which the
 * test reads back by reflection. Each frame yields a face-detect event to JS: the first gives the
 * face's centre, the second carries a capture, after which the camera is released.
 */
package com.pellaro.react;

import static com.pellaro.utils.support.face.FaceDetectorTest.face;
import static com.pellaro.utils.support.face.FaceDetectorTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.util.Pair;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.pellaro.Launch;
import com.pellaro.aoao.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNFaceCameraTest {

    private static ReadableMap awaitEvent(List<Pair<String, Object>> events, int count) throws InterruptedException {
        // Waits at most 500 polls of 20 ms, about 10 seconds, idling the main looper each time.
        // The lookup below then fails if the event never came.
        for (int i = 0; events.size() < count && i < 500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("RNFaceCamera_evt_face_detect", events.get(count - 1).first);
        return (ReadableMap) events.get(count - 1).second;
    }

    @Test
    public void activeCameraDetectsTheFaceInFramesThenCapturesItAndCloses() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RNFaceCameraManager manager = null;
        for (ViewManager each : activity.viewManagers) {
            if (each.getName().equals("RNFaceCamera")) manager = (RNFaceCameraManager) each;
        }
        RNFaceCamera view = manager.createViewInstance(new ThemedReactContext(activity.reactContext, activity));
        manager.setDetectArgs(view, map());
        // The capture area spans the whole frame, 0 to 1 on each side, with no minimum size, so
        // any found face qualifies.
        manager.setCaptureArgs(view, map("top", 0, "bottom", 1, "left", 0, "right", 1, "minSize", 0));
        manager.setIsActive(view, "Y");
        Camera camera = ReflectionHelpers.getField(view, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Events sent during start-up are skipped; the counts below are relative to this one.
        int seen = activity.reactContext.events.size();

        // the phone upright: a 480x640 picture turned into the sensor's 640x480 frame
        byte[] frame = Launch.frame(face(480, 640, 240, 300, 150, true), camera.getParameters().getPreviewSize());
        shadowOf(camera).invokePreviewCallback(frame);
        ReadableMap detected = awaitEvent(activity.reactContext.events, seen + 1);
        // The face at x 240 in a picture 480 wide gives 0.5. The expected centerY is 300 / 480,
        // about 0.625, within 0.05.
        assertEquals(0.5, detected.getDouble("centerX"), 0.05);
        assertEquals(300 / 480.0, detected.getDouble("centerY"), 0.05);
        assertFalse(detected.hasKey("capture"));

        // a face was found: the next frame is the picture, captured, and the camera closes
        shadowOf(camera).invokePreviewCallback(frame);
        // A capture longer than 1000 characters shows an image was encoded, not an empty value.
        assertTrue(awaitEvent(activity.reactContext.events, seen + 2).getString("capture").length() > 1000);
        assertTrue(shadowOf(camera).isReleased());
    }
}
