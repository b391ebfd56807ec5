/*
 * Turns a module name into a Plugin instance. A name containing a dot is treated as a fully
 * qualified class name and instantiated through its no-argument constructor; any other name is
 * read as JSON from the raw resource module_<name>, whose "@class" property names the class the
 * JSON is bound into.
 */
package com.miritix.ui.config;

import com.miritix.app.App;
import com.miritix.app.Plugin;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class AppModuleManager {
    public static Plugin resolve(String imp) throws Exception {

        // E.g. imp "comments" reads raw resource module_comments.
        String moduleConfig = App.raw(App.resByName("raw", "module_" + imp));
        // are we trying to load by fq class or short name?
        App.log().debug(AppModuleManager.class, "loading module %s", imp);

        Plugin module;
        if (imp.contains(".")) {
            App.log().debug(AppModuleManager.class, "its a class", imp);

            // Needs a public no-argument constructor; a class that is not a Plugin fails the cast
            // with ClassCastException.
            module = (Plugin) Class.forName(imp).newInstance();
        } else {

            App.log().debug(AppModuleManager.class, "its a module config @res/raw/ module_%s", imp);

            ObjectMapper mapper = new ObjectMapper();
            // Unknown properties are ignored, so the "@class" key and any extra keys do not stop
            // binding.
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            JsonNode tree = mapper.readTree(moduleConfig);
            // the module class is named by the @class property

            Class<?> moduleClass = Class.forName(tree.get("@class").asText());
            // The parsed tree is bound to the named class; every failure propagates to the caller
            // through throws Exception.
            module = (Plugin) mapper.reader(moduleClass).readValue(tree);
        }
        return module;
    }

}
