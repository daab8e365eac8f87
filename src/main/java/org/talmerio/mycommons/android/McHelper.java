/*
 * Creates OnMsg annotation values in code, with no annotated element needed; the factory returns
 * an object whose getters hand back the three arguments.
 */
package org.talmerio.mycommons.android;

import java.lang.annotation.Annotation;

import org.talmerio.mycommons.android.annotation.OnMsg;

/**
 * <p>
 * 此类与消息驱动框架实现有密切关系，在同一包名下
 * </p>
 * <p>
 * 创建消息实例，是消息驱动框架的一部分
 * </p>
 */
public class McHelper {
    /**
     * 创建OnMsg实例
     * 
     * @param msg
     *            消息值数组
     * @param ui
     *            是否使用UI线程
     * @param useLast
     *            是否使用最后一条消息
     * @return OnMsg实例
     */
    public static OnMsg makeOnMsg(final int[] msg, final boolean ui, final boolean useLast) {
        // Implementing the annotation interface directly makes this object an OnMsg, just as one
        // read from an annotated element by reflection would be.
        return new OnMsg() {

            @Override
            public Class<? extends Annotation> annotationType() {
                return OnMsg.class;
            }

            @Override
            public boolean useLastMsg() {
                return useLast;
            }

            @Override
            public boolean ui() {
                return ui;
            }

            @Override
            public int[] msg() {
                // The caller's array itself is returned, not a copy, so later changes to it show
                // through here.
                return msg;
            }
        };
    }
}
