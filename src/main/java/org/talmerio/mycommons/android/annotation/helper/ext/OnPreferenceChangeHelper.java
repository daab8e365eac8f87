/*
 * Helper tied by its type argument to OnPreferenceChange, so each doHelp call receives that
 * annotation along with the field it sits on.
 */
package org.talmerio.mycommons.android.annotation.helper.ext;

import android.view.View;

import java.lang.reflect.Field;

import org.talmerio.mycommons.android.annotation.OnPreferenceChange;
import org.talmerio.mycommons.android.annotation.helper.BaseHelper;

/**
 * {@link OnPreferenceChange}的注入帮助类，目前为空实现
 */
public class OnPreferenceChangeHelper extends BaseHelper<OnPreferenceChange> {
    
    /**
     * Passes the target object and container view straight to BaseHelper and keeps no state of its
     * own.
     */
    public OnPreferenceChangeHelper(Object target, View decorView) {
        super(target, decorView);
    }

    /**
     * The body uses none of its arguments, so a call returns without any effect.
     */
    @Override
    public void doHelp(OnPreferenceChange annotation, Field field,
            String method, final Object evntHandler) {
    }

}
