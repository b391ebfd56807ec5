/*
 * Sets up the MobileAppTracker SDK when a Context container is created and reports a session on
 * each resume. onCreate initialises the SDK with the tracker id and conversion id from string
 * resources and keeps the shared instance in mobileAppTracker. It then fills in device identifiers
 * on a background thread. onResume does nothing while that field is null, so a missing id or a
 * non-Context container leaves the tracker inactive.
 */
package com.miritix.analytics;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.ui.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mobileapptracker.MobileAppTracker;

public class MATTracker extends SimpleLifecycle {
	public MobileAppTracker mobileAppTracker = null;
	String apiKey = App.string(R.string.mobileAppTrackerId);
	String conversionId = App.string(R.string.mobileAppTrackerConversionId);

	@Override
	public void onCreate(UiLifecycleController container) {
		if (container instanceof Context) {
			if (StringUtils.isEmpty(apiKey)) {
				App.log().warn(this, "mobileAppTrackerId string has not been set");
			} else if (StringUtils.isEmpty(conversionId)) {
				App.log().warn(this, "mobileAppTrackerConversionId string has not been set");
			} else {
				App.log().warn(this, "onCreate");
				MobileAppTracker.init(App.instance(), apiKey, conversionId);
				mobileAppTracker = MobileAppTracker.getInstance();
				// The advertising-id lookup blocks, so it runs off the calling thread, and these
				// identifiers may arrive after the first onResume has already measured a session.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(App.instance());
							mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
							mobileAppTracker.setAndroidId(Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID));
							App.log().info(MATTracker.class, "MAT INITIALIZED");	

							// Has its own try, so a null WifiManager or connection info skips only
							// the MAC address and keeps the identifiers already set.
							try {
								WifiManager wm = (WifiManager) App.instance().getSystemService(Context.WIFI_SERVICE);
								mobileAppTracker.setMacAddress(wm.getConnectionInfo().getMacAddress());
							} catch (NullPointerException e) {}

						} catch (Exception e) {
							e.printStackTrace();
							// If anything above fails, including the advertising-id lookup, the
							// Android id is still set.
							mobileAppTracker.setAndroidId(Settings.Secure.getString(App.instance().getContentResolver(), Settings.Secure.ANDROID_ID));
						}
					}
				}).start();
			}
		} else {
			App.log().warn(this, "MATTracker tracker should only be added to activities..");
		}

	}
	
	@Override
	public void onResume(UiLifecycleController container) {
		if (mobileAppTracker != null) {
			// Evaluate the referral sources, if any
			if (container instanceof Activity) {
				mobileAppTracker.setReferralSources((Activity) container);
			}
			// Report the session to MAT while in the foreground
			mobileAppTracker.measureSession();
		}
	}
}
