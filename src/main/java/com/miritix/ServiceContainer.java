/*
 * Contract for registering service objects, optionally under a name, and looking them up by class.
 */
package com.miritix;

public interface ServiceContainer {

    public void registerService(Object service);

    public void registerService(String name, Object service);

    public <T> T service(Class<T> c);

    public <T> T service(String name, Class<T> c);
}
