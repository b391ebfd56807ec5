/*
 * Contract for Mustache template loaders, adding raw-source lookup and a chainable cache switch.
 */
package com.taldato.articletemplates.mustache;

import com.samskivert.mustache.Mustache;

public interface Loader extends Mustache.TemplateLoader {
	
	public boolean cacheEnabled();
	
	public String get(String name);
	
	public Loader useCache(boolean cache);

}
