/*
 * Throttles camera-frame face detection and runs it off the UI thread through an AsyncTask,
 * passing each result back to the camera view. The static lastTime and busyCount are shared by all
 * instances. A frame without capture is dropped while a detection is running or within 50 ms of
 * the previous start, whereas capture frames skip both checks. Every frame still waits for the
 * detector to be ready.
 */
package com.pellaro.utils.support.face;

import android.os.AsyncTask;
import android.util.Log;

import com.pellaro.react.RNFaceCamera;

public class AsyncDetectTask {

    private FaceDetector faceDetector;
    private RNFaceCamera faceCamera;
    private byte[] data;
    private int with,height,orientation;
    private boolean captureNeed;
    private long time =0;
    private static long lastTime =0;
    private static int busyCount =0;

    public AsyncDetectTask(RNFaceCamera faceCamera, FaceDetector faceDetector, byte[] data, int w, int h,int orientation,boolean captureNeed ) {
        this.faceCamera =faceCamera;
        this.faceDetector =faceDetector;
        this.data =data;
        this.with =w;
        this.height =h;
        this.orientation =orientation;
        this.captureNeed =captureNeed;
    }

    public static boolean isBusy() {
        // If more than 5000 ms have passed since the last start while still counted as busy, the
        // count is reset. This way a detection that never finishes stops blocking new frames.
        if(busyCount >=1 && System.currentTimeMillis()-lastTime >5000) {
            busyCount =0;
        }
        return busyCount >=1;
    }

    public void run() {
        long t =System.currentTimeMillis();

        if (!captureNeed &&isBusy()) { //忙时不行
            return;
        }

        if (!captureNeed && t -lastTime <50) { //间隔太小0.05不行
            return;
        }

        if (!faceDetector.isReady) { //未初始化完成的 不行
            return;
        }
        // time records when this frame was accepted and is later stamped onto its result.
        time =t;

        lastTime =t;
        busyCount++;
        new RunTask().execute(AsyncDetectTask.this);
    }


    static class RunTask extends AsyncTask<AsyncDetectTask,Void, FaceDetection> {
        AsyncDetectTask mTask;
        private long timeStart =0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.timeStart =System.currentTimeMillis();
        }

        @Override
        protected FaceDetection doInBackground(AsyncDetectTask... asyncTask) {
            mTask =asyncTask[0];
            return mTask.faceDetector.detectFace4Camera(mTask.data, mTask.with,mTask.height,mTask.orientation, mTask.captureNeed);
        }

        @Override
        protected void onPostExecute(FaceDetection faceDetection) {
            super.onPostExecute(faceDetection);
            if (faceDetection!=null) faceDetection.setTime(mTask.time);
            mTask.faceCamera.onFaceDetect(faceDetection);
            Log.d("FaceDetector","detectFace4Camera w:"+ mTask.with +",h:"+mTask.height +",Cost:"+(System.currentTimeMillis()-timeStart));
            if (busyCount > 0) busyCount--;
        }
    }

}
