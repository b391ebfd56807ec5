/* Stand-in for the Facebook SDK (a sign-in service): opening a session signs in a local user of this device. */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.List;

/** A button whose click signs in the local user and opens the active session. */
public class LoginButton extends Button {

    public interface UserInfoChangedCallback {
        void onUserInfoFetched(GraphUser user);
    }

    private Session.StatusCallback statusCallback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getText() == null || getText().length() == 0) {
            setText("Log in");
        }
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Session.openActiveSession(getContext(), statusCallback);
            }
        });
    }

    public void setFragment(Object fragment) {
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * This is ignored here, whereas the SDK button fetches the user after login and passes it on.
     */
    public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
    }
}
