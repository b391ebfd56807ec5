/*
 * Shows one image with an optional caption, keeping the caption's shown or hidden state shared by
 * every instance in the process through the static titleVisible flag. afterViewCreated reads the
 * URL and title from the arguments Bundle that the nested Builder writes. It also subscribes to a
 * private app-wide event and installs a tap handler on the root view. A tap flips the caption,
 * stores the new state in the flag and fires the event so other instances re-apply it.
 * onHiddenChanged, setUserVisibleHint and onResume re-apply the flag as well, in case another
 * instance changed it.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.EventBus;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.squareup.picasso.Callback;

@Layout(name = "imagefrag")
public class ImageFrag extends Fragment {

    @InjectView ImageView image;
    @InjectView TextView title;
    @InjectView View loading;
    
    /**
     * Prefixing the event name with the class name keeps it apart from other events on the shared
     * bus. The new flag is sent as data, but the listener below reads the static field instead.
     */
    private static final String EVENT_TITLE_VIS_CHANGE = ImageFrag.class.getName() + ".TITLE_VIS_CHANGE";
    
    @Override
    public void afterViewCreated(View v) {
        super.afterViewCreated(v);
        
        // Every instance subscribes, so a tap in one image updates the captions of the others. The
        // null check skips instances whose title view has not been set.
        App.managedEvent(this, EVENT_TITLE_VIS_CHANGE, new EventBus.Listener() {
            @Override
            public void onEvent(String eventName, Object data) {
                if(title != null)
                    title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
            }
        });
        
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view is toggled first and then read back, so the shared flag and the
                // broadcast both carry the state after the flip.
                title.setVisibility(title.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                titleVisible = title.getVisibility() == View.VISIBLE;
                App.events().trigger(EVENT_TITLE_VIS_CHANGE, titleVisible);
            }
        });
        
        // Wraps this fragment's arguments, so the getters read the keys written by the Builder
        // setters.
        Builder args = new Builder(getArguments());

        // The caption shows if the shared flag is on or if this image has a non-empty title. For
        // example, with the flag false, the title "Sunset" gives VISIBLE and a null title gives
        // GONE.
        title.setVisibility(titleVisible || StringUtils.isNotEmpty(args.getTitle()) 
                ? View.VISIBLE : View.GONE);
        title.setText(args.getTitle());
        
        // A failed load falls back to the drawable. Both callbacks hide the spinner, so it goes
        // away whether the load succeeds or fails.
        CmsApp.imageLoader(getActivity())
          .load(args.getUrl())
          .error(R.drawable.article_type_gallery_icon)
          .into(image,new Callback() {
            @Override public void onSuccess() {
                loading.setVisibility(View.GONE);
            }
            @Override public void onError() {
                loading.setVisibility(View.GONE);
            }
        });
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-applies the shared flag, which another instance may have changed while this one was
        // hidden.
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }
    
    
    @Override
     public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        // A fragment can receive setUserVisibleHint before its views exist, so the title may still
        // be null here.
        if(title != null)
            title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the flag after a pause, during which another instance's tap may have changed
        // it.
        title.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * Static, so there is one value per process that every ImageFrag reads. It starts as true.
     */
    static boolean titleVisible = true;
     
    
    /**
     * Writes the image URL and title into the Bundle that becomes the fragment's arguments.
     * afterViewCreated later wraps those arguments in a new Builder to read them back.
     */
    public static class Builder extends Fragment.Builder<ImageFrag> {
        
        private static final String KEY_URL = "url";
        private static final String KEY_TITLE = "title";
        
        public Builder() { }
        public Builder(Bundle bundle) { super(bundle); }
        
        public Builder setImageUrl(String url) {
            bundle.putString(KEY_URL, url);
            return this;
        }
        public String getUrl() { return bundle.getString(KEY_URL); }
        
        public Builder setTitle(String title) {
            bundle.putString(KEY_TITLE, title);
            return this;
        }
        public String getTitle() { return bundle.getString(KEY_TITLE); }
    }
}
