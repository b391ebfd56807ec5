/*
 * Lets one object act as both an app.Callback and a Retrofit callback, routing Retrofit success
 * and failure into onResult and onError.
 */
package com.miritix.rest;

import app.Callback;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class SimpleCallback<TResult> implements Callback<TResult>, retrofit.Callback<TResult> {

    /**
     * Optional second callback, notified before this object's own onResult.
     */
    private Callback cb;

    public SimpleCallback() {
    }

    public SimpleCallback(Callback cb) {
        this.cb = cb;
    }

    @Override
    public final void failure(RetrofitError error) {
        onError(error);
    }

    @Override
    public final void success(TResult result, Response response) {
        // An exception from the wrapped callback or from onResult becomes an onError call, so the
        // wrapped callback may see onResult followed by onError.
        try {
            if (cb != null) {
                cb.onResult(result);
            }
            onResult(result);
        } catch (Exception e) {
            onError(e);
        }

    }

    /**
     * The default only forwards to the wrapped callback; CallbackAdapter overrides it without
     * calling super.
     */
    public void onError(Throwable throwable) {
        if (cb != null) {
            cb.onError(throwable);
        }
    }

}
