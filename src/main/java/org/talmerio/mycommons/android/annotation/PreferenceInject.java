/*
 * Runtime field annotation holding a single preference key as a string; value has no default, so
 * every use must supply it.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 根据key查找Preference对象并注入，替代
 * PreferenceManager.findPreference(key)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PreferenceInject {
    public String value();
}
