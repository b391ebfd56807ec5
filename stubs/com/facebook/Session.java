/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private static Session active;
    private static final List<StatusCallback> callbacks = new ArrayList<>();

    private final String applicationId;
    private final String userId;
    /**
     * A random UUID that no server issued.
     */
    private final String accessToken = UUID.randomUUID().toString();
    private final Date expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME);
    private SessionState state = SessionState.CREATED;

    private Session(String applicationId, String userId) {
        this.applicationId = applicationId;
        this.userId = userId;
    }

    public static Session getActiveSession() {
        return active;
    }

    /** Signs in this device's local user and tells every registered callback. */
    public static Session openActiveSession(Context context, StatusCallback extra) {
        String applicationId = null;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            applicationId = meta != null ? meta.getString("com.facebook.sdk.ApplicationId") : null;
        } catch (PackageManager.NameNotFoundException e) {
            // no application id: the session still opens
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // No sign-in dialog or network step happens here, unlike the Facebook SDK. The user id is
        // the absolute value of the hash of ANDROID_ID.
        active = new Session(applicationId, String.valueOf(Math.abs((long) String.valueOf(androidId).hashCode())));
        active.setState(SessionState.OPENED, extra);
        return active;
    }

    static synchronized void addCallback(StatusCallback cb) {
        callbacks.add(cb);
    }

    static synchronized void removeCallback(StatusCallback cb) {
        callbacks.remove(cb);
    }

    private void setState(SessionState state, StatusCallback extra) {
        this.state = state;
        List<StatusCallback> all = new ArrayList<>(callbacks);
        if (extra != null) {
            all.add(extra);
        }
        for (StatusCallback cb : all) {
            cb.call(this, state, null);
        }
    }

    String getUserId() {
        return userId;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Always false, since this stub has no login activity whose result could be handled, unlike
     * the Facebook SDK.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void closeAndClearTokenInformation() {
        if (active == this) {
            active = null;
        }
        setState(SessionState.CLOSED, null);
    }

    @Override
    public String toString() {
        return "Session{" + state + ", user " + userId + "}";
    }
}
