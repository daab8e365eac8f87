/*
 * Shows the camera preview on a TextureView and hands each preview frame to the subclass together
 * with the preview size and the sensor angle. openCamera attaches the texture if it is already
 * available; otherwise onSurfaceTextureAvailable attaches it later. closeCamera releases the
 * camera so that openCamera can run again.
 */
package com.pellaro.react.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera.CameraInfo;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

// Base of camera preview views on android.hardware.Camera (the front camera if there is one): preview frames and
// pictures go to the subclass as NV21. A picture is the next whole preview frame, so it has the preview's format and size.
public abstract class Camera extends FrameLayout implements TextureView.SurfaceTextureListener {

	protected AutoFitTextureView textureView;
	private android.hardware.Camera camera;
	/**
	 * These are set in openCamera and read by both callbacks. faceAngle is the chosen camera's
	 * sensor orientation in degrees.
	 */
	private int previewWidth, previewHeight, faceAngle;

	private final android.hardware.Camera.PreviewCallback previewCallback = new android.hardware.Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
			Camera.this.onPreviewFrame(data, previewWidth, previewHeight, faceAngle);
		}
	};

	private final android.hardware.Camera.PreviewCallback pictureCallback = new android.hardware.Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, android.hardware.Camera camera) {
			// This reinstalls the continuous callback, which the one-shot callback had replaced,
			// so frames reach onPreviewFrame again after a picture.
			camera.setPreviewCallback(previewCallback);
			onPictureCapture(data, previewWidth, previewHeight, faceAngle);
		}
	};

	public Camera(Context context, AttributeSet attrs) {
		super(context, attrs);
		textureView = new AutoFitTextureView(context);
		textureView.setSurfaceTextureListener(this);
		addView(textureView);
	}

	protected abstract void onPreviewFrame(byte[] data, int width, int height, int faceAngle);

	protected abstract void onPictureCapture(byte[] data, int width, int height, int faceAngle);

	protected abstract void onPictureCaptureFail();

	public void openCamera() throws Exception {
		// A second call while the camera is open does nothing.
		if (camera != null) return;
		// the front camera if there is one, else camera 0 (the loop ends on its info)
		int cameraId = 0;
		CameraInfo info = new CameraInfo();
		for (int i = android.hardware.Camera.getNumberOfCameras() - 1; i >= 0; i--) {
			android.hardware.Camera.getCameraInfo(i, info);
			if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		camera = android.hardware.Camera.open(cameraId);
		faceAngle = info.orientation;
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// the phone is held upright: the preview turns as the sensor lies
		camera.setDisplayOrientation(info.facing == CameraInfo.CAMERA_FACING_FRONT ? (360 - faceAngle) % 360 : faceAngle);
		// Width and height are swapped because the upright preview is the sensor frame turned on
		// its side.
		textureView.setAspectRatio(previewHeight, previewWidth);
		if (textureView.isAvailable()) camera.setPreviewTexture(textureView.getSurfaceTexture());
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	public void closeCamera() {
		if (camera == null) return;
		// The callback is cleared before stopping so that no frame is delivered for a released
		// camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void takePicture() throws Exception {
		// With no open camera, the subclass hears of the failure at once instead of waiting for a
		// frame.
		if (camera == null) {
			onPictureCaptureFail();
			return;
		}
		camera.setOneShotPreviewCallback(pictureCallback);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (camera == null) return;
		try {
			camera.setPreviewTexture(surface);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the surface itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
