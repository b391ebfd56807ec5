/*
 * A FrameLayout that swaps in one child layout per feedback state and hides itself in the Hidden
 * state. Each state maps to a default layout, but a FeedbackStateMapper gets the first chance to
 * supply the view. Optional message and title strings are written into the child's text and title
 * views. In overlay mode the child gets padding and a background, and a timer returns the view to
 * Hidden after three seconds unless the state has changed meanwhile. The three-argument setState
 * posts its work to the UI thread, while the five-argument form runs on the calling thread and
 * reports through a callback.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.Callback;

import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.App;
import com.miritix.ui.articles.ViewBinder;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import retrofit.RetrofitError;

public class AsyncFeedbackView extends FrameLayout implements FeedbackStateMapper {

    /**
     * Milliseconds an overlay state stays on screen before it auto-hides.
     */
    private static final int OVERLAY_TIMEOUT = 3000;

    public void onError(final Throwable error) {

        App.log().debug(this, "onError %s %s", error.getClass().getName(), error.getMessage());

        //Timeout is a specific type of offline
        if (error instanceof SocketTimeoutException || (error instanceof RetrofitError && error.getCause() instanceof SocketTimeoutException)) {
            setState(FeedbackState.Offline, "Connection timeout", null);
            App.log().debug(this, "onError - timeout");
        } else if (CmsApp.isOfflineError(error)) {
            App.log().debug(this, "onError - offline");
            setState(FeedbackState.Offline);
        } else {
            setState(FeedbackState.Error);
            App.log().error(this, error);
        }
    }

    public static enum FeedbackState {
        Loading, Error, Offline, Empty, Hidden
    }

    /**
     * Hidden has no entry. It is never inflated, because both setState forms handle Hidden by
     * hiding the view.
     */
    Map<FeedbackState, Integer> layoutMap = new HashMap<FeedbackState, Integer>();
    private FeedbackState state = FeedbackState.Hidden;
    private boolean showFeedbackAsOverlay;
    private FeedbackStateMapper stateMapper;

    public AsyncFeedbackView(Context context) {
        super(context);
        init();
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsyncFeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        layoutMap.put(FeedbackState.Empty, R.layout.async_feedback_empty);
        layoutMap.put(FeedbackState.Error, R.layout.async_feedback_error);
        layoutMap.put(FeedbackState.Loading, R.layout.async_feedback_loading);
        layoutMap.put(FeedbackState.Offline, R.layout.async_feedback_offline);

        // Returning false leaves each touch unconsumed, so it goes on to the normal handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public AsyncFeedbackView setState(final FeedbackState state) {
        return setState(state, null, null);
    }

    public AsyncFeedbackView setState(final FeedbackState state, final String message, final String title) {
        Ui.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                try {

                    // The field is set inside the posted runnable, so getState keeps returning the
                    // old state until the UI thread has run it.
                    AsyncFeedbackView.this.state = state;

                    removeAllViews();

                    if (state == FeedbackState.Hidden) {
                        setVisibility(View.GONE);
                    } else {

                        View v = getViewForState(state);
                        addView(v);

                        if (message != null) new ViewBinder(v).text(R.id.text, message);
                        if (title != null) new ViewBinder(v).text(R.id.title, title);

                        // Units.dp(8) turns 8 dp into pixels for the overlay inset. Without
                        // overlay there is no padding, and the background is cleared with resource
                        // 0.
                        int padding = (showFeedbackAsOverlay) ? Units.dp(8) : 0;
                        v.setPadding(padding, padding, padding, padding);
                        setBackgroundResource((showFeedbackAsOverlay) ? R.drawable.async_feedback_bg : 0);

                        //Setup timeout
                        if (showFeedbackAsOverlay && state != FeedbackState.Hidden) {

                            Ui.runLater(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares against the state captured when the timer was set.
                                    // If another state was set within the 3000 ms, this timer
                                    // leaves it alone.
                                    if (AsyncFeedbackView.this.state == state) setState(FeedbackState.Hidden);
                                }
                            }, OVERLAY_TIMEOUT);

                        }

                        //Ensure visible
                        if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    App.log().error(this, e);
                    // Any failure while building the child, such as an inflation error, hides the
                    // whole view instead of leaving it half built.
                    setVisibility(View.GONE);
                }
            }
        });

        return this;
    }

    @Override
    public View getViewForState(FeedbackState forState) {
        View v;

        // A mapper view is used when it is not null. Otherwise the state's default layout is
        // inflated with no parent, and addView attaches it.
        if (getStateMapper() != null) {
            v = getStateMapper().getViewForState(forState);
            if (v != null) return v;
        }

        //Default handling
        int layout = layoutMap.get(forState);
        v = LayoutInflater.from(getContext()).inflate(layout, null);
        return v;
    }

    public FeedbackState getState() {
        return state;
    }

    public void setShowAsOverlay(boolean showFeedbackAsOverlay) {
        this.showFeedbackAsOverlay = showFeedbackAsOverlay;
    }

    public FeedbackStateMapper getStateMapper() {
        return stateMapper;
    }

    public void setStateMapper(FeedbackStateMapper stateMapper) {
        this.stateMapper = stateMapper;
    }
    
    public AsyncFeedbackView setState(final FeedbackState newState, final String message, final String title, final boolean autoHide, final Callback<AsyncFeedbackView> callback) {
        try {

            // Unlike the three-argument form, this runs directly, so it must be called on the UI
            // thread. The state field changes at once.
            this.state = newState;

            removeAllViews();

            if (this.state == FeedbackState.Hidden) {
                setVisibility(View.GONE);
            } else {

                View v = getViewForState(this.state);
                addView(v);

                if (message != null) new ViewBinder(v).text(R.id.text, message);
                if (title != null) new ViewBinder(v).text(R.id.title, title);

                int padding = (showFeedbackAsOverlay) ? Units.dp(8) : 0;
                v.setPadding(padding, padding, padding, padding);
                setBackgroundResource((showFeedbackAsOverlay) ? R.drawable.async_feedback_bg : 0);

                //Setup timeout
                if (showFeedbackAsOverlay && this.state != FeedbackState.Hidden) {

                    Ui.runLater(new Runnable() {
                        @Override
                        public void run() {
                            if (AsyncFeedbackView.this.state == newState) setState(FeedbackState.Hidden);
                            
                            // The callback fires only from this timer, so it is reached only in
                            // overlay mode. It fires even if the state has since changed and was
                            // not hidden.
                            if (callback != null) callback.onResult(AsyncFeedbackView.this);
                        }
                    }, OVERLAY_TIMEOUT);

                }

                //Ensure visible
                if (getVisibility() != View.VISIBLE) setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            App.log().error(this, e);
            setVisibility(View.GONE);
            
            // On failure the view is hidden first, and then the callback gets the exception
            // through onError.
            if (callback != null) callback.onError(e);
        }
        
        return this;
    }


}
