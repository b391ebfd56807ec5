/*
 * Hosts one fragment chosen at launch time. Builder collects the fragment class name, its
 * arguments, a title, an icon and an optional layout in a bundle, and start puts that bundle into
 * the intent. onCreate rebuilds the Builder from the intent, sets up the action bar and
 * instantiates the fragment by reflection into content_frame. getLayout lets the bundle override
 * the activity's layout.
 */
package com.miritix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import app.StringUtils;

import com.miritix.Layout;
import com.miritix.ResourceManager;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.BaseBuilder;
import com.miritix.app.Fragment;

@Layout(name = "fragment_view_activity")
public class FragmentViewActivity extends Activity {
	private Builder args;

	public static class Builder extends BaseBuilder {
		private static final String KEY_LAYOUT = "layout";
		private static final String KEY_ARGS = "fragArgs";
		private static final String KEY_FRAG_CLASS = "fragClass"; 
		private static final String KEY_TITLE = "activityTitle";
		private static final String KEY_ICON = "icon";
		private static final String KEY_START_AD = "startAd";
		private static final String KEY_CLOSE_AD = "closeAd";

		/**
		 * start stores this whole bundle in the intent under KEY_ARGS, and the fragment's own
		 * arguments sit inside it under the same key.
		 */
		private Bundle bundle;

		public Builder(Intent intent) {
			super();
			// Reads back the bundle that start stored; it is null if the intent lacks that extra.
			bundle = intent.getBundleExtra(KEY_ARGS);
		}

		public Builder() {
			super();
			bundle = new Bundle();
		}

		public Bundle getArgs() {
			return bundle.getBundle(KEY_ARGS);
		}

		public Builder setArgs(Bundle args) {
			bundle.putBundle(KEY_ARGS, args);
			return this;
		}

		public Builder setTitle(String activityTitle) {
			bundle.putString(KEY_TITLE, activityTitle);
			return this;
		}

		public int getLayout() {
			// -1 means no layout was set, and getLayout then uses the default.
			return bundle.getInt(KEY_LAYOUT, -1);
		}

		public Builder setLayout(int layout) {
			bundle.putInt(KEY_LAYOUT, layout);
			return this;
		}

		public String getTitle() {
			return bundle.getString(KEY_TITLE);
		}

		public String getFragmentClass() {
			return bundle.getString(KEY_FRAG_CLASS);
		}

		public Builder setFragmentClass(Class<?> fragmentClass) {
			// Only the class name is stored. onCreate loads it with Class.forName and newInstance,
			// so the class needs a public no-argument constructor.
			bundle.putString(KEY_FRAG_CLASS, fragmentClass.getName());
			return this;
		}
		
		public void start(Context context) {
			start(context, -1);
		}

		public void start(Context context, int intentFlag) {
			Intent i = new Intent(context, FragmentViewActivity.class);
			i.putExtra(KEY_ARGS, bundle);
			// The -1 from start(Context) leaves the intent flags untouched, and any value from 0
			// up replaces them.
			if (intentFlag > -1) {
				i.setFlags(intentFlag);
			}
			context.startActivity(i);
		}

		public Builder setIcon(String icon) {
			bundle.putString(KEY_ICON, icon);
			return this;
		}

		public String getIcon() {
			return bundle.getString(KEY_ICON);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that getLayout can read the layout override; while
		// args is null, getLayout returns the default.
		args = new Builder(getIntent());
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// A non-empty icon that is not an image resource leaves the action bar icon unchanged,
		// while no icon at all hides the logo and home.
		if (StringUtils.isNotEmpty(args.getIcon())) {
			if (ResourceManager.isImageResource(args.getIcon())) {
				actionBar.setIcon(ResourceManager.getImageResource(args.getIcon()));
			}
		} else {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		if (StringUtils.isNotEmpty(args.getTitle())) {
			setTitle(args.getTitle());
			actionBar.setDisplayShowTitleEnabled(true);
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
		// The fragment is created only on a fresh start; after recreation the fragment manager
		// restores it.
		if (savedInstanceState == null) {
			 try {  
				 Fragment f = (Fragment)Class.forName(args.getFragmentClass()).newInstance();
				 f.setArguments(args.getArgs());
				 setFragment(R.id.content_frame, f, "articleViewPager");
			 } catch (Throwable t) {
				 if (args != null) {
					 App.log().error(this, "failed to load class: " + args.getFragmentClass());
				 }
				 App.log().error(this, t);
			 }
		}
	}

	@Override
	public int getLayout() {
		if (args != null) {
			int layout = args.getLayout();
			if (layout != -1) {
				return layout;
			}
		}
		return super.getLayout();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// When this is the only activity in its task, the app's launch activity is started
			// first so that leaving via Up does not exit the app.
			if (isTaskRoot()) {
				Intent launchIntent = getPackageManager().getLaunchIntentForPackage(App.packageName());
				startActivity(launchIntent);
			}
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		
		return consumed;
	}
}
