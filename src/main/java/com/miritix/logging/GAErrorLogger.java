/*
 * Extends the base app logger so each error call is also sent to the analytics Tracker as a
 * non-fatal exception hit, before the superclass logs it. Debug, info and warn calls are left to
 * the superclass.
 */
package com.miritix.logging;

import app.StringUtils;

import com.activeandroid.util.Log;
import com.miritix.app.App;
import com.miritix.app.impl.AppLogImpl;
import com.miritix.ui.Analytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GAErrorLogger extends AppLogImpl {
	@Override
	public void error(Object tag, String message, Object... args) {
		gaLog(message);
		super.error(tag, message, args);
	}

	@Override
	public void error(Object tag, Throwable e) {
		gaLog(tag, e);
		super.error(tag, e);
	}

	@Override
	public void error(Object tag, Throwable e, String message, Object... args) {
		gaLog(tag, e);
		super.error(tag, e, message, args);
	}
	
	private void gaLog(Object tag, Throwable e) {
		// With a null tag or throwable nothing is printed or sent here, but the calling error
		// method still passes it to the superclass.
		if (tag == null || e == null) return; // dont log null to GA

		e.printStackTrace();

		try {
			Tracker ga = Analytics.tracker();
			// A null tracker means nothing is sent. Any exception while building or sending the
			// hit is printed, not thrown, so the superclass logging still runs.
			if (ga != null) {
				ga.send(new HitBuilders.ExceptionBuilder()
						.setDescription(
								new StandardExceptionParser(App.instance(), null)
										.getDescription(Thread.currentThread().getName(), e)
						)
						.setFatal(false)
						.build()
				);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void gaLog(String message) {
		try {
			Log.d(message);

			if (StringUtils.isNotEmpty(message)) {
				Tracker ga = Analytics.tracker();
				if (ga != null) {
					ga.send(new HitBuilders.ExceptionBuilder().setDescription(message).setFatal(false).build());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
