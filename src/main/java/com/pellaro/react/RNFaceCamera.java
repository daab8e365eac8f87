/*
 * A camera view that runs face detection on preview frames and reports each result to JavaScript
 * as the RNFaceCamera_evt_face_detect event. When a result allows it, the view requests a still
 * picture and skips preview frames for two seconds. The still is then detected with capture
 * forced; if no still has arrived once that window ends, later preview frames are detected with
 * capture forced instead. A result that has a capture closes the camera. Capture and detect
 * arguments from JavaScript are kept here and passed on to the view's FaceDetector.
 */
package com.pellaro.react;

import android.util.AttributeSet;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.pellaro.react.camera.Camera;
import com.pellaro.utils.support.face.AsyncDetectTask;
import com.pellaro.utils.support.face.FaceDetection;
import com.pellaro.utils.support.face.FaceDetector;

public class RNFaceCamera extends Camera {

    private ThemedReactContext context;
    private FaceDetector faceDetector;

    public RNFaceCamera(ThemedReactContext context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        faceDetector = new FaceDetector();
    }

    public RNFaceCamera(ThemedReactContext context) {
        this(context, null);
    }

    public ReadableMap captureArgs = null;
    public ReadableMap detectArgs = null;

    /**
     * Milliseconds when takePicture was last requested; 0 means no picture is pending.
     */
    private long timeCaptureStart = 0;

    private String TAG = "RNFaceCamera";

    public void setCaptureArgs(ReadableMap captureArgs) {
        this.captureArgs = captureArgs;
        faceDetector.setCaptureArgs(captureArgs);
    }

    public void setDetectArgs(ReadableMap detectArgs) {
        this.detectArgs = detectArgs;
        faceDetector.setDetectArgs(detectArgs);
    }

    /**
     * While true, onFaceDetect requests no new pictures; only onPictureCapture clears it.
     */
    private boolean forceCaptureByFrame = false;

    @Override
    protected void onPreviewFrame(byte[] data, int width, int height, int faceAngle) {

        // E.g. a picture requested at t=10000 skips frames up to 11999; a frame at 12000 with no
        // still yet sets forceCaptureByFrame. With timeCaptureStart at 0 the difference is always
        // at least 2000, so no frame is skipped.
        long currentTime = System.currentTimeMillis();

        // skip frames for 2s after a picture was requested
        if (currentTime - timeCaptureStart < 2000)
            return;

        // picture still pending after 2s: capture from the preview frame instead
        if (timeCaptureStart > 0)
            forceCaptureByFrame = true;

        AsyncDetectTask asyncDetectTask = new AsyncDetectTask(this, faceDetector, data, width, height, faceAngle, forceCaptureByFrame);

        asyncDetectTask.run();
    }

    @Override
    protected void onPictureCapture(byte[] data, int width, int height, int faceAngle) {

        AsyncDetectTask asyncDetectTask = new AsyncDetectTask(this, faceDetector, data, width, height, faceAngle, true);
        asyncDetectTask.run();

        // Reset after detection so the next preview frame is processed and a later result can
        // request a picture again.
        timeCaptureStart = 0;
        forceCaptureByFrame = false;
    }

    @Override
    protected void onPictureCaptureFail() {
        // Only the pending time is cleared; forceCaptureByFrame keeps its value.
        timeCaptureStart = 0;
    }

    public void onFaceDetect(FaceDetection faceDetection) {

        // Clearing the pending time means frames are not skipped if the camera is opened again.
        if (faceDetection != null && faceDetection.hasCapture()) {
            timeCaptureStart = 0;
            closeCamera();
        }

        // If takePicture throws, the error is printed and timeCaptureStart stays set, so frames
        // are still skipped for 2 s and then handled by forced frame capture.
        if (faceDetection != null && faceDetection.isNextCanCapture() && !forceCaptureByFrame) {
            try {
                timeCaptureStart = System.currentTimeMillis();
                takePicture();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null result is still reported, with a null payload.
        raiseEvent("RNFaceCamera_evt_face_detect", faceDetection == null ? null : faceDetection.toWritableMap());
    }

    /**
     * Uses the view's own themed context, not GreatPackage's static one.
     */
    private void raiseEvent(String name, Object value) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, value);
    }
}
