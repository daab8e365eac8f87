/*
 * Stand-in for React Native's ReactActivity (the host program). It does the host's part that a
 * JVM can do: it makes the ReactApplicationContext, asks the app's ReactNativeHost for its
 * packages and creates their native modules and view managers. There is no JS engine, so the
 * screen lists what was created, and JS calls come from the launcher or tests. Permission
 * requests go to the system and their answer to the module's listener.
 */
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ReactActivity extends Activity implements PermissionAwareActivity {
    public ReactApplicationContext reactContext;
    public final List<NativeModule> nativeModules = new ArrayList<>();
    public final List<ViewManager> viewManagers = new ArrayList<>();
    private PermissionListener permissionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reactContext = new ReactApplicationContext(getApplication());
        StringBuilder text = new StringBuilder("React Native host\nmodules:");
        for (ReactPackage reactPackage : ((ReactApplication) getApplication()).getReactNativeHost().getPackages()) {
            nativeModules.addAll(reactPackage.createNativeModules(reactContext));
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        for (NativeModule module : nativeModules) text.append(' ').append(module.getName());
        text.append("\nview managers:");
        for (ViewManager manager : viewManagers) text.append(' ').append(manager.getName());
        Log.i("ReactActivity", text.toString());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(this);
        info.setText(text);
        root.addView(info);
        setContentView(root);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
}
