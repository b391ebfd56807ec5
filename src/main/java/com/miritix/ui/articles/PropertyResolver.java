/*
 * Resolves a value on an instance from one or more property arguments.
 */
package com.miritix.ui.articles;

public interface PropertyResolver {
    Object resolve(Object instance, Object... property);
}
