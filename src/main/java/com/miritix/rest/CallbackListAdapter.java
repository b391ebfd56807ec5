/*
 * Adapts a list callback by building a new ArrayList in which each element is passed through
 * castItem, keeping the original order.
 */
package com.miritix.rest;

import app.Callback;

import java.util.ArrayList;

public class CallbackListAdapter<TFROM, TTO> extends CallbackAdapter<ArrayList<TFROM>, ArrayList<TTO>> {

    public CallbackListAdapter(Callback<ArrayList<TTO>> cb) {
        super(cb);
    }

    protected ArrayList<TTO> cast(java.util.ArrayList<TFROM> result) {

        ArrayList<TTO> toList = new ArrayList<TTO>();

        // A null list throws NullPointerException here; when it arrives through
        // SimpleCallback.success, that exception is routed to onError.
        for (TFROM i : result) {
            toList.add(castItem(i));
        }

        return toList;
    };

    protected TTO castItem(TFROM result) {
        return (TTO) result;
    }

}
