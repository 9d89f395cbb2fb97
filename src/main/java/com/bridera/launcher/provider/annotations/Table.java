/*
 * Class-level marker read by CommonDatabase.doUpdate. When its version lies in an upgrade step,
 * column scanning for that class is skipped, and op ADD creates the whole table.
 */
package com.bridera.launcher.provider.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {

	public enum OP {
		DEFAULT,
		ADD,
	}
	public OP op() default OP.DEFAULT;
	public int version() default 1;
}
