/*
 * Collects ad zones, each a view with an ad URL, and asks AdManager to create their ads when the
 * lifecycle first resumes.
 */
package com.miritix.ui.articles;

import android.view.View;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;

import com.miritix.ads.AdManager;

import java.util.ArrayList;

public class AdLifecycle extends SimpleLifecycle {
	static class ViewZone {
		final View view;
		final String url;
		
		public ViewZone(View view, String url) {
			this.view = view;
			this.url = url;
		}
	}
	
	private ArrayList<ViewZone> viewZones;
	
	boolean adsLoaded = false;

	/**
	 * This runs only once per instance, because adsLoaded is set first: later resumes, and zones
	 * added after the first resume, create nothing. Zones with an empty URL are skipped.
	 */
	public void onResume() {
		if (adsLoaded == false) {
			adsLoaded = true;
			if(viewZones != null && viewZones.size() > 0) {
				for(ViewZone viewZone : viewZones) {
					if(StringUtils.isNotEmpty(viewZone.url)) {
						AdManager.create(viewZone.view, viewZone.url);
					}
				}
			}
		}
	}
	
	public AdLifecycle addZone(View zoneView, String url) {
		if(viewZones == null)
			viewZones = new ArrayList<AdLifecycle.ViewZone>();
		viewZones.add(new ViewZone(zoneView, url));
		return this;
	}
}
