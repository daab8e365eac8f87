/*
 * Marks a field, readable by reflection, with view ids for a touch binding; value is an array, and
 * parentId defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 View.setOnTouchListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnTouch {
    public int[] value();
    
    public int parentId() default 0;
}
