/*
 * Provides a fragment that shows a ViewPager with an optional indicator view and keeps the current
 * page across saved state under "currentItem". The adapter may be assigned before the views are
 * injected. It is stored and applied in afterViewCreated, and it is bound to the indicator only
 * when that indicator is a PageIndicator.
 */
package com.miritix.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.viewpagerindicator.PageIndicator;

@Layout(name="viewpager_strip")
public class TabbedViewPager extends Fragment {
	private static final String KEY_CURRENT_ITEM = "currentItem";
	@InjectView
	protected View indicator;
	@InjectView
	private ViewPager pager;
	private PagerAdapter adapter;
	
	
	 @Override
	public void onViewCreated(View view, Bundle state) {
		 super.onViewCreated(view, state); 
		 if(state !=null && state.containsKey(KEY_CURRENT_ITEM)){
			 getPager().setCurrentItem(state.getInt(KEY_CURRENT_ITEM));
		 }
	 }
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The pager is null when the view was never created, so nothing is saved in that case.
		if(outState!=null && getPager()!=null){
			App.log().debug(this, "  currentItem %s",getPager().getCurrentItem());
			outState.putInt(KEY_CURRENT_ITEM, getPager().getCurrentItem());
		}
	}
	
	 @Override
		public void afterViewCreated(View v) {
		 super.afterViewCreated(v);
		if(adapter!=null){
			 setAdapter(adapter);
		 }
		// A PagerTabStrip only gets its underline colour here; it is not bound through
		// setViewPager.
		if(indicator!=null && indicator instanceof PagerTabStrip){
				((PagerTabStrip) indicator).setTabIndicatorColorResource( R.color.tab_underline_color);
		}
	}



	public PagerAdapter getAdapter() {
		return adapter;
	}

	/**
	 * may be called before view layer is created. will be set after creating it
	 */
	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		// Before the views exist, the adapter is only stored, and afterViewCreated calls this
		// method again to apply it.
		if(pager !=null){
			pager.setAdapter(adapter);
			if(indicator!=null && indicator instanceof PageIndicator){
				((PageIndicator) indicator).setViewPager(pager);
			}
		}
	}



	public ViewPager getPager() {
		return pager;
	}
	 
	 
}
