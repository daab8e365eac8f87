/*
 * Runtime field annotation that pairs a resource id with a ResType; neither member has a default,
 * so both must be written out.
 */
package org.talmerio.mycommons.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入资源文件。参考{@link ResType}
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ResInject {

    public int id();

    public ResType type();
}
