/*
 * Static helpers for time differences, for showing and hiding the soft keyboard through the
 * application's input method service, and for converting between int arrays and Integer lists. A
 * null array or list gives an empty result.
 */
package com.miritix;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.miritix.app.App;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class Helpers {

	public static long millisecondsFrom(Date date) {
		return millisecondsBetween(date, new Date());
	}

	/**
	 * Positive when then is earlier than now, so a date one minute in the past gives 60000.
	 */
	public static long millisecondsBetween(Date then, Date now) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(then);
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(now);
		return nowCalendar.getTimeInMillis() - calendar.getTimeInMillis();
	}

	public static void hideKeyboard(final View view) {
		InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showKeyboard(final View view) {
		InputMethodManager imm = (InputMethodManager) App.instance().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	public static ArrayList<Integer> toArrayList(int[] array) {
		ArrayList<Integer> arr = new ArrayList<Integer>();

		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				arr.add(array[i]);
			}
		}
		return arr;
	}

	public static int[] toIntArray(ArrayList<Integer> list) {
		if (list == null) {
			return new int[0];
		} else {
			int[] arr = new int[list.size()];
			int i = 0;
			// Each element is unboxed, so a null entry in the list throws NullPointerException.
			for (int value : list) {
				arr[i++] = value;
			}
			return arr;
		}
	}

	public static boolean isEmptyList(final Collection<? > collection) {
		// True for null as well as for a collection with no elements.
		return collection == null || collection.size() == 0;
	}
}
