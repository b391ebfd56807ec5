/* Stand-in for Google Play services (an ad, analytics and device service; no consistent set is served). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/** A client of the device's own services: connect() tells the ConnectionCallbacks that it is connected. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    private GoogleApiClient(Builder b) {
        this.context = b.context;
        this.callbacks = b.callbacks;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                connected = true;
                for (ConnectionCallbacks c : callbacks) {
                    c.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            callbacks.add(c);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
