/*
 * Support-library FragmentActivity base that logs each lifecycle callback through McLog once the
 * framework method has returned, and it stores the activity in a protected context field. Its
 * behavior matches the plain Activity base, so code can pick either base according to whether it
 * needs support fragments.
 */
package org.talmerio.mycommons.android.base;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import org.talmerio.mycommons.android.log.McLog;

/**
 * <p>
 * v4包中fragment类型activity基类，此类已包含生命周期中的日志打印
 * </p>
 * <p>
 * 如果上层使用的Activity继承此类，同样兼容
 * </p>
 */
public abstract class BaseV4FragmentActivity extends FragmentActivity {
    /**
     * 当前Activity的上下文，在onCreate中赋值
     */
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call must come first, because FragmentActivity restores its fragments during
        // onCreate, and Android throws if a lifecycle super call is missing.
        super.onCreate(savedInstanceState);
        // Only assigned here, so context stays null in subclass code that runs before
        // super.onCreate.
        context = this;
        McLog.md(this, "onCreate");
    }

    @Override
    protected void onStart() {
        super.onStart();
        McLog.md(this, "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        McLog.md(this, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        McLog.md(this, "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        McLog.md(this, "onStop");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logged after super, so this line appears once the framework teardown has already run.
        McLog.md(this, "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        McLog.md(this, "onRestart");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This method is invoked only for configuration changes the manifest lists as handled; any
        // other change recreates the activity instead of calling it.
        super.onConfigurationChanged(newConfig);
        McLog.md(this, "onConfigurationChanged");
    }

}
