/*
 * Supplies one shared Cache that stores nothing. Each add and exists answers false, and each get,
 * getNoExpire, remove and key answers null. The clear and cleanup methods do nothing, and neither
 * cleanup method ever invokes its callback.
 */
package com.miritix.rest;

import app.Callback;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

public class CacheNoOp {

     /**
      * RestService.defaultCache starts as this instance. A service without its own cache therefore
      * misses every lookup: online, tryGet falls through and returns false; offline, it delivers
      * OfflineError.
      */
     public static final Cache instance = new Cache() {

        @Override
        public String key(Object... args) {
            // Returning null makes RestService.cacheKey return null as well, because its
            // dot-joining fallback runs only when the cache field itself is null.
            return null;
        }

        @Override
        public boolean add(String key, Object value, long ttl) {
            // false reports that nothing was stored.
            return false;
        }

        @Override
        public boolean add(String key, Object value, int type, long ttl) {
            return false;
        }

        @Override
        public <T> T get(String key, TypeReference type) {
            return null;
        }

        @Override
        public <T> T get(String key, JavaType type) {
            return null;
        }

        @Override
        public <T> T get(String key, Class<?> type) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String key, TypeReference type) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String key, JavaType type) {
            return null;
        }

        @Override
        public <T> T getNoExpire(String key, Class<?> type) {
            return null;
        }

        @Override
        public Object remove(String key) {
            return null;
        }

        @Override
        public Object remove(String key, int type) {
            return null;
        }

        @Override
        public void clear(int flags) {

        }

        @Override
        public void clear() {

        }

        @Override
        public void cleanup(Callback<Void> cb) {

        }

        // The callback is never invoked, so a caller waiting for cleanup to finish gets no signal
        // from this cache.
        @Override
        public void cleanup(int flags, Callback<Void> cb) {

        }

       @Override
       public <T> T get(String key, Class<?> type, JavaType valueType, TypeReference typeref) {
           return null;
       }

       @Override
       public <T> T getNoExpire(String key, Class<?> type, JavaType valueType, TypeReference typeref) {
           return null;
       }

       @Override
       public boolean exists(String key) {
           // Always false, consistent with every get returning null.
           return false;
       }
   };
    
    
}
