/*
 * Field annotation, kept at runtime, listing one or more view ids for a focus-change binding, with
 * an optional parentId that defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 View.setOnFocusChangeListener(listener)
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnFocusChange {
    public int[] value();
    
    public int parentId() default 0;
}
