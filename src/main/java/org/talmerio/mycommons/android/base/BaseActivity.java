/*
 * Activity base class whose lifecycle overrides each call the framework method first and then log
 * the callback name through McLog together with this instance. It also stores the activity as a
 * protected context field. Subclasses keep all of this behavior as long as they call super in
 * their own overrides.
 */
package org.talmerio.mycommons.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import org.talmerio.mycommons.android.log.McLog;

/**
 * <p>
 * activity基础类，包含生命周期的日志打印
 * </p>
 * <p>
 * 如果上层使用的Activity继承此类，同样兼容
 * </p>
 */

public abstract class BaseActivity extends Activity {
    /**
     * 当前Activity的上下文，在onCreate中赋值
     */
    protected Context context;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the super call in lifecycle methods and throws if it is skipped, so it
        // runs before any logging.
        super.onCreate(savedInstanceState);
        // The field is set only here, so a subclass sees null in context until its own onCreate
        // has called super.onCreate.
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
        McLog.md(this, "onDestroy");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when a stopped activity comes back, just before onStart, so the log shows onRestart
        // and then onStart.
        McLog.md(this, "onRestart");
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for changes the manifest declares the activity handles itself;
        // other changes recreate the activity, which shows up in the log as onDestroy followed by
        // onCreate.
        super.onConfigurationChanged(newConfig);
        McLog.md(this, "onConfigurationChanged");
    }
}
