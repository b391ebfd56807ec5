/*
 * Fetches CMS components through the Components.svc Retrofit service. A request is served from the
 * cache when tryGet finds a fresh entry; otherwise a Request is issued against the live or preview
 * endpoint, depending on the flag. Connectivity checks are delegated to the owning Cms.
 */
package com.miritix.cms;

import app.Callback;

import com.miritix.rest.Request;
import com.miritix.rest.RestService;
import com.miritix.services.Component;
import com.miritix.services.ComponentsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ComponentService extends RestService {
	private static final Logger log = LoggerFactory.getLogger(ComponentService.class);
	private final long COMPONENT_CACHE_TIME = 1440000L;

	private Cms cms;
	
	public ComponentService(Cms cms) {
		this.cms = cms;
	} 
	
	public ComponentsService componentSvc()
	{
		return cms.svc("Components.svc", ComponentsService.class);
	}

	public void getComponent(String componentId, Callback<Component> callback ) {
		// The short overload fetches the live component and bypasses the cache.
		getComponent(componentId,callback,false,false);
	}	
	
	public void getComponent(String componentId, Callback<Component> callback, boolean preview, boolean useCache ) {
		// The preview flag is part of the key inputs, so preview and live copies of the same ID
		// are cached under separate keys.
		String cacheKey = cacheKey("component", componentId, preview);
		log.info("getComponent {} useCache:{}", cacheKey, useCache);

		if (tryGet(cacheKey, useCache, callback, Component.class)) {
			//got it from cache
			return;
		}
		// When useCache is false, the key passed is null, so this result is requested without a
		// cache key.
		Request<Component> req = new Request<Component>(callback, useCache ? cacheKey : null, COMPONENT_CACHE_TIME,cache);
		if (preview) {
			componentSvc().GetPreviewComponent(componentId, req); 
		} else {
			componentSvc().GetLiveComponent(componentId, req); 
		}
	}
	
	 

	@Override
	public boolean isOnline() {
		return cms.isOnline();
	}

}
