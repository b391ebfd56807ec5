package com.miritix.rest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * handles the retrofit Callback and allows delayed callback execution with callbacks stored in a list
 * 
 */
public class Request<T> implements Callback<T> {
    private static final Logger log = LoggerFactory.getLogger(Request.class);

    private RetrofitError error;
    private T result;

    final int CREATED = 1;
    final int EXECUTING = 2;
    final int SUCCESS = 3;
    final int FAILED = 4;

    /**
     * Synchronized so that addCallback and the result delivery can add to and walk the list from
     * different threads; each holds the list's lock for its whole step, so a callback is either
     * added before the delivery walks the list or replayed after it.
     */
    private List<app.Callback<T>> callbacks = Collections.synchronizedList(new ArrayList<app.Callback<T>>(2));
    protected String cacheKey = null;
    protected long cacheTime;
    protected Cache cache;
    private int state = CREATED;

    public Request(app.Callback<T> cb) {
        callbacks.add(cb);
    }

    public Request(app.Callback<T> cb, String cacheKey, long cacheTime, Cache cache) {
        callbacks.add(cb);
        this.cacheKey = cacheKey;
        this.cacheTime = cacheTime;
        this.cache = cache;
    }

    @Override
    public void failure(RetrofitError error) {

        // State is set before the callbacks fire so that fireCallback picks the error branch.
        synchronized (callbacks) {
            state = FAILED;
            this.error = error;

            for (app.Callback<T> cb : callbacks) {
                fireCallback(cb);
            }
        }

        // error results are not cached

    }

    @Override
    public void success(T result, Response response) {

        // Result and state are set before the callbacks run, so a callback added later through
        // addCallback gets the same result.
        synchronized (callbacks) {
            state = SUCCESS;
            this.result = result;

            if (callbacks != null) {
                for (app.Callback<T> cb : callbacks) {
                    if (cb != null)
                    fireCallback(cb);
                }
            }
        }

        // Only successful results are cached, and only when both a key and a cache were supplied.
        if (cacheKey != null && cache != null) {
            // may have to make this optional by a flag
            addToCache(result);
        }

    }

    @SuppressWarnings("unchecked")
    protected void addToCache(T result) {

        // A cache failure is logged and swallowed, because the callbacks have already received the
        // result.
        try {
            cache.add(cacheKey, result, cacheTime);
        } catch (Throwable e) {
            log.warn("could not serialize result for " + cacheKey);
            log.error(e.getMessage(), e);
        }

    }

    private void fireCallback(app.Callback<T> cb) {

        // A callback that throws is only logged, so it cannot stop the remaining callbacks from
        // firing.
        try {
            if (state == SUCCESS) {
                // severe-todo: what if result == null?
                cb.onResult(result);
            } else if (state == FAILED) {
                cb.onError(error);
            }
        } catch (Exception e) {
            // exceptions thrown by callbacks are only logged
            log.warn("fireCallback threw an error !!! [state: {}] {}", state, e.getMessage());
            log.error(e.getMessage(), e);
        }
    }

    public void addCallback(app.Callback<T> callback) {

        // A request that has already finished replays its outcome at once. One still running
        // queues the callback for later.
        synchronized (callbacks) {
            if (state == SUCCESS || state == FAILED) {
                fireCallback(callback);
            } else {
                callbacks.add(callback);
            }
        }

    }

}
