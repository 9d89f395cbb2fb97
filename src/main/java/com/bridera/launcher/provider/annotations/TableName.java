/*
 * Marks the static field holding the table name. CommonDatabase reads that field's own value
 * rather than this annotation's value().
 */
package com.bridera.launcher.provider.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface TableName {
	public String value() default "";
}
