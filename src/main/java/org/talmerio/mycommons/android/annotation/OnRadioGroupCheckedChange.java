/*
 * Marks a field with radio group view ids for a checked-change binding; it is retained at runtime,
 * accepts several ids, and parentId defaults to 0.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * RadioGroup.checkedChange()事件，替代
 * RadioGroup.setOnCheckedChangeListener()
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface OnRadioGroupCheckedChange {
    public int[] value();
    
    public int parentId() default 0;
}
