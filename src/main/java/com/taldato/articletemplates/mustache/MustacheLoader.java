/*
 * Base loader that turns a name into prefix + name + ext and leaves the reading to each subclass's
 * load. While caching is on, get stores each name's source in a HashMap without locking.
 * getTemplate hands the compiler that cached or freshly loaded source as a StringReader. Caching
 * starts enabled.
 */
package com.taldato.articletemplates.mustache;

import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class MustacheLoader implements Loader {
	
	private static final Logger log = LoggerFactory.getLogger(MustacheLoader.class);
	
	Map<String,String> cache = new HashMap<>();
	
	protected String prefix = "/app/templates/";
	protected String ext = ".html";

	public MustacheLoader(String prefix, String ext) {
		this.prefix=prefix;
		this.ext=ext;
	}

	public MustacheLoader() {
		// These empty values replace the field defaults "/app/templates/" and ".html".
		this("","");
	}

	@Override
	public Reader getTemplate(String name) throws Exception {
		return new StringReader(get(name));
	}
	
	@Override
	public String get(String name){
		// check cached templates
		if(useCache){
			// The check is on the key, so an empty string from a failed load is cached too and
			// returned on later calls.
			if(!cache.containsKey(name)){
				String tpl = load(name);
				cache.put(name, tpl);
				log.info("loading template: {}", name);
			}
			return cache.get(name);
		}
		// With caching off, every call reloads the source, and entries already stored are kept but
		// skipped.
		return load(name);
	}
	
	protected String resolveName(String name){
		return prefix + name + ext;
	}
	
	/**
	 * Load template by name
	 * @param name template name
	 * @return template source
	 */
	public abstract String load(String name);
	
	private boolean useCache=true;

	@Override
	public Loader useCache(boolean b) {
		this.useCache = b;
		return this;
	}

	@Override
	public boolean cacheEnabled() {
		return this.useCache;
	}

}
