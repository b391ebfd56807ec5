/*
 * Base fragment that drives an injected AsyncFeedbackView to show loading, empty, error, offline
 * or hidden feedback around asynchronous loads. A state chosen before the view exists is kept in
 * initialState, restored from the saved bundle in onCreate and applied in afterViewCreated.
 * onSaveInstanceState writes the current state back as an enum ordinal. Subclasses report outcomes
 * through onError, onResults and onNoResults, and choose through showFeedbackAsOverlay whether the
 * view draws as a timed overlay.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.app.App;
import com.miritix.app.Fragment;

import java.util.Collection;

public abstract class AsyncFeedbackFragment extends Fragment {

    private static final String KEY_FEEDBACKSTATE = "feedbackState";

    @InjectView
    private AsyncFeedbackView asyncFeedback;

    AsyncFeedbackView.FeedbackState initialState = AsyncFeedbackView.FeedbackState.Loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            try {
                // The state is stored as its ordinal. An out-of-range value throws, is printed,
                // and leaves the Loading default in place.
                initialState = AsyncFeedbackView.FeedbackState.values()[savedInstanceState.getInt(KEY_FEEDBACKSTATE, AsyncFeedbackView.FeedbackState.Loading.ordinal())];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);

        // Applies the state restored in onCreate, or Loading, once the fragment's view has been
        // created.
        setState(initialState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // Falls back to initialState when the feedback view is null, so a fragment without a
            // view still saves a state.
            outState.putInt(KEY_FEEDBACKSTATE, getFeedbackState().ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onError(final Throwable error) {
        // Without a feedback view the error is only printed. Otherwise the view picks Offline or
        // Error from the throwable.
        if (getAsyncFeedback() != null) {
            getAsyncFeedback().onError(error);
        } else {
            error.printStackTrace();
        }
    }

    public void onNoResults() {
        onNoResults(null, null);
    }

    /*
     * called when a valid set of results have been retrieved, but items was null or empty
     */
    public void onNoResults(String message, String title) {
        setState(AsyncFeedbackView.FeedbackState.Empty, message, title);
    }

    /*
     * called after a valid set of results has been retrieved
     */
    public void onResults() {
        setState(AsyncFeedbackView.FeedbackState.Hidden);
    }

    /*
     * will forward to no results if list is empty
     */
    @SuppressWarnings("rawtypes")
    public void onResults(Collection res) {
        // Example: an empty list gives Empty with the layout's default text, while a list of three
        // items hides the feedback.
        if (res.size() == 0) {
            onNoResults();
        } else {
            onResults();
        }
    }

    public AsyncFeedbackView getAsyncFeedback() {
        return asyncFeedback;
    }

    public AsyncFeedbackView.FeedbackState getFeedbackState() {
        return (asyncFeedback != null) ? asyncFeedback.getState() : initialState;
    }

    public void setState(AsyncFeedbackView.FeedbackState state) {
        // The overlay flag is set before the state so the new layout gets the right padding and
        // background. If asyncFeedback is null, the exception is logged and nothing changes.
        try {
            asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
            asyncFeedback.setState(state);
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    public void setState(AsyncFeedbackView.FeedbackState state, String message, String title) {
        try {
            asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
            asyncFeedback.setState(state, message, title);
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }
    
    public void setTempState(AsyncFeedbackView.FeedbackState state, String message, String title) {
        try {
            // Forced to overlay so the temporary state auto-hides after the view's timeout. The
            // callback then restores the subclass's own overlay setting, on success or on failure.
            asyncFeedback.setShowAsOverlay(true);
            
            asyncFeedback.setState(state, message, title, true, new Callback<AsyncFeedbackView>() {

                @Override
                public void onResult(AsyncFeedbackView result) {
                    asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
                }

                @Override
                public void onError(Throwable e) {
                    asyncFeedback.setShowAsOverlay(showFeedbackAsOverlay());
                }
            
            });
            
        } catch (Exception e) {
            App.log().error(this, e);
        }
    }

    public void setAsyncFeedback(AsyncFeedbackView asyncFeedback) {
        this.asyncFeedback = asyncFeedback;
    }

    public abstract boolean showFeedbackAsOverlay();

}
