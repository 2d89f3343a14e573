package org.jeecg.common.aspect.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jeecg.common.constant.enums.LowAppAopEnum;

/**
 * Stand-in for the platform's low-code app annotation; inert here, nothing reads it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AutoLowApp {
    LowAppAopEnum action();

    String bizType();
}
