/*
 * Runtime field annotation listing preference keys as strings for a change binding; unlike the
 * view annotations, it has no parentId member.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference中属性更改事件，替代
 * Preference.setOnPreferenceChangeListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnPreferenceChange {
    public String[] value();
}
