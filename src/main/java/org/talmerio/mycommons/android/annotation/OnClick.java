/*
 * Marks a field, kept at runtime for reflection, with one or more view ids for a click binding.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 点击事件用代替 Button.setOnClickListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnClick {
    public int[] value();
    
    /**
     * Left out, parentId reads as 0.
     */
    public int parentId() default 0;
}
