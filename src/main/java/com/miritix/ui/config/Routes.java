/*
 * Holds navigation routes as a list and merges in the routes of nested Routes collections passed
 * to the constructor. init first calls the registerRoutes hook. It then initialises each nested
 * collection and appends that collection's routes. Finally it calls init on every route now held,
 * merged ones included.
 */
package com.miritix.ui.config;

import com.miritix.app.Fragment;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.nav.Route;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

public class Routes extends ArrayList<BaseRoute> implements ConfigInit {

	
	private static final long serialVersionUID = -6102673936191014976L;
	private ArrayList<Routes> routeManagers = new ArrayList<>();

	public Routes() {
		super();
	}
	
	public Routes(Routes...routes){
		super();
		for(Routes r: routes){
			routeManagers.add(r);
		}
	}

	@Override
	public void init(AppConfig config) {
		registerRoutes();
		for(Routes r : routeManagers){
			// init registers r's routes, so they are merged here once.
			r.init(config);
			this.addRoute(r.getRoutes().toArray(new Route[0]));
		}
		for (BaseRoute r : this) {
			r.init();
		}
	}

	public static void registerTypes(ObjectMapper mapper) {
		
	}

	public void registerRoutes() {
		
	}

	public List<Route> getRoutes() {
		return new ArrayList<Route>(this);
	}

	/**
	 * Each Route is cast to BaseRoute, so any other Route implementation throws
	 * ClassCastException.
	 */
	public void addRoute(Route... route) {
		for (Route r : route) {
			this.add((BaseRoute) r);
		}
	}

	public void register(Class<? extends Fragment> clazz) {
		addRoute(new StaticRoute(clazz.getName(), clazz));
	}

}
