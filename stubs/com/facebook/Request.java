/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/** The profile request: it answers with the signed-in local user. */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (session == null || !session.isOpened()) {
                    callback.onCompleted(null, new Response(new FacebookRequestError(new IllegalStateException("session is not open"))));
                    return;
                }
                // No network call is made. The user is built on the device from the session's user
                // id, with an invented name and username and no location.
                final String id = session.getUserId();
                callback.onCompleted(new GraphUser() {
                    public String getId() {
                        return id;
                    }

                    public String getName() {
                        return "Device user " + id;
                    }

                    public String getUsername() {
                        return "user" + id;
                    }

                    public String getLocation() {
                        return null;
                    }

                    @Override
                    public String toString() {
                        return getName();
                    }
                }, new Response(null));
            }
        });
    }
}
