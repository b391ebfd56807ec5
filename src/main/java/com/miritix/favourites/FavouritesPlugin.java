/*
 * Plugin whose app lifecycle adds a favourites category to the app's config on create. The
 * category is added only when the container is an App whose config is a CmsAppConfig. Otherwise a
 * warning is logged and nothing is added.
 */
package com.miritix.favourites;

import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.ui.cms.CmsAppConfig;

public class FavouritesPlugin extends SimplePlugin {
	private UiLifecycle appLifecycle = new SimpleLifecycle() {
        @Override
        public void onCreate(UiLifecycleController container) {
        	// The superclass's create handling runs first, before the category is added.
        	super.onCreate(container);
        	
            if (container instanceof App) {
            	App cmsApp = (App) container;
            	
            	if (cmsApp.getAppConfig() instanceof CmsAppConfig) {
					((CmsAppConfig)cmsApp.getAppConfig()).addCategory(new FavouritesCategory());
        			App.log().info(this, "Injected Favourites Category :)");
				} else {
					App.log().warn(this, "FavouritesPlugin requires the Config to extend CmsAppConfig");
				}
			} else {
				App.log().warn(this, "FavouritesPlugin must be added to an App object");
			}
        }
	};
	
	@Override
	public UiLifecycle appLifecycle() {
		return appLifecycle;
	}
}
