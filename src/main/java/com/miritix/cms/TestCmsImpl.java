/*
 * Supplies a Cms with fixed values: a constant service address, credentials, app version and site
 * name. It also has a cache that keeps nothing, an online state that is always true, and HTML text
 * returned unchanged. Background work runs at once on the calling thread, so any callbacks it
 * fires finish before runOnBackgroundThread returns.
 */
package com.miritix.cms;

import app.EventBus;

import com.miritix.rest.Cache;
import com.miritix.rest.CacheNoOp;
import com.miritix.rest.support.CsDictionaryDeserializer;
import com.miritix.rest.support.CsDictionarySerializer;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.HashMap;

public class TestCmsImpl extends Cms {
	ObjectMapper mapper;
	Cache cache = CacheNoOp.instance;
	EventBus bus = new EventBus();
	
	@Override
	public String getSvcUrl() {
		return "http://services.example/";
	}
	@Override
	public String getServiceUsername() {
		return "SERVICE_USERNAME";
	}
	@Override
	public String getServicePassword() {
		return "SERVICE_PASSWORD";
	}
	@Override
	public String getAppVersionName() {	
		return "123";
	}
	
	@Override
	public ObjectMapper getJsonMapper() {
		// The mapper is built on the first call and then reused by every later caller. Its module
		// routes each HashMap through the dictionary serializer and deserializer. Unknown JSON
		// properties are ignored, and enums are both written and read by their toString value.
		if(mapper == null) {
			SimpleModule mod = new SimpleModule()
				.addDeserializer(HashMap.class, new CsDictionaryDeserializer())
				.addSerializer(HashMap.class, new CsDictionarySerializer());
			
			mapper = new ObjectMapper()
				.registerModule(mod)
				.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
				.configure(SerializationFeature.WRITE_ENUMS_USING_TO_STRING, true)
				.configure(DeserializationFeature.READ_ENUMS_USING_TO_STRING, true);
		}
		return mapper;
	}
	
	@Override
	public String getSiteName() {
		return "News";
	}
	
	@Override
	public boolean isOnline() {
		return true;
	}
	
	@Override
	public String stripHtmlTags(String body) {
		return body;
	}
	
	@Override
	public void runOnBackgroundThread(Runnable runnable) {
		runnable.run();
	}
	
	@Override
	public Cache getServiceCache() {
		return cache;
	}
	
	@Override
	public EventBus events() {
		return bus;
	}
}
