// Stand-in for xUtils 2 (com.lidroid.xutils), not served by any registry: names the table of a bean class.
package com.lidroid.xutils.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    /** Table name; empty means the class name with dots turned into underscores. */
    String name() default "";
}
