/*
 * Decides whether a URL opened in a web view should go to another app instead, and starts that app
 * with an Intent.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.StringUtils;

import com.miritix.app.App;

public class WebViewUrlUtils {
	/**
	 * Returns true only when an activity was started: mailto uses ACTION_SENDTO, and the other
	 * listed schemes and Play Store links use ACTION_VIEW. An empty URL, any other URL, or a
	 * startActivity that throws (the error is logged) gives false.
	 */
	public static boolean forwardToNativeApp(String url, Context context) {
		try {
			App.log().debug(WebViewUrlUtils.class, "%s", url);
			if(!StringUtils.isEmpty(url)) {
				Intent intent;
				if(url.startsWith("mailto:")) {
					intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					context.startActivity(intent);
					return true;
				} else if(url.startsWith("market://details") || url.contains("play.google.com/store") || url.startsWith("tel:") || url.startsWith("callto:") || url.startsWith("wtai:") || url.startsWith("sms:") || url.startsWith("geopoint:") || url.startsWith("gtalk:")) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(intent);
					return true;
				}
			}
		} catch (Exception e) {
			App.log().error(WebViewUrlUtils.class, e);
		}
		return false;
	}
}
