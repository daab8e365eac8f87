/*
 * Asks Android for runtime permissions on the main activity and settles a React Native promise
 * with the outcome. doRequest maps short aliases to Android permission names, collects those not
 * yet granted, and resolves at once if none remain. Otherwise it requests them, and the listener
 * resolves when every result is granted or rejects with "USER_REJECT". The pending promise is kept
 * in one instance field, so a second doRequest made before results arrive replaces the promise the
 * listener settles.
 */
package com.pellaro.utils.support;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.PermissionListener;
import com.pellaro.aoao.MainActivity;

import java.util.ArrayList;

public class Permission {

    private Promise promise = null;
    public static final String PERMISSION_GEO ="GEO";
    public static final String PERMISSION_RECORD ="RECORD";
    public static final String PERMISSION_CAMERA ="CAMERA";
    public static final String PERMISSION_PICTURE ="PICTURE";


    public void doRequest(Promise promise, String... permissions) {

        this.promise = promise;
        ArrayList<String> request = new ArrayList<>();
        // GEO adds both fine and coarse location. Any name not among the four aliases is passed
        // through unchanged as an Android permission string.
        for(String permission : permissions) {
            if (PERMISSION_GEO.equals(permission)) {
                checkGranted(Manifest.permission.ACCESS_FINE_LOCATION, request);
                checkGranted(Manifest.permission.ACCESS_COARSE_LOCATION, request);
            }
            else if (PERMISSION_RECORD.equals(permission)) {
                checkGranted(Manifest.permission.RECORD_AUDIO, request);
            }
            else if (PERMISSION_CAMERA.equals(permission)) {
                checkGranted(Manifest.permission.CAMERA, request);
            }
            else if (PERMISSION_PICTURE.equals(permission)) {
                checkGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, request);
            }
            else {
                checkGranted(permission, request);
            }
        }

        if (request.size() ==0) {
            promise.resolve(null);
            return;
        }

        String []permissionArray = new String[request.size()];
        for(int i =0;i< request.size();i++) {
            permissionArray[i] =request.get(i);
        }
        // The listener does not check request code 1111; it evaluates any results the activity
        // delivers to it.
        MainActivity.activity.requestPermissions(permissionArray, 1111, listener);

    }



    private void checkGranted(String permission, ArrayList<String> request) {
        if (ActivityCompat.checkSelfPermission(MainActivity.activity,  permission) != PackageManager.PERMISSION_GRANTED) {
            request.add(permission);
        }

    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Starting from length > 0 makes an empty result, as delivered for an interrupted
            // request, count as not granted. For example, results {GRANTED, DENIED} turn the flag
            // false at the second entry, which leads to rejection.
            boolean isAllGranted = grantResults.length > 0;
            for(int i =0;i < permissions.length;i++) {
                boolean isGranted =(grantResults[i] == PackageManager.PERMISSION_GRANTED);
                isAllGranted = isGranted && isAllGranted;
            }
            if(promise ==null) {
                return false;
            }
            if (!isAllGranted) {
                promise.reject("USER_REJECT", "获取权限失败");
                return false;
            }
            promise.resolve(null);
            return true;
        }
    };
}
