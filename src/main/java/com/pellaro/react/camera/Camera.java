package com.pellaro.react.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// 相机预览视图的基类：预览帧与拍照结果（NV21）交给子类
public abstract class Camera extends FrameLayout {

	protected AutoFitTextureView textureView;

	public Camera(Context context, AttributeSet attrs) {
		super(context, attrs);
		textureView = new AutoFitTextureView(context);
		addView(textureView);
	}

	protected abstract void onPreviewFrame(byte[] data, int width, int height, int faceAngle);

	protected abstract void onPictureCapture(byte[] data, int width, int height, int faceAngle);

	protected abstract void onPictureCaptureFail();

	public void openCamera() throws Exception {
	}

	public void closeCamera() {
	}

	public void takePicture() throws Exception {
	}
}
