/*
 * Shows a "Find a zone" screen with two swipeable tabs, Suburbs and Schedules, plus a banner ad.
 * onCreate sets up the toolbar, attaches a SearchTabAdapter to the pager, links the tab strip to
 * the pager and styles it. Tab text colour follows the selected page: setUpTabStrip colours the
 * first tab at creation, and the page-change listener recolours all tabs on each selection. Both
 * rely on mTabsLinearLayout, which setUpTabStrip fills.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.InjectView;
import com.miritix.Units;
import com.miritix.ads.AdManager;
import com.miritix.app.Activity;
import com.miritix.ui.Analytics;
import com.astuetz.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;

public class SearchActivity extends Activity {

	public static final String PREF_LOCATION = MainActivity.class.getName() + ".LOCATION";
	@InjectView
	protected PagerSlidingTabStrip indicator;

	@InjectView
	private ViewPager pager;

	@InjectView
	View adContainer;

	private PagerAdapter adapter;
	private Toolbar toolbar;
	private LinearLayout mTabsLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		setupActionbar();
		adapter = new SearchTabAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);

		indicator.setViewPager(pager);

		// Must come after setViewPager: the strip builds its tab views from the pager's adapter,
		// and setUpTabStrip reads them and stores mTabsLinearLayout for the listener below.
		setUpTabStrip();
		indicator.setIndicatorColor(getResources().getColor(R.color.style_color_accent));
		indicator.setDividerColor(getResources().getColor(R.color.style_color_primary));
		indicator.setIndicatorHeight(Units.dp(2));
		indicator.setBackgroundColor(getResources().getColor(R.color.style_color_primary));
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int currentTab) {
				// Recolours every tab on each selection, so exactly one tab (the selected one)
				// shows the accent colour and all others show white.
				for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
					TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
					if (i == currentTab) {
						tv.setTextColor(getResources().getColor(R.color.style_color_accent));    //Colour for the text in the selected tab
					} else {
						tv.setTextColor(Color.WHITE);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		Analytics.trackPageView("Search");
		loadBannerAdvert();
	}

	private void loadBannerAdvert() {
		// The ad zone key is derived from this class's name, so each activity class can map to its
		// own zone.
		AdManager.create(adContainer, AdManager.getAdZone("zone://" + getClass().getName()), AdSize.BANNER);
	}

	/**
	 * Two fixed pages; items supplies both the count and the tab titles, so adding a title here
	 * adds a page.
	 */
	private final class SearchTabAdapter extends FragmentStatePagerAdapter {

		ArrayList<String> items = new ArrayList<String>();

		private SearchTabAdapter(FragmentManager fm) {
			super(fm);
			items.add("Suburbs");
			items.add("Schedules");
		}

		@Override
		public Fragment getItem(int pos) {
			com.miritix.app.Fragment fragment;
			switch (pos) {
				case 0:
					fragment = new SuburbSearchFragment.Builder().build();
					break;
				case 1:
					fragment = new ProviderFragment.Builder().build();
					break;
				default:
					fragment = new SuburbSearchFragment.Builder().build();
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public CharSequence getPageTitle(int pos) {
			return items.get(pos);
		}
	}

	public void setUpTabStrip() {
		mTabsLinearLayout = (LinearLayout) indicator.getChildAt(0);    //The tab strip's first child holds the tab views
		for (int i = 0; i < mTabsLinearLayout.getChildCount(); i++) {
			// The cast assumes text tabs, which the strip builds from getPageTitle. Tab 0 starts
			// selected because the pager opens on page 0.
			TextView tv = (TextView) mTabsLinearLayout.getChildAt(i);
			if (i == 0)
				tv.setTextColor(getResources().getColor(R.color.style_color_accent));    //Colour for the text in the selected tab
			else
				tv.setTextColor(Color.WHITE);    //Ordinary Color for the text of the other tabs as they are not selected.
		}
	}


	protected void setupActionbar() {
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		toolbar.setTitle("Find a zone");
		setSupportActionBar(toolbar);
		// Turns on the toolbar's up arrow; handling of the press is left to the base Activity.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

	}

	/**
	 * Launches with an empty Intent; the screen needs no extras.
	 */
	public static void start(Activity activity) {
		Intent i = new Intent(activity, SearchActivity.class);
		activity.startActivity(i);
	}
}
