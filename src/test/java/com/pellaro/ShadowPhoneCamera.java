package com.pellaro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's cameras under Robolectric, the device here (not a test): after install(), a back camera and a front
 * one whose sensors lie as a phone's do (90 and 270 degrees), and an accelerometer. A picture taken is what the
 * cameras see (sees, upright as the phone held upright shows it), turned as the sensor lies and scaled to the
 * picture size, as a JPEG; taking it stops the preview, as on a phone. Robolectric's own shadow hands an empty JPEG.
 */
@Implements(Camera.class)
public class ShadowPhoneCamera extends ShadowCamera {
	/** What the cameras see; null gives Robolectric's empty picture. */
	public static Bitmap sees;
	/** The camera opened last. */
	public static Camera last;

	public static void install() {
		clearCameraInfo();
		addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
		addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private static Camera.CameraInfo info(int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		return info;
	}

	@Implementation
	protected static Camera open(int id) {
		return last = ShadowCamera.open(id);
	}

	/** Robolectric's shadow writes it into the camera's info; a phone's sensor stays as it lies. */
	@Implementation
	protected void setDisplayOrientation(int degrees) {
		ReflectionHelpers.setField(this, "displayOrientation", degrees);
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (sees == null) {
			super.takePicture(shutter, raw, jpeg);
			return;
		}
		Camera camera = ReflectionHelpers.getField(this, "realCamera");
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(ReflectionHelpers.<Integer>getField(this, "id"), info);
		Matrix turn = new Matrix();
		turn.postRotate(-info.orientation);
		Camera.Size size = camera.getParameters().getPictureSize();
		Bitmap lying = Bitmap.createBitmap(sees, 0, 0, sees.getWidth(), sees.getHeight(), turn, true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createScaledBitmap(lying, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		stopPreview();
		if (shutter != null) shutter.onShutter();
		if (jpeg != null) jpeg.onPictureTaken(bytes.toByteArray(), camera);
	}
}
