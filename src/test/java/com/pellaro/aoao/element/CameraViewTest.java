/*
 * Drives the home page's camera under Robolectric, with a phone-camera shadow that feeds in a
 * painted scene, and checks opening, closing, switching, filters, capture and pause/resume.
 * startHome paints the scene and starts MainActivity. waitStarted then checks the TuSdk state, the
 * opened camera id and the preview, and idles two seconds to confirm the camera is not released.
 * capture waits for the picture callback, and colour reduces pixels to r, g, b or ? so the
 * assertions can read the picture's layout.
 */
package com.pellaro.aoao.element;

import static com.pellaro.aoao.activity.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;

import com.pellaro.ShadowPhoneCamera;
import com.pellaro.WithServer;
import com.pellaro.aoao.R;
import com.pellaro.aoao.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lasque.tusdk.core.utils.hardware.TuSdkCamera;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The camera of the native home (MainActivity.camera) on the phone's cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowPhoneCamera.class)
public class CameraViewTest extends WithServer {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private Bitmap picture;

	/** The scene: red above blue, a green corner at the top left (300x400). */
	@Before
	public void startHome() {
		// The shadow is installed before the activity is built so that every camera the activity
		// opens is the shadow's.
		ShadowPhoneCamera.install();
		Bitmap scene = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scene);
		canvas.drawColor(Color.BLUE);
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		// Red covers rows 0–200 and blue rows 200–400. The green 75x75 square is drawn last, so it
		// overwrites the top-left of the red.
		canvas.drawRect(0, 0, 300, 200, paint);
		paint.setColor(Color.GREEN);
		canvas.drawRect(0, 0, 75, 75, paint);
		ShadowPhoneCamera.sees = scene;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private static void idleFor(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private TuSdkCamera tuSdkCamera() {
		// The TuSdk camera is a private field, read by reflection to check its state and filter
		// code.
		return ReflectionHelpers.getField(MainActivity.camera, "mCamera");
	}

	private void click(int inputFrameButton) {
		activity.findViewById(R.id.homeInputFrame).findViewById(inputFrameButton).performClick();
	}

	/** Waits until the camera of that facing previews and CameraView counts it live. */
	private void waitStarted(int facing) {
		waitFor("camera started", () -> tuSdkCamera().getState() == TuSdkCamera.CameraState.StateStarted);
		assertEquals(facing, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(ShadowPhoneCamera.last).isPreviewing());
		// Idling two seconds lets any release posted after the start run, so the isReleased check
		// below would catch it.
		idleFor(2000);
		assertFalse(MainActivity.camera.isReleased());
	}

	private void openCamera() {
		activity.findViewById(R.id.homeCameraBtn).performClick();
		waitStarted(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	private Bitmap capture() {
		picture = null;
		// The callback may fire later. picture is reset first so that waitFor cannot see a bitmap
		// from an earlier capture.
		MainActivity.camera.tackPicture(new CameraView.myCallback() {
			@Override
			public void onFinish(Bitmap bmp) {
				picture = bmp;
			}

			@Override
			public void onCameraBusy() {
			}
		});
		waitFor("picture", () -> picture != null);
		return picture;
	}

	/** The colour of a pixel of the picture: r, g or b, whichever clearly leads. */
	private static char colour(Bitmap bitmap, int x, int y) {
		int c = bitmap.getPixel(x, y);
		int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
		// A channel counts only above 150 with both others below 100. For example, (255,0,0) gives
		// 'r', while a blended edge pixel such as (128,0,128) gives '?'.
		return r > 150 && g < 100 && b < 100 ? 'r' : g > 150 && r < 100 && b < 100 ? 'g' : b > 150 && r < 100 && g < 100 ? 'b' : '?';
	}

	@Test
	public void cameraButtonOpensTheBackCameraAndClosesIt() {
		Button button = activity.findViewById(R.id.homeCameraBtn);
		assertEquals("开启摄像头", button.getText().toString());
		openCamera();
		assertEquals("关闭摄像头", button.getText().toString());
		assertTrue(ShadowToast.showedToast("双击头像发送照片"));
		Camera back = ShadowPhoneCamera.last;

		button.performClick();
		idleFor(2000);
		assertEquals("开启摄像头", button.getText().toString());
		assertTrue(shadowOf(back).isReleased());
		assertTrue(MainActivity.camera.isReleased());
	}

	/** Closed again while it is still starting, the camera is released once the start is over. */
	@Test
	public void cameraClosedWhileStartingIsReleased() {
		Button button = activity.findViewById(R.id.homeCameraBtn);
		button.performClick();
		// The second click comes as soon as the start is seen. The label flips at once, but the
		// release is only checked after idling.
		waitFor("camera started", () -> tuSdkCamera().getState() == TuSdkCamera.CameraState.StateStarted);
		button.performClick();
		assertEquals("开启摄像头", button.getText().toString());
		idleFor(2000);
		assertTrue(shadowOf(ShadowPhoneCamera.last).isReleased());
		assertTrue(MainActivity.camera.isReleased());
	}

	/** Without a camera a picture is refused. */
	@Test
	public void noCameraRefusesAPicture() {
		// With no camera, tackPicture returns false, so the null callback is never reached.
		assertFalse(new CameraView(null, null).tackPicture(null));
	}

	@Test
	public void filterButtonCyclesTheSevenFilters() {
		openCamera();
		List<String> shown = new ArrayList<String>();
		List<String> codes = new ArrayList<String>();
		// Each click moves to the next filter. The toast and the TuSdk filter code are recorded
		// after each click, and seven clicks end on Normal.
		for (int i = 0; i < 7; i++) {
			click(R.id.inputFrmBtnFliter);
			shown.add(ShadowToast.getTextOfLatestToast());
			codes.add(tuSdkCamera().getFilterCode());
		}
		assertEquals("[愉悦, 新生, 美颜, 复古, 灿烂, 光效, 无滤镜]", shown.toString());
		assertEquals("[Cheerful, Newborn, SkinPink, Nostalgic, Holidaysunshine, Summersunshine, Normal]", codes.toString());
	}

	@Test
	public void switchButtonTurnsToTheFrontCameraAndBack() {
		openCamera();
		Camera back = ShadowPhoneCamera.last;
		click(R.id.inputFrmShiftCamera);
		waitStarted(Camera.CameraInfo.CAMERA_FACING_FRONT);
		assertTrue(shadowOf(back).isReleased());
		assertTrue(tuSdkCamera().isFaceFront());

		click(R.id.inputFrmShiftCamera);
		waitStarted(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/** The picture is turned upright, cut to the screen's shape (450x800 of 600x800), then squared from the top. */
	@Test
	public void captureGivesTheUprightSquareFromTheTopAndPreviewResumes() {
		openCamera();
		Bitmap square = capture();
		// The 300x400 scene arrives at 600x800. The 360x640 dp screen has a 9:16 shape, so the 800
		// height keeps a width of 800·9/16 = 450, and the top 450x450 is kept.
		assertEquals(450, square.getWidth());
		assertEquals(450, square.getHeight());
		// At twice the scale, green covers 0–150, red covers rows up to 400 and blue lies below.
		// So (5,5) is green, (440,5) and (5,300) are red, and (440,440) is blue.
		assertEquals("grbr", "" + colour(square, 5, 5) + colour(square, 440, 5) + colour(square, 440, 440) + colour(square, 5, 300));
		assertEquals(TuSdkCamera.CameraState.StateCaptured, tuSdkCamera().getState());
		// After capture the state stays Captured and the preview stays stopped until releasePic
		// restarts it.
		assertFalse(shadowOf(ShadowPhoneCamera.last).isPreviewing());

		MainActivity.camera.releasePic();
		waitStarted(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	@Test
	public void frontPictureIsNotMirroredAndATurnedPhoneStillTakesItUpright() {
		openCamera();
		click(R.id.inputFrmShiftCamera);
		waitStarted(Camera.CameraInfo.CAMERA_FACING_FRONT);
		Bitmap front = capture();
		// The front picture keeps green on the left, so it was not flipped sideways.
		assertEquals("gr", "" + colour(front, 5, 5) + colour(front, 440, 5));

		MainActivity.camera.releasePic();
		waitStarted(Camera.CameraInfo.CAMERA_FACING_FRONT);
		click(R.id.inputFrmShiftCamera);
		waitStarted(Camera.CameraInfo.CAMERA_FACING_BACK);
		// the phone turned with its left side up: what it sees is the world turned a quarter to the left
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// An x acceleration of −9.81 with no y or z component reports the phone lying on its side.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -9.81f, 0, 0 }).build());
		Bitmap turned = capture();
		// With the picture turned upright, blue ends on the left and red on the right at row 100.
		assertEquals("br", "" + colour(turned, 5, 100) + colour(turned, turned.getWidth() - 5, 100));
	}

	@Test
	public void pauseReleasesAnOpenCameraAndResumeRestartsIt() {
		openCamera();
		Camera first = ShadowPhoneCamera.last;
		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		assertTrue(MainActivity.camera.isReleased());
		controller.resume();
		// After resume the camera reopens only once the three-second idle has run its posted
		// start. The new Camera instance shows that the camera was opened again.
		idleFor(3000);
		waitStarted(Camera.CameraInfo.CAMERA_FACING_BACK);
		assertTrue(first != ShadowPhoneCamera.last);

		activity.findViewById(R.id.homeCameraBtn).performClick();
		idleFor(2000);
		Camera closed = ShadowPhoneCamera.last;
		// The camera was closed by the user before the pause, so resume must not reopen it: the
		// last Camera stays the same.
		controller.pause().resume();
		idleFor(3000);
		assertTrue(MainActivity.camera.isReleased());
		assertTrue(closed == ShadowPhoneCamera.last);
	}
}
