/*
 * Base for REST clients that decides whether a read can be answered without a new network call.
 * tryGet first checks isOnline. Offline, it answers from the no-expire cache lookup or fails with
 * OfflineError, and it returns true in every case. Online, it first joins an in-flight Request
 * registered under the same key in the shared executingRequests map, then tries the regular cache,
 * and returns false only when the caller must issue the call itself.
 */
package com.miritix.rest;

import app.Callback;
import app.StringUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JavaType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestService {

    /**
     * Values in milliseconds: HOURS is 3,600,000 and MINS is 60,000.
     */
    public final static int HOURS = (60 * 60) * 1000;
    public final static int MINS = (60) * 1000;

    private static final Logger log = LoggerFactory.getLogger(RestService.class);

    /**
     * Read only when a service's cache field is initialized, so reassigning it later leaves
     * existing services unchanged.
     */
    public static Cache defaultCache = CacheNoOp.instance;

    /**
     * Static and synchronized, so one map keyed by cache key is shared by every RestService
     * instance and thread.
     */
    static Map<String, Request<?>> executingRequests = Collections
            .synchronizedMap(new HashMap<String, Request<?>>());

    public abstract boolean isOnline();
    
    protected Cache cache = defaultCache;
    
    public RestService setCache(Cache cache) {
        this.cache = cache;
        return this;
    }

    public Cache getCache() {
        return cache;
    }
    
    /**
     * Returns true when cb has been answered here or will be answered by a joined request, and
     * false when the caller must perform the request. The public overloads pass exactly one of
     * clazz, type or typeRef as non-null.
     */
    private <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> cb, Class<T> clazz, JavaType type, TypeReference typeRef) {
        
        boolean handled = true;

        if (!isOnline()) {

            if (useCache) {
                T cacheItem = (T) cache.getNoExpire(cacheKey, clazz, type, typeRef);
                if (cacheItem != null) {
                    log.info("offline cache hit {} ", cacheKey);
                    
                    // If onResult throws, the same callback receives that exception through
                    // onError; a second failure is only logged.
                    try {
                        cb.onResult(cacheItem);
                        return handled;    
                    } catch (Exception e) {
                        try {
                            cb.onError(e);
                        } catch (Exception e2) {
                            log.error("offline cache error", e2);
                        }
                        
                        return handled;
                    }
                    
                }    
            }
            
            // Reached on a cache miss or when useCache is false; handled stays true, so the caller
            // must not start a request.
            cb.onError(new OfflineError());

        } else {
            
            try {
                // An in-flight request is checked before the cache so concurrent callers share one
                // network result; addCallback replays the result if that request has already
                // finished.
                Request<T> req = (Request<T>) executingRequests.get(cacheKey);
                if (req != null) {
                    log.info("executing request cache hit {} ", cacheKey);
                    req.addCallback(cb);
                    return handled;
                }    
            } catch (Throwable t) {
                t.printStackTrace();
            }
            
            if (useCache) {
                // Unlike the offline path, an exception thrown by cb.onResult here propagates to
                // the caller of tryGet.
                T cachedItem = cache.get(cacheKey, clazz, type, typeRef);
                if (cachedItem != null) {
                    cb.onResult(cachedItem);
                    return handled;
                }    
            }
            
            handled = false;
            
        }
        
        return handled;
    }
    
    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> cb, Class<T> clazz) {
        return tryGet(cacheKey, useCache, cb, clazz, null, null);
    }

    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> cb, JavaType type) {
        return tryGet(cacheKey, useCache, cb, null, type, null);
    }

    public <T> boolean tryGet(String cacheKey, boolean useCache, Callback<T> cb, TypeReference typeRef) {
        return tryGet(cacheKey, useCache, cb, null, null, typeRef);
    }

    
    /**
     * With a non-null cache, key building is delegated to it, and CacheNoOp yields null; the parts
     * are dot-joined only when cache is null.
     */
    public String cacheKey(Object... parts) {
        return cache != null ? cache.key(parts) : StringUtils.join(".", parts);
        
    }

}
