package org.talmerio.mycommons.android.annotation.helper;

import android.app.Activity;
import android.view.View;

import org.talmerio.mycommons.android.msg.MsgHelper;

/**
 * 注入帮助类，简化Activity中对控件的处理，并负责消息的注册与解除
 */
public class InjectHelper {
    
    /**
     * 使用Activity的decorView作为容器进行注入
     * 
     * @param clz
     *            需要注入的目标对象
     * @param act
     *            提供decorView的Activity
     */
    public static void init(Object clz, Activity act) {
        // Scans the whole window, so setContentView must already have run or no views will be
        // found.
        init(clz, act.getWindow().getDecorView());
    }
    
    /**
     * 在给定的View容器中查找元素并注入
     * 
     * @param clz
     *            需要注入的目标对象
     * @param decorView
     *            查找元素所用的容器View
     */
    public static void init(Object clz, View decorView) {
        // A new proxy is built on each call; calling twice binds the target's fields again.
        new HelperProxy(clz, decorView).init();
    }
    
    /**
     * 注册消息中心
     * 
     * @param obj
     *            需要注册处理消息的目标对象
     */
    public static void registMsg(Object obj) {
        // Pair each registration with unRegistMsg so the object is not left registered after it is
        // finished.
        MsgHelper.getInstance().registMsg(obj);
    }
    
    /**
     * 解除消息注册
     * 
     * @param obj
     *            需要解除消息绑定的目标对象
     */
    public static void unRegistMsg(Object obj) {
        // Call when the object leaves use, such as in onDestroy, to match registMsg.
        MsgHelper.getInstance().unRegistMsg(obj);
    }
}
