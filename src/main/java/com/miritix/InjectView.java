/*
 * Marks members for view injection at runtime. A value left at -1 means the id is looked up by
 * name, or by the field's own name when name is empty.
 */
package com.miritix;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface InjectView {

	public int value() default -1;
	public String name() default "";
}
