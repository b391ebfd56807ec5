/*
 * Forwards a result or an error from a callback of one type to a callback of another, converting
 * the result through an overridable cast step.
 */
package com.miritix.rest;

import app.Callback;

public class CallbackAdapter<TFROM, TTO> extends SimpleCallback<TFROM> {

    Callback<TTO> cb; 

    public CallbackAdapter(Callback<TTO> cb) {
        this.cb = cb;
    }

    @Override
    public void onResult(TFROM result) {
        TTO data = cast(result);
        cb.onResult(data);
    }

    /**
     * The default is an unchecked cast; CallbackListAdapter overrides it to rebuild lists.
     */
    protected TTO cast(TFROM result) {
        return (TTO) result;
    }

    @Override
    public void onError(Throwable error) {
        cb.onError(error);
    }

}
