/*
 * Maps a feedback state to the view that should be shown for it.
 */
package com.miritix.ui;

import android.view.View;

public interface FeedbackStateMapper {
	View getViewForState(AsyncFeedbackView.FeedbackState state);
}
