package com.bridera.launcher.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NOTE
 * 此注解标记的类的字段将不被混淆，且避免<span style="color:red">改变任何相应的字段名字</span>。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface KeepField {

}
