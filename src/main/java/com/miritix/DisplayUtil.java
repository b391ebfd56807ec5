/*
 * Reads the screen's size class, density bucket and dimensions from the application's resources
 * and turns them into a flag or display strings. Each method reads the configuration afresh on
 * every call, and nothing is cached.
 */
package com.miritix;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.miritix.app.App;

public class DisplayUtil {

	/**
	 * Masks out the size bits of screenLayout and compares them to the large constant, so both
	 * large and extra-large screens give true.
	 */
	public static boolean isLargeScreen() {
		return (App.instance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getScreenSize() {
		String size = "Unknown";
		int s = App.instance().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// A size value outside the five listed cases keeps the initial Unknown.
		switch (s) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				size = "Small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				size = "Normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				size = "Large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				size = "Extra Large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				size = "Undefined";
				break;
			default:
				break;
		}
		return size;
	}

	public static String getScreenDensity() {
		Resources r = App.instance().getResources();
		DisplayMetrics dm = r.getDisplayMetrics();

		String density = "Unknown";
		// Only these six buckets are named; any other densityDpi value leaves the result as
		// Unknown.
		switch (dm.densityDpi) {
			case DisplayMetrics.DENSITY_MEDIUM:
				density = "Medium";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				density = "High";
				break;
			case DisplayMetrics.DENSITY_TV:
				density = "TV";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				density = "XHigh";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				density = "XXHigh";
				break;
			case DisplayMetrics.DENSITY_LOW:
				density = "Low";
				break;
		}
		return density;
	}

	public static String getScreenSizeDp() {
		Resources r = App.instance().getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		float density = dm.density;
		// Divides pixels by the density scale to get dp, so 1080x1920 pixels at density 3.0 gives
		// 360.0dp x 640.0dp, width first.
		float dpHeight = dm.heightPixels / density;
		float dpWidth = dm.widthPixels / density;
		return dpWidth + "dp x " + dpHeight + "dp";
	}
}
