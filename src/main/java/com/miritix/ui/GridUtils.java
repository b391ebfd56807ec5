/*
 * Sets a GridView's column count from its measured width once a layout pass has run, then reports
 * the count to an optional callback.
 */
package com.miritix.ui;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import app.Callback;

import com.miritix.app.App;

public class GridUtils {

	@SuppressLint("NewApi")
	public static void autoCols(final GridView grid, final int cellWidth, final Callback<Integer> cb) {
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH );
		grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// The listener removes itself first so the count is computed only once; below
					// Jelly Bean the older removal method is used.
					grid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				float screenWidth = grid.getMeasuredWidth();
				// Truncates: a width of 720 with cells of 150 gives 4 columns, and a width under
				// one cell gives 0.
				int cols = (int)(screenWidth / cellWidth);
				grid.setNumColumns(cols);
				// Setting the same adapter again makes the grid rebuild its rows with the new
				// column count.
				grid.setAdapter(grid.getAdapter());
				App.log().debug(GridUtils.class, "autoCols %s", cols);
				if (cb != null) {
					cb.onResult(cols);
				}
			}
		 });
	}
}
