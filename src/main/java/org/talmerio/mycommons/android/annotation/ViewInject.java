/*
 * Runtime field annotation with three int members, value, id and parentId, each reading as 0 when
 * omitted, so a use may leave any of them out.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * View注入注解，parentId为可选属性，仅当在复杂布局中使用
 * 
 * <pre>
 * eg:定义一个View 控件引用
 * 
 * &#064;ViewInject(R.id.form_edit_title)
 * private EditText titleEdit;
 * </pre>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    
    public int value() default 0;
    
    public int id() default 0;
    
    public int parentId() default 0;
}
