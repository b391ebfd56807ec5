/*
 * A marker annotation kept at runtime, so reflection can find members to fill with a service
 * looked up by their type.
 */
package com.miritix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectService {

}
