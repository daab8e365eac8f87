/*
 * Holds one detected face, with its centre, size and quality in image pixels, and can cut a square
 * around it from the frame's pixels and encode it as Base64 JPEG. captureIfNeed first computes the
 * crop rectangle, then captureImage fills capture from it, and toWritableMap hands the result to
 * React Native with positions divided by the image width. compareTo orders detections by quality
 * q, so sorting puts the lowest quality first.
 */
package com.pellaro.utils.support.face;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class FaceDetection implements Comparable {
    public double r,c,s,q;
    public int imageWidth,imageHeight;
    private  boolean _isNextCanCapture;
    private long time =0;
    private boolean captureNeed;
    private String capture =null;
    private String captureStatus =null;
    public String captureError =null;
    public Rect cropRect =null;


    FaceDetection(double centerY,double centerX,double size,double quality,int imageWidth,int imageHeight,boolean captureNeed) {
        this.r =centerY;
        this.c =centerX;
        this.s =size;
        this.q =quality;
        this.imageWidth =imageWidth;
        this.imageHeight =imageHeight;
        this.captureNeed =captureNeed;
    }


    @Override
    public int compareTo(Object anotherInstance) {
        FaceDetection compareObj =(FaceDetection)anotherInstance ;
        return Double.compare(q,compareObj.q);
    }


    public WritableMap toWritableMap() {
        WritableMap resp = Arguments.createMap();
        // All three geometric values are divided by imageWidth. For example, c=320 in a 640-wide
        // image gives centerX 0.5, and s=200 gives radius 0.15625.
        resp.putDouble("centerX",c/ imageWidth);
        resp.putDouble("centerY",r/ imageWidth);
        resp.putDouble("radius",s / 2 / imageWidth);
        resp.putDouble("q",q);
        resp.putDouble("imageWidth",imageWidth);
        resp.putDouble("imageHeight",imageHeight);
        resp.putString("time",time+"");
        if (capture !=null && captureNeed) resp.putString("capture",capture);
        if (captureError !=null) resp.putString("captureError",captureError);
        if (captureStatus !=null) resp.putString("captureStatus",captureStatus);
        return resp;

    }

    public void setTime(long time) {
        this.time =time;
    }


    public boolean captureIfNeed(double r,double l,double w,double h,double scale) {

        if (!captureNeed) {
            this._isNextCanCapture =true;
            return false;
        }
        // The half-side is 1.25 times the face radius. For example, s=100, r=200 and c=150 give
        // dx=(int)(50*1.25)=62, so the rectangle is left 88, top 138, right 212, bottom 262. Only
        // top and left are clamped here; adjustRect clamps right and bottom later.
        int dx =(int)(((int) s /2)* 1.25);
        int top = (int) this.r -dx;
        if (top<=0) top=0;

        int left =(int)c -dx;
        if (left <=0) left =0;
        cropRect= new Rect(left,top,(int)c +dx,(int)this.r +dx);
        return true;
    }

    public boolean hasCapture() {
        return capture !=null;
    }

    void captureImage(int[] iPixal, int maxLength) {
        if (cropRect ==null) return;
        adjustRect(iPixal, imageWidth, cropRect);
        int []cropPixel =iPixal;
        try {
            // Copies the rectangle one row at a time from the flat row-major array. If any copy
            // throws, cropPixel falls back to the whole frame, and the bitmap below uses the full
            // imageWidth by imageHeight.
            cropPixel =new int[cropRect.width()* cropRect.height()];
            for(int i= cropRect.top; i< cropRect.bottom; i++) {
                int row = imageWidth *i;
                try {
                    System.arraycopy(iPixal, row + cropRect.left, cropPixel, cropRect.width() * (i-cropRect.top), cropRect.width());
                }catch (Exception e) {
                    cropPixel =iPixal;
                    Log.d("FaceDetection","imageWidth:"+imageWidth+",rowIndex:"+row+",top:"+cropRect.top+",r:"+r);
                    e.printStackTrace();
                    break;
                }
            }
        }catch (Exception e) {
            cropPixel =iPixal;
        }
        Bitmap img =null;
        if (cropPixel == iPixal) {
            img =Bitmap.createBitmap(cropPixel,imageWidth,imageHeight, Bitmap.Config.ARGB_8888);
        }else {
            img =Bitmap.createBitmap(cropPixel,cropRect.width(), cropRect.height(), Bitmap.Config.ARGB_8888);
        }
        // lower the JPEG quality step by step until the encoded image fits maxLength
        String captureNow =null;
        // Tries JPEG qualities 100, 90, 80, 70 and 60, stopping at the first Base64 string no
        // longer than maxLength. If none fits, the quality-60 string is kept.
        for (int i = 100; i > 50; i = i - 10) {
            ByteArrayOutputStream os = null;
            try {
                os = new ByteArrayOutputStream();
                img.compress(Bitmap.CompressFormat.JPEG, i, os);
                os.flush();
                os.close();
                captureNow =Base64.encodeToString(os.toByteArray(), Base64.DEFAULT);
                if (captureNow.length() > maxLength) continue;
            } catch (IOException e) {
                captureStatus += "Error:" + e.getMessage();
                e.printStackTrace();
                captureError = e.getMessage();
                break;
            } finally {
                if (os != null) {
                    try {
                        os.flush();
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
        this.capture =captureNow;
        // After this, either capture or captureError is set; UNKNOWN covers a missing capture with
        // no recorded error.
        if (capture ==null && captureError ==null) {
            captureError ="UNKNOWN";
        }


    }

    public boolean isNextCanCapture() {
        return this._isNextCanCapture;
    }

    public static void adjustRect(int []iPixel,int imageWidth,Rect rect) {
        rect.left = Math.max(rect.left,0);
        rect.right = Math.min(rect.right, imageWidth);
        // The number of rows is the array length divided by the width, which caps bottom; for
        // example, 307200 pixels at width 640 give 480. sort then swaps any reversed edges so the
        // width and height are not negative.
        int y = iPixel.length /imageWidth;
        rect.bottom = Math.min(rect.bottom, y);
        rect.sort();
    }
}
