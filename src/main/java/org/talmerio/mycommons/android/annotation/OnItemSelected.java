/*
 * Runtime field annotation carrying adapter view ids for an item-selected binding; value may hold
 * several ids, and parentId is 0 unless set.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 AdapterView.setOnItemSelectedListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnItemSelected {
    public int[] value();
    
    public int parentId() default 0;
}
