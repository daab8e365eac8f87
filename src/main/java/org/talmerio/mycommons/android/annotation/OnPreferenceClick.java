/*
 * Runtime field annotation holding preference keys as strings for a click binding, with no
 * parentId member.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Preference 中属性点击事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnPreferenceClick {
    public String[] value();
}
