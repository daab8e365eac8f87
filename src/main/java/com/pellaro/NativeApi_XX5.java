package com.pellaro;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.pellaro.utils.support.face.FaceDetection;
import com.pellaro.utils.support.face.FaceDetector;

public class NativeApi_XX5 {

    public static void doFaceDetect(String path, ReadableMap face, ReadableMap options, final Promise promise) {
        try {
            FaceDetector faceDetector = new FaceDetector(face, options);
            FaceDetection faceDetection = faceDetector.detectFaceByFilePath(path);
            promise.resolve(faceDetection==null?null:faceDetection.toWritableMap());
        }catch (Exception e){
            e.printStackTrace();
            promise.reject(e);
        }
    }
}
