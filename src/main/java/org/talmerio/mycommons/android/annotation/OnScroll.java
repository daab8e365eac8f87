/*
 * Runtime field annotation carrying one or more view ids for a scroll binding, plus a parentId
 * that reads as 0 when left out.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 View.setOnScrollListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnScroll {

    public int[] value();

    public int parentId() default 0;
}
