/* Stand-in for ActiveAndroid (not served): a Model field stored as a column. */
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Required here, whereas ActiveAndroid defaults it to the field name.
     */
    String name();
}
