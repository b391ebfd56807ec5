/*
 * Draws a bar of partner links, on tablets only. The constructors inflate a 36dp-high layout and
 * request a CMS component, passing this view as the Callback. onResult uses the component's first
 * item as the bar title and turns each second-level entry of the second item into a tappable item.
 * A tap opens that entry's URL in a WebBrowser fragment inside a new FragmentViewActivity. On
 * phones nothing is inflated or requested, so the bar stays empty.
 */
package com.miritix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.cms.Cms;
import com.miritix.services.Component;
import com.miritix.services.ComponentItem;
import com.miritix.ui.articles.ViewBinder;

public class KoosBar extends FrameLayout implements Callback<Component>{

	/**
	 * Filled by InjectionUtils.injectView in inflateMainLayout. It stays null on phones, where
	 * that method never runs.
	 */
	@InjectView private LinearLayout koosBarItemContainer;
	@InjectView private TextView koosbarTitle;
	private View mainContainer;
	
	public KoosBar(Context c){
		super(c);
		init();
	}
	
	public KoosBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public KoosBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		// On phones the view has no children and makes no request.
		if(App.isTablet()){
			inflateMainLayout();
			loadPartnerList();
		}
	}
	
	private void inflateMainLayout(){
		mainContainer = inflate(getContext(), R.layout.koosbar_layout, null);
	
		// set size of component
		float logicalDensity = getResources().getDisplayMetrics().density;
		// Converts 36dp to pixels, rounding up: a density of 1.5 gives 54 and a density of 2.0
		// gives 72.
		int px = (int) Math.ceil(36 * logicalDensity);
		mainContainer.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
		
		addView(mainContainer);
		// Runs after addView, so the inflated views are children of this view when the injected
		// fields are looked up.
		InjectionUtils.injectView(this);
	}

    private void loadPartnerList(){

        // Passing this as the callback makes the service report back through onResult or onError.
        Cms.instance().componentService()
                .getComponent(getResources().getString(R.string.koosbarComponentID, false, true), this);
	}
	
	/**
	 * Creates a new KoosBar item with the specified text, icon url and url
	 */
	private View createItem(final String text, final String iconURL, final String url){
		// The final parameters are captured by the click listener, so each item opens its own URL
		// in a new activity whose title is "Back".
		View v = inflate(getContext(), R.layout.koosbar_item, null);
        
        new ViewBinder(v)
        .text(R.id.text, text)
        .image(R.id.icon, iconURL)
        .onClick(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	new FragmentViewActivity.Builder()
                        .setFragmentClass(WebBrowser.class)
                        .setTitle("Back")
                        .setIcon(null)
                        .setArgs(new WebBrowser.Builder().url(url).bundle())
                        .start(KoosBar.this.getContext());
            }
        });
        
        return v;
	}
	
	@Override
	public void onError(Throwable err) {
	}

	/**
	 * Handles the list of partners.
	 */
	@Override
	public void onResult(Component result) {
		// A null result leaves the bar empty. The code expects at least two items: index 0 holds
		// the title and index 1 holds the partner entries.
		if(result != null){
			ComponentItem header = result.getItems().get(0);
			koosbarTitle.setText(header.getText());
			ComponentItem component = result.getItems().get(1);
			
			for(ComponentItem i : component.getSecondLevelItems()){
				// Prefers the CDN URL and falls back to property1 when the CDN URL is empty. An
				// entry with no CDN URL therefore shows the icon given in property1.
				String iconURL = StringUtils.isEmpty(i.getCdnUrl()) ? i.getProperty1() : i.getCdnUrl(); 
				
				// Items are appended without clearing the container, so each result adds to the
				// entries already shown.
				koosBarItemContainer.addView(createItem(i.getName(), iconURL, i.getUrl()));
			}
		}
	}

}
