package com.bridera.launcher.base.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * NOTE
 * 此注解标记的类的方法将不被混淆，且避免<span style="color:red">改变任何相应的方法名字</span>。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface KeepMethod {

}
