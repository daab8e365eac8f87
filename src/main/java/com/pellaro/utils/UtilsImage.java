/*
 * Reads and applies EXIF orientation for image files on the device. doImageReadExif reports a
 * file's orientation tag and resolved path, and doImageFixOrientation takes that tag back with the
 * path and rewrites the file upright in place. doImageCompress does both steps for each image on a
 * background thread and writes JPEGs to separate targets. All rotation goes through
 * fixOrientation, which handles only the 90, 180 and 270 degree cases.
 */
package com.pellaro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.pellaro.aoao.MainActivity;
import com.imagepicker.utils.RealPathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UtilsImage {
    /**
     * Always resolves, even when the EXIF read fails: the map then carries orientation 0 and an
     * "ERROR" message, so callers must check that key rather than wait for a reject. A file
     * without the tag gives ORIENTATION_NORMAL.
     */
    public static void doImageReadExif(String uri, Promise promise) {
        Uri mUri = Uri.parse(uri);
        // Turns a content or file URI into a filesystem path, because ExifInterface is given a
        // path here.
        String path = RealPathUtil.getRealPathFromURI(MainActivity.activity, mUri);
        WritableMap data = Arguments.createMap();

        int orientation = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
            data.putString("ERROR", e.getMessage());
        }
        Log.d("doReadImageOrientation", "doReadImageOrientation:" + path + "," + orientation);
        data.putInt("Orientation", orientation);
        // The "originalUri" value is the resolved path, the form that doImageFixOrientation
        // expects under its "path" key.
        data.putString("originalUri", path);
        promise.resolve(data);
    }

    /**
     * Expects "path" and "Orientation" keys, as produced by doImageReadExif. The file is
     * overwritten as a JPEG at quality 100 even when no rotation is needed, since fixOrientation
     * then hands back the same bitmap.
     */
    public static void doImageFixOrientation(ReadableMap data, Promise promise) {
        String path = data.getString("path");
        int orientation = data.getInt("Orientation");
        if (path == null) {
            promise.reject(new Throwable("Path is Null"));
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turning inScaled off keeps the file's pixel size instead of scaling it for screen
        // density.
        options.inScaled = false;
        Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);
        if (bitmapOrg == null) {
            promise.reject(new Throwable("Image is not decodable"));
            return;
        }
        Bitmap bitmapFixed = fixOrientation(bitmapOrg, orientation);
        try {
            File file = new File(path);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmapFixed.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                // Closing in finally releases the file even if compress or flush throws; the
                // exception still reaches the outer catch and rejects.
                bos.close();
            }
            promise.resolve(null);
        } catch (Exception e) {
            promise.reject(e);
        }

    }

    public static void doImageCompress(ReadableMap data, Promise promise) {
        // Decoding and re-encoding run on a new thread, and the promise resolves only after every
        // item has been tried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int quality = data.getInt("quality");
                ReadableArray paths = data.getArray("paths");
                ReadableArray targets = data.getArray("targets");
                WritableArray result = Arguments.createArray();
                // Paths and targets are paired by index, so targets needs at least as many entries
                // as paths. A null path entry is skipped, and an item that fails is printed and
                // skipped, so the result can hold fewer entries than paths.
                for (int i = 0; i < paths.size(); i++) {
                    String uri = paths.getString(i);
                    if (uri == null) continue;
                    Uri mUri = Uri.parse(uri);
                    String path = RealPathUtil.getRealPathFromURI(MainActivity.activity, mUri);
                    String target = targets.getString(i);

                    int orientation = 0;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inScaled = false;
                    try {
                        ExifInterface exif = new ExifInterface(path);
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bitmap bitmapOrg = BitmapFactory.decodeFile(path, options);
                        Bitmap bitmap = fixOrientation(bitmapOrg, orientation);
                        File targetFile = new File(target);
                        if (!targetFile.exists()) targetFile.createNewFile();
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
                        bos.flush();
                        bos.close();
                        WritableMap returnData = Arguments.createMap();
                        returnData.putString("path", target);
                        // Sizes are taken after rotation: a 4000x3000 image tagged ROTATE_90
                        // reports width 3000 and height 4000.
                        returnData.putInt("width", bitmap.getWidth());
                        returnData.putInt("height", bitmap.getHeight());
                        result.pushMap(returnData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                promise.resolve(result);
            }
        }).start();
    }

    /**
     * Maps the three rotation tags to clockwise angles and returns org itself for every other
     * value, including normal, undefined and the mirrored tags. createBitmap with the rotation
     * matrix yields a new bitmap whose width and height are swapped for 90 and 270, and filtering
     * smooths the resampling.
     */
    private static Bitmap fixOrientation(Bitmap org, int orientation) {
        int angle = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                angle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                angle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                angle = 270;
                break;
            default:
                return org;
        }
        int width = org.getWidth();
        int height = org.getHeight();

        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(angle);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(org, 0, 0, width, height, matrix, true);
    }
}
