/*
 * Runtime field annotation naming view ids for a long-click binding; several ids fit in one
 * annotation, and parentId falls back to 0 when omitted.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 View.setOnLongClickListener()<br><br>
 * 用法及说明参照{@link OnClick}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnLongClick {
    public int[] value();
    
    public int parentId() default 0;
}
