/*
 * Plugin that registers two named subtypes with the config JSON mapper, so the type names
 * "feedback" and "schedule" in the configuration map to these classes. The schedule route has no
 * screen of its own and only opens the search activity.
 */
package com.lanviro.loadshedding;

import android.os.Bundle;

import com.miritix.app.App;
import com.miritix.app.SimplePlugin;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.TransientRoute;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.NamedType;

public class LoadSheddingModule extends SimplePlugin {

    public LoadSheddingModule() {

    }

    /**
     * The subtypes are registered before the superclass runs its own setup on the mapper.
     */
    @Override
    public void onCreateConfigJsonMapper(ObjectMapper m) {
        m.registerSubtypes(new NamedType(FeedbackSidebarItem.class,"feedback"));
        m.registerSubtypes(new NamedType(ScheduleSearchRoute.class,"schedule"));
        super.onCreateConfigJsonMapper(m);
    }

    public static class ScheduleSearchRoute extends BaseRoute implements TransientRoute {
        @Override
        public boolean hasUi() {
            return false;
        }


        /**
         * Ignores the path and params, starts the search from the current activity, and returns
         * true to report the route as handled.
         */
        @Override
        public boolean route(NavigationController controller, String path, Bundle params) throws Exception {
            SearchActivity.start(App.currentActivity());
            return true;
        }
    }

}
