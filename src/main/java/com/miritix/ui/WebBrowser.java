/*
 * Adds browser controls (back, reload, stop and forward) to the options menu of the web view
 * fragment it extends, and keeps them in step with the page. onCreate turns the options menu on,
 * and onCreateOptionsMenu adds the four items and wires each one to the matching webView call.
 * onPrepareOptionsMenu runs each time the menu is prepared and enables or hides the items from the
 * web view's history and load progress. The nested Builder, getBuilderClass and args give this
 * fragment its own builder type, cast from what the parent returns.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.miritix.ui.config.WebViewFragment;

public class WebBrowser extends WebViewFragment {
	public static String ROUTE = "webbrowser";
	
	/**
	 * These are kept after onCreateOptionsMenu so onPrepareOptionsMenu can update them. They stay
	 * null until the menu is first created, which is why every use checks for null.
	 */
	private MenuItem menuBack;
	private MenuItem menuForward;
	private MenuItem menuStopLoading;
	private MenuItem menuReload;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, Android does not call this fragment's onCreateOptionsMenu or
		// onPrepareOptionsMenu.
		setHasOptionsMenu(true);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		menuBack = menu.add("back");
		// setShowAsAction exists only from Honeycomb on. Older devices keep the items in the overflow
		// menu.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menuBack.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuBack.setIcon(R.drawable.ic_action_navigation_back);
		// Returning true marks the click as handled, so the item gets no further click handling.
		menuBack.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {@Override public boolean onMenuItemClick(MenuItem item) { webView.goBack(); return true; }});
		
		menuReload = menu.add("reload");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menuReload.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuReload.setIcon(R.drawable.ic_action_navigation_refresh);
		menuReload.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {@Override public boolean onMenuItemClick(MenuItem item) { webView.reload(); return true; }});
		
		menuStopLoading = menu.add("stop loading");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menuStopLoading.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuStopLoading.setIcon(R.drawable.ic_action_navigation_cancel);
		menuStopLoading.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {@Override public boolean onMenuItemClick(MenuItem item) { webView.stopLoading(); return true; }});
		
		menuForward = menu.add("forward");
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			menuForward.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menuForward.setIcon(R.drawable.ic_action_navigation_forward);
		menuForward.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {@Override public boolean onMenuItemClick(MenuItem item) { webView.goForward(); return true; }});
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// With no web view yet, back and forward are disabled and both load controls are hidden.
		// loadingView is left unchanged in this case.
		if(webView == null) {
			if(menuBack != null) menuBack.setEnabled(false);
			if(menuForward != null) menuForward.setEnabled(false);
			if(menuStopLoading != null) menuStopLoading.setVisible(false);
			if(menuReload != null) menuReload.setVisible(false);
			return;
		}
		
		if(menuBack != null) menuBack.setEnabled(webView.canGoBack());
		if(menuForward != null) menuForward.setEnabled(webView.canGoForward());
		
		// A progress of 0 or 100 counts as idle. For example, 40 shows stop and hides reload,
		// while 100 shows reload and hides stop.
		boolean isLoading = getLoadingProgress() != 0 && getLoadingProgress() != 100;
		if(menuReload != null) menuReload.setVisible(!isLoading);
		if(menuStopLoading != null) menuStopLoading.setVisible(isLoading);
		
		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}
	
	@Override
	public Class<?> getBuilderClass() {
		return Builder.class;
	}

	@Override
	public Builder args() {
		// This cast requires super.args() to return a WebBrowser.Builder.
		return (Builder)super.args();
	}
	
	public static class Builder extends WebViewFragment.Builder {
		public Builder() {
			
		}
		
		public Builder(Bundle args) {
			super(args);
		}
		
		@Override
		public WebBrowser build() {
			// This cast requires the parent's build to produce a WebBrowser.
			return (WebBrowser)super.build();
		}
	}
}
