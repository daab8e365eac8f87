/*
 * Marks a field with one or more adapter view ids for an item long-click binding; it stays visible
 * to reflection, and parentId defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 AdapterView.setOnItemLongClickListener()
 * 长按事件
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnItemLongClick {
    public int[] value();
    
    public int parentId() default 0;
}
