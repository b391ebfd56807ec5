/*
 * Unchecked cast from a raw Callback to a typed one; a wrong type surfaces later as a
 * ClassCastException.
 */
package com.taldato.articletemplates;

import app.Callback;

public class CallbackUtils {

    @SuppressWarnings("unchecked")
    protected static <T> Callback<T> cast(@SuppressWarnings("rawtypes") Callback c) {
        return c;
    }

}
