/*
 * Signs a user in through the Facebook SDK and then with the Rap service, and reports the outcome
 * to a caller-supplied callback. Session changes arrive through the UiLifecycleHelper callback and
 * through onResume, and both are routed to onSessionStateChange. An opened session leads to
 * fetchProfile, which requests the Graph user and hands it to doRapLogin. Success delivers the Rap
 * user and dismisses the fragment, while every failure path goes through fail, which shows the
 * error state. The lifecycle overrides forward to uiHelper, so onCreate must have created it
 * before they run.
 */
package com.miritix.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.ActivityResultListener;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

@Layout(name = "facebook_login")
public class FacebookLoginFrag extends AsyncFeedbackFragment implements ActivityResultListener {

	
	private UiLifecycleHelper uiHelper;
	private List<String> permissions;
	/**
	 * Receives at most one result or error, because success and fail clear it right after calling
	 * it.
	 */
	private Callback<Rap.RapUser> authCallback;
	
	/**
	 * Stays true for a fresh fragment. onCreate sets it false when a saved bundle is present, and
	 * only then does a closed session count as a failure.
	 */
	boolean newAttempt = true; 
	
	@InjectView(name="login")
	LoginButton loginButton;
	
	@InjectView
	View loginPanel;
	
	@InjectView
	TextView message;

	public FacebookLoginFrag() {
		// Read permissions handed to the login button in afterViewCreated.
		permissions = Arrays.asList("user_about_me", "user_location");
	}

	public static class Builder extends Fragment.Builder<FacebookLoginFrag> {
		public Builder() {
		}

		public Builder(Bundle b) {
			super(b);
		}
	}

	/**
	 * Passed to uiHelper in onCreate, so every state change the helper reports goes to
	 * onSessionStateChange.
	 */
	private final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Writes a Base64 SHA digest of each signing certificate of the app package to the debug
		// log under the tag "KeyHash:".
		printPackageHash();
		try {
			uiHelper = new UiLifecycleHelper(getActivity(), callback);
			uiHelper.onCreate(bundle);
			if (bundle != null) {
				newAttempt = false;
			}
		} catch (Exception e) {
			// If the helper cannot be built, the error is only logged and toasted and uiHelper
			// stays null.
			App.log().error(this, e);
			Ui.toast("failed to connect to facebook");
		}

	}
	
	private void printPackageHash(){
		try {
			PackageInfo info = getActivity().getPackageManager().getPackageInfo(
					App.packageName(),PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	public void afterViewCreated(View view) {
		super.afterViewCreated(view);
		// Starts with the feedback view hidden so only the login panel shows.
		setState(AsyncFeedbackView.FeedbackState.Hidden);
		loginButton.setFragment(this);
		loginButton.setReadPermissions(permissions);
		// The button callbacks only log; the login flow itself is driven by the uiHelper callback.
		loginButton.setSessionStatusCallback(new Session.StatusCallback() {
			public void call(Session session, SessionState state, Exception exception) {
				App.log().debug("FACEBOOK", "button status:%s %s %s", session, state, exception);
			}
		});
		loginButton.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			public void onUserInfoFetched(GraphUser user) {
				App.log().debug("FACEBOOK", "button user:%s", user);
			}
		});
		
		// The configured message is rendered as HTML; an empty value hides the view instead.
		String msg = CmsApp.config().getCommentLoginMessage();
		if (StringUtils.isEmpty(msg)) {
			message.setVisibility(View.GONE);
		} else {
			message.setText(Html.fromHtml(msg));
		}
		
		setCancelable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		App.log().debug(this, "sess: %s", session);
		// Handles a session that is already opened or closed at resume time without waiting for a
		// new state change; sessions in other states are left to the callback.
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
		uiHelper.onResume();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		App.log().debug(this, "onActivityResult requestCode:%s, resultCode:%s, data:%s",requestCode, resultCode, data);
		try {
			uiHelper.onActivityResult(requestCode, resultCode, data);
			// With no active session this call throws, and the catch below only prints the stack
			// trace.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate treats any non-null bundle as a restored attempt, whatever this key holds.
		outState.putBoolean("newAttempt", false);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return false;
	}

	/**
	 * An opened state hides the panel and fetches the profile. A closed state is a failure only on
	 * a restored fragment. Other states only print an exception if one is given.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		App.log().debug(this, "onSessionStateChange sess:%s, state:%s, ex:%s", session, state, exception);
		if (state.isOpened()) {
			loginPanel.setVisibility(View.GONE);
			// User logged in
			App.log().info(this, "facebook login success");
			fetchProfile(session);
		} else if (state.isClosed()) {
			if (!newAttempt) {
				loginPanel.setVisibility(View.GONE);
				fail("failed to login to facebook");
			}
		}
		if (exception != null) {
			exception.printStackTrace();
		}
	}

	public void fetchProfile(final Session session) {
		// The Loading state stays up until doRapLogin or fail replaces it.
		setState(AsyncFeedbackView.FeedbackState.Loading, null, "Fetching profile info..");
		Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// only continue while the session is still the active one,
				// and log any error reported in the response
				if (session == Session.getActiveSession() && user!=null) {
					doRapLogin(session, user);
				} else {
					if(response !=null && response.getError() !=null){
						App.log().warn(FacebookLoginFrag.this, response.getError().getException());
					}
					fail("failed to fetch profile info");
				}
			}
		}); 
		request.executeAsync();
	}
	
	protected void doRapLogin(Session session, GraphUser user) {
		setState(AsyncFeedbackView.FeedbackState.Loading, null, "Signing in...");
		String name = user.getName();
		if (StringUtils.isEmpty(name)) {
			name = user.getUsername();  // fall back to the username
		}
		App.log().debug(this, "Fb: %s %s %s %s", user.getId(), user.getName(), user.getUsername(), user.getLocation());
		
		// Sends the session, the Facebook user id and the chosen display name to Rap; the outcome
		// arrives in success or failure below.
		Rap.authenticate(session, user.getId(), name, new Ui.Callback<Rap.RapUser>(getActivity()) {
			@Override
			public void success(Rap.RapUser result) {
				setState(AsyncFeedbackView.FeedbackState.Loading, null, "Login success");
				if (authCallback != null) {
					authCallback.onResult(result);
					authCallback = null;
				}
				// dismissAllowingStateLoss lets the dismissal go ahead even if the fragment's
				// state has already been saved when this asynchronous result comes in.
				dismissAllowingStateLoss();
			}
			@Override
			public void failure(Throwable t) {
				fail("Signing in to news.example failed");
			}
		});
	}
	
	public void fail(String message){
		App.log().info(this, "FAIL: "+message);
		setState(AsyncFeedbackView.FeedbackState.Error, null, message);
		// After an error the user can close the dialog.
		setCancelable(true);
		if (this.authCallback != null) {
			this.authCallback.onError(new Exception(message));
			this.authCallback = null;
		}
	}


	/**
	 * Returns this so the call can be chained onto construction.
	 */
	public FacebookLoginFrag setCallback(Callback<Rap.RapUser> callback) {
		this.authCallback = callback;
		return this;
	}

}
