/*
 * Marks a field with view ids for a compound button checked-change binding; runtime retention lets
 * reflection read it, and parentId defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替代 Compound.setOnCheckedChangedListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnCompoundButtonCheckedChange {
    public int[] value();
    
    public int parentId() default 0;
}
