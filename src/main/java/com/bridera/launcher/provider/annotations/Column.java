/*
 * Marks a static String field that holds a column name. CommonDatabase copies type and index into
 * the column definition, and during an upgrade it adds the column when op is ADD and version falls
 * inside the step.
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
public @interface Column {
	public enum OP {
		ADD,
		DEFAULT,
	}
	public String type() default "";
	public String index() default "";
	public OP op() default OP.DEFAULT;
	public int version() default 1;
}
