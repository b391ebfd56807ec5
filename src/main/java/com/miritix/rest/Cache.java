/*
 * Contract for a keyed object cache that RestService reads from. Values are added with a
 * time-to-live and an optional storage type. They are read back as a Jackson-described type
 * through get or getNoExpire; RestService uses getNoExpire while offline. Entries can be removed,
 * cleared or cleaned up by type flags, and key builds the keys.
 */
package com.miritix.rest;

import app.Callback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

public interface Cache {

   
    
    /**
     * The storage types are distinct single bits so they can be or-ed together: IMAGE is 1<<3 (8)
     * and FILE is 1<<4 (16).
     */
    public static final int TYPE_MEM = 1 << 0;
    public static final int TYPE_DISK = 1 << 1;
    public static final int TYPE_SQL = 1 << 2;
    
    public static final int TYPE_FILE = 1 << 4;
    public static final int TYPE_IMAGE = 1 << 3;
    
    /** bitstring for all cache types */
    public static final int TYPE_ANY = TYPE_MEM | TYPE_DISK | TYPE_SQL | TYPE_IMAGE | TYPE_FILE;

    /**
     * Sentinel ttl of -1, outside any positive duration.
     */
    public static final long NO_EXPIRE = -1;

    boolean add(String key, Object value, long ttl);

    /**
     * CacheNoOp returns false from both add forms.
     */
    boolean add(String key, Object value, int type, long ttl);

    boolean exists(String key);

    <T> T get(String key, TypeReference type);
    <T> T get(String key, JavaType type);
    <T> T get(String key, Class<?> type);
    <T> T get(String key, Class<?> type, JavaType valueType, TypeReference typeref);
    
    <T> T getNoExpire(String key, TypeReference type);
    <T> T getNoExpire(String key, JavaType type);
    <T> T getNoExpire(String key, Class<?> type);
    <T> T getNoExpire(String key, Class<?> type, JavaType valueType, TypeReference typeref);
    
    Object remove(String key);
    Object remove(String key, int type);

    void clear(int flags);

    void clear();

    void cleanup(Callback<Void> cb);
    void cleanup(int flags, Callback<Void> cb);

    
    /**
     * RestService.cacheKey builds its keys through this method whenever its cache field is
     * non-null.
     */
    String key(Object... args);

}
