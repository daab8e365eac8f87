/*
 * Field annotation read at runtime that lists adapter view ids for an item-click binding; the
 * array allows several ids, and parentId defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 AdapterView.setOnItemClickListener()
 * 用法参照{@link OnClick}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnItemClick {
    public int[] value();
    
    public int parentId() default 0;
}
