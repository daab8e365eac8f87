/*
 * Receives the JPEG bytes from takePicture, stops or pauses the camera, marks it captured, plays
 * any custom shutter sound and packs the bytes with orientation, size, ratio and filter data into
 * a TuSdkResult. With outputImageData the result goes out at once carrying only raw bytes;
 * otherwise a worker thread reads Exif, decodes, crops, applies the filter and dispatches a
 * bitmap.
 */
package org.lasque.tusdk.core.utils.hardware;

import android.hardware.Camera;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.gpuimage.extend.FilterManager;
import org.lasque.tusdk.core.utils.image.BitmapHelper;
import org.lasque.tusdk.core.utils.image.ExifHelper;
import org.lasque.tusdk.core.utils.image.ImageOrientation;
import org.lasque.tusdk.core.utils.hardware.TuSdkCamera.CameraState;

class TuSdkCameraPictureCallback implements Camera.PictureCallback {

    final TuSdkCamera camera;

    TuSdkCameraPictureCallback(TuSdkCamera camera) {
        this.camera = camera;
    }


    @Override
    public void onPictureTaken(final byte[] data, final Camera arg) {

        // 停止摄像头
        if (camera.autoReleaseAfterCaptured) {
            // With autoReleaseAfterCaptured the camera is closed; otherwise only rendering pauses,
            // so resume can continue.
            camera.release();
        } else {
            camera.pause();
        }
        camera.setState(CameraState.StateCaptured);
        if(camera.captureSoundPlayer != null) camera.captureSoundPlayer.start();

        final TuSdkResult result = new TuSdkResult();
        // A front camera's picture is flipped like its preview unless front mirroring is disabled.
        boolean mirror = camera.isFaceFront() && !camera.isDisableMirrorFrontFacing();
        result.imageOrientation = ImageOrientation.getValue(camera.captureOrientation, mirror);
        result.imageData = data;
        result.outputSize = camera.getOutputSize();
        result.imageSizeRatio = camera.getRegionRatio();
        result.filterCode = camera.filterCode;
        result.filterParams = camera.gpuImage.getfilterParams();
        if (camera.outputImageData) {
            camera.dispatchPictureResult(result);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 获取图片Exif信息
                    result.metadata = ExifHelper.getExifInterface(result.imageData);
                    result.image = BitmapHelper.imageDecode(result.imageData, false);

                    // 裁剪大小
                    result.image = BitmapHelper.imageCorpResize(result.image,
                            result.outputSize, result.imageSizeRatio, result.imageOrientation, false);

                    // 添加滤镜
                    if (result.filterCode != null)
                        result.image = FilterManager.shared().process(result.image, result.filterCode, result.filterParams, 0.2f);

                    // 设置图片方向参数
                    result.fixedMetadata();

                    // The bytes are dropped after processing, so only the bitmap and metadata
                    // reach the listener.
                    result.imageData =null;
                    camera.dispatchPictureResult(result);
                }
            }).start();

        }

    }
}
