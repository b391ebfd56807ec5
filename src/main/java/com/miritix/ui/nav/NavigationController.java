/*
 * Routes string paths to fragments shown in one container view of the hosting activity. navigateTo
 * asks each interceptor, then the first route whose isMatch accepts; performRouteWithViewReuse
 * runs that route, hides or removes the current fragment, shows a reused or new fragment tagged
 * with the route's reuse key, and then pushes, replaces or pops the entry on navigationStack.
 * Per-route view state goes through RouteState, keyed by the route's getRoute value. navigateBack
 * re-navigates to the entry below the top with the back flag, and hands off to the context once
 * the stack holds one entry or none. Each controller registers itself by context so from can find
 * it.
 */
package com.miritix.ui.nav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import app.StringUtils;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycleController;

import com.miritix.ResourceManager;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.ui.CmsApp;
import com.miritix.ui.config.BaseRoute;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class NavigationController extends SimpleLifecycle {
	
	/**
	 * Fired with the matched Route before its fragments change; the complete event is fired with
	 * this controller after the stack update.
	 */
	public static final String EVENT_NAVIGATE = NavigationController.class.getName()+".navigate";
	public static final String EVENT_NAVIGATE_COMPLETE = EVENT_NAVIGATE +".complete";
	
	/**
	 * Each controller holds its context, so an entry is removed when the context is destroyed;
	 * synchronized because from() may be called off the UI thread.
	 */
	static Map<Context,NavigationController> contextMap = Collections.synchronizedMap(new WeakHashMap<Context, NavigationController>());
	
	/**
	 * Order matters: the first route whose isMatch returns true handles the path.
	 */
	ArrayList<Route> routes = new ArrayList<Route>();
	/**
	 * The last element is the current location; a back navigation pops it.
	 */
	ArrayList<NavLocation> navigationStack = new ArrayList<NavLocation>();
	private ArrayList<RouteInterceptor> interceptors = new ArrayList<RouteInterceptor>();
	private final Context context;
	/**
	 * View id that every route fragment is added into.
	 */
	int containerId;
	private UiLifecycleController lifecycleController;
	/**
	 * Set by onStart; while false, a navigation that starts from an empty stack is remembered in
	 * startRoute.
	 */
	private boolean started;
	private Route startRoute;

	public NavigationController(Context ctx, int containerId, UiLifecycleController lifecycleController) {
		this.context = ctx;
		contextMap.put(ctx, this);
		this.containerId = containerId;
		this.lifecycleController = lifecycleController;
		// Registering as a listener is what delivers onStart and onDestroy to this controller.
		lifecycleController.addLifecycleListener(this);
	}

	public NavLocation currentRoute() {
		return navigationStack.size() > 0 ? navigationStack.get(navigationStack.size() - 1) : null;
	}

	/**
	 * The entry a back navigation would return to; null with fewer than two entries.
	 */
	public NavLocation fromLocation() {
		return navigationStack.size() > 1 ? navigationStack.get(navigationStack.size() - 2) : null;
	}

	public Fragment currentView() {
		// Requires the context to be the app's Activity, since the cast is unchecked here.
		return (Fragment) ((Activity) context).getSupportFragmentManager().findFragmentById(containerId);
	}

	/**
	 * Navigates to a particular path and adds a new entry to the navigationStack.
	 * 
	 * @param route
	 * @param args
	 */
	public void navigateTo(String route, Bundle args) {
		navigateTo(route, args, false);
	}


	/**
	 * With back true the top entry is popped instead of a new one being pushed. An exception from
	 * one route's isMatch or from performRoute is logged and toasted, and the loop then tries the
	 * following routes.
	 */
	public void navigateTo(String route, Bundle args, boolean back) {
		if(!intercept(route,args)) {
			App.log().debug(this, "navigating to "+route);
			for (Route r : routes) {
				try {
					if (r.isMatch(this, route, args)) {
						performRoute(route, args, r, back);
						return;
					}
				} catch (Exception e) {
					App.log().error(this, e);
					Ui.toast("An error occured..");
				}
			}
			// Reached when no route matched, or when every matching route threw.
			App.log().warn(this, "failed to navigate to " + route);
		}
	}



	protected void performRoute(String route, Bundle args, Route r, boolean back) throws Exception {
		// Subclasses can override performRoute to change how a matched route is shown; the default
		// reuses views.
		performRouteWithViewReuse(route, args, r, back);
	}

	protected void performRouteWithViewReuse(String route, Bundle args, Route r, boolean back) throws Exception {
	
		// Old fragments are trimmed before the current one is looked up, and recycle never touches
		// the current or target route.
		recycle(r);
		
		App.events().trigger(EVENT_NAVIGATE,r);
		// The route's own callback runs before any fragment work. A TransientRoute without UI
		// returns just after it, leaving fragments and the stack unchanged.
		r.route(this,route,args);

		if(r instanceof TransientRoute ){
			if(!((TransientRoute) r).hasUi()){
				return;
			}
		}
		FragmentManager fm = ((Activity) context).getSupportFragmentManager();
		// Fragments are tagged with their route's reuse key when added, so this finds a fragment
		// kept from an earlier visit.
		Fragment routeFrag = (Fragment) fm.findFragmentByTag(r.getReuseKey());
		App.log().debug(this, "routeFrag: %s %s", routeFrag != null ? routeFrag.getName() : "null", r.getReuseKey());
		Fragment currFrag = null;
        Route currentRoute= null;
		if (currentRoute() != null) {
            currentRoute = currentRoute().route;
			currentRoute.beforeLeave(this, currFrag,r,back);
			if(StringUtils.isNotEmpty(currentRoute.getReuseKey())) {
				currFrag = (Fragment) fm.findFragmentByTag(currentRoute.getReuseKey());
				if (currFrag != null) App.log().debug(this, "currentRoute: %s %s", currFrag != null ? currFrag.getName() : "null", currentRoute.getReuseKey());
			}
		} else {
			
			// Empty stack before onStart: the route is kept so that onStart can navigate to it
			// again.
			if(!started){
				App.log().debug(this, "current route is null we arent started yet... route: %s, started:%s startRoute:%s", r,started,startRoute);
				startRoute = r;
			} else {
	        	App.log().debug(this, "current route is null - we are starting up.. route: %s, started:%s startRoute:%s", r,started,startRoute);
			}
		}

		// Animated on Honeycomb and later, through beginTransaction.
		FragmentTransaction tran = beginTransaction();

        if(currentRoute != null && currentRoute.isReusable()) {
            // A reusable route's state is saved before its fragment is hidden, so getState can
            // hand it back on a later visit.
            saveState(currentRoute, currFrag);
        }

        //if currentRoute is not null, we can hide our fragment.
        if(currFrag != null && !currFrag.isAdded()) {
            // this fragment is invalid because it's not added
            tran.detach(currFrag);
            // Cleared so that the branches below treat an unattached fragment as absent.
            currFrag = null;
        }
        if(currFrag != null) {
            // Reusable current fragments are only hidden, so they can be shown again. Others are
            // removed unless the target shares their reuse key, in which case they stay in place.
            if (currentRoute != null &&  currentRoute.isReusable()) {
                if(currFrag != routeFrag) {
                    App.log().debug(this, "hide currFrag %s - %s", currFrag.getClass(), currentRoute());
                    tran.hide(currFrag);
                    currFrag.setUserVisibleHint(false);
                }
            } else {
                if (currentRoute != null) {
            		//only remove the view if its keys are different
            		if(currentRoute.getReuseKey() != null && currentRoute.getReuseKey().equals(r.getReuseKey())) {
            			App.log().debug(this,"reuse currFrag (not removing) %s - %s",currFrag.getClass(),currentRoute());  
            		} else {
            			App.log().debug(this, "remove currFrag %s - %s", currFrag.getClass(), currentRoute());
            			tran.remove(currFrag);
            		}
                } else {
                    App.log().debug(this,"currentRoute is null so we must restoring from state..");
                }
            }
        } else {
            App.log().debug(this, "currFrag null %s", currentRoute());
        }

        //restore the state of the route navigated to
        Bundle savedState = getState(r);

        Fragment fragment = null;
        //if the route is reusable, we will hide it and add back if needed
        if(r.isReusable()) {
            // An existing but unattached target fragment is dropped, so a fresh view is created
            // below.
            if(routeFrag != null && !routeFrag.isAdded()) {
                tran.detach(routeFrag);
                routeFrag = null;
            }
            if(routeFrag != null) {
                // The route refreshes the kept fragment from its saved state before the fragment
                // is shown.
                r.onReuseView(routeFrag, savedState);
                if(!routeFrag.isAdded()) {
                    App.log().debug(this, "showing reused (readd) frag %s - %s", routeFrag.getClass(), route);
                    tran.add(containerId, routeFrag, r.getReuseKey());
                } else {
                    App.log().debug(this,"showing reused (show) frag %s - %s", routeFrag.getClass(),route);
                    tran.show(routeFrag);
                }
            } else {
                // savedState is null when nothing is stored for this route.
                fragment = r.createView(savedState);

                App.log().debug(this,"creating reusable frag %s - %s", fragment == null ? "null" : fragment.getClass(), route);
                tran.add(containerId, fragment, r.getReuseKey());
            }
        }else {
            // Non-reusable routes always get a new fragment.
            fragment = r.createView(savedState);
            App.log().debug(this, "add frag %s - %s", routeFrag == null ? "null" : routeFrag.getClass(), route);
            tran.add(containerId, fragment, r.getReuseKey());
        }

        // Allowing state loss stops the commit from throwing when navigation happens after the
        // activity has saved its state.
        tran.commitAllowingStateLoss();
        // Back: for [A,B,C] the call targets B, and popping C leaves [A,B]. Forward from B whose
        // getAddToBackStack is false to C: [A,B] becomes [A,C].
        if (back) {
            if (navigationStack.size() > 0)
                navigationStack.remove(navigationStack.size() - 1);
        } else {
            if (currentRoute != null && !currentRoute.getAddToBackStack() && navigationStack.size() > 0) {
            	App.log().debug(this,"removing current from backstack: %s",currentRoute.toString());
                navigationStack.remove(navigationStack.size() - 1);
            }
       
            navigationStack.add(new NavLocation(r, route, args));
        }
        ((Activity) context).supportInvalidateOptionsMenu();
        App.events().trigger(EVENT_NAVIGATE_COMPLETE,this);
	}

	  /**
	   * Null when route is null, when nothing is stored under its getRoute key, or when reading
	   * fails, which is logged.
	   */
	  public Bundle getState(Route route) {
	        Bundle bundle = null;
	        if(route != null) {
	            try {
	                bundle = RouteState.getBundle(route.getRoute());
	            }catch (Exception e){
	            	App.log().error(this,e);
	            }
	        }
	        return bundle;
	    }

	  /**
	   * The route fills a fresh Bundle from its fragment, which is stored under its getRoute key;
	   * failures are only logged.
	   */
	  protected void saveState(Route route, Fragment currFrag) {
	        if (route != null) {
	            try {
	                Bundle state = new Bundle();
	                route.saveState(state, currFrag);
	                RouteState.put(route.getRoute(), state);
	            }catch (Exception e){
	            	App.log().error(this,e);
	            }
	        }
	    }

	@Override
	public void onDestroy(UiLifecycleController container) {
		// The map's value holds its key, the context, so the entry is removed for both to go.
		contextMap.remove(context);
		super.onDestroy(container);
	}

	protected FragmentTransaction beginTransaction() {
		final FragmentManager fm = ((Activity) context).getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Slides new fragments in from the left and old ones out to the right.
			ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
		return ft;
	}

	/**
	 * Under memory pressure, removes fragments of reusable routes deeper in the stack, all in one
	 * transaction. The loop skips the top two entries: with 5 entries only indices 0 to 2 are
	 * checked. Routes identical to the target or the current one are kept, and the commit happens
	 * only if something was removed.
	 */
	private void recycle(Route r) {
		NavLocation hist = currentRoute();
		Route curr = hist != null ? hist.route : null;
		FragmentManager fm = ((Activity) context).getSupportFragmentManager();
		FragmentTransaction tran = fm.beginTransaction();
		boolean commit = false;
		if (shouldRecycle(0)) {
			for (int i = 0; i < navigationStack.size() - 2; i++) {
				Route oldRoute = navigationStack.get(i).route;
				if (oldRoute != r && oldRoute != curr && oldRoute.isReusable()) {
					android.support.v4.app.Fragment oldFrag = fm.findFragmentByTag(oldRoute.getRoute());
					if (oldFrag != null) {
						commit = true;
						tran.remove(oldFrag);
						App.log().info(this, "recycling old fragment %s %s",oldRoute.getRoute(),oldFrag);
					}
				}
			}
			if (commit)
				tran.commitAllowingStateLoss();
		}
	}

	private boolean shouldRecycle(int estimatedReclaimed) {
		// Recycles when the heap already allocated exceeds half the maximum, e.g. 60 MB of 100 MB
		// gives 0.6; estimatedReclaimed is subtracted first and is 0 here.
		return (double) (Runtime.getRuntime().totalMemory() - estimatedReclaimed) / Runtime.getRuntime().maxMemory() > 0.5;
	}

	/**
	 * The first interceptor that returns true cancels the navigation; one that throws is logged
	 * and counts as not intercepting.
	 */
	protected boolean intercept(String route, Bundle args) {
		if(getInterceptors().size() == 0){
			return false;
		}
		for (RouteInterceptor r : getInterceptors()) {
			try {
				if (r.intercept(this, route, args)) {
					return true;
				}
			} catch (Exception e) {
				App.log().error(this, e);
			}
		}

		return false;
	}

	/**
	 * Navigates to a particular path and adds a new entry to the navigationStack.
	 * 
	 * @param route
	 */
	public void navigateTo(String route) {
		navigateTo(route, null);
	}

	public void addRoute(Route route) {
		// Routes added earlier take precedence when several match the same path.
		routes.add(route);
	}

	public void addRoutes(Collection<? extends Route> routes) {
		this.routes.addAll(routes);
	}

	public void navigateBack() {
		if (navigationStack.size() > 1) {
			NavLocation curr = navigationStack.get(navigationStack.size() - 1);
			// The current route may veto leaving it by implementing NavigateBackInterceptor.
			if(curr.route instanceof NavigateBackInterceptor) {
				if(((NavigateBackInterceptor)curr.route).interceptBack()){
					return;
				}
			}
			
			NavLocation previous = navigationStack.get(navigationStack.size() - 2);
			try {
				// Targets the previous route's getRoute value with the stored args rather than the
				// stored path. Interceptors still apply, and if one cancels, the stack is left as
				// it was.
				navigateTo(previous.route.getRoute(), previous.args, true);
			} catch (Exception e) {
				App.log().error(this, e);
			}
		} else {
			// With one entry or none, the context decides: a NavigationContext receives
			// navigateBack, any other Activity receives onBackPressed.
			if (context instanceof NavigationContext) {
				((NavigationContext) context).navigateBack(this);
			} else {
				((Activity) context).onBackPressed();
			}
		}
	}

	public ArrayList<RouteInterceptor> getInterceptors() {
		return interceptors;
	}

	public void setInterceptors(ArrayList<RouteInterceptor> interceptors) {
		// Replaces the list itself, so later changes to the passed list are seen by intercept.
		this.interceptors = interceptors;
	}

	public void onStop() {
		App.log().debug(this, "onStop");
		cleanupFrags();
	}

	/**
	 * Removes fragments in three passes: every fragment the manager holds, each in its own
	 * transaction; then the manager's back stack, popped; then, in one shared transaction,
	 * fragments tagged with the reuse keys of stack entries other than the current one, each key
	 * once. Pending transactions are then run at once, and any failure is logged.
	 */
	private void cleanupFrags(){
		try{
			FragmentTransaction tran = beginTransaction();
			FragmentManager fm = ((Activity) context).getSupportFragmentManager();
			App.log().debug(this, "cleanupFrag - hist: %s backstack: %s, frags:%s",navigationStack.size(),fm.getBackStackEntryCount(),fm.getFragments()==null?0:fm.getFragments().size());
			List<android.support.v4.app.Fragment> frags = fm.getFragments();
			if(frags!=null){
				for(int i = 0 ; i < frags.size() ; i++) {
					android.support.v4.app.Fragment f = frags.get(i);
					if(f!=null) {
						try {
							App.log().debug(this, "removing frag: %s, add:%s detach:%s hidden: %s inlayout:%s removing:%s visible:%s", f.getClass(), f.isAdded(), f.isDetached(), f.isHidden(), f.isInLayout(), f.isRemoving(), f.isResumed(), f.isVisible());
							fm.beginTransaction().remove(f).commitAllowingStateLoss();
						}catch (Exception e){
							App.log().warn(this,e);
						}
					}
				}
			}

			Set<String> processed = new HashSet<>();
			// With an empty stack a timestamp string stands in, so no reuse key equals it.
			String current =currentRoute() != null ? currentRoute().route.getReuseKey() : ""+ System.currentTimeMillis();
			for (int i = 0 ; i < fm.getBackStackEntryCount() ; i++){
				try{
					fm.popBackStackImmediate();
				} catch (Exception e){
					App.log().warn(this,e);
				}
			}
			for (int i = 0 ; i < navigationStack.size() ;i++){
				try {
					Route route = navigationStack.get(i).route;
					if(!current.equals(route.getReuseKey())){
						// processed keeps routes that share a reuse key from being removed twice.
						if(!processed.contains(route.getReuseKey())){
							processed.add(route.getReuseKey());
							android.support.v4.app.Fragment currFrag = fm.findFragmentByTag(route.getReuseKey());
							if (currFrag != null) {
								App.log().debug(this, "cleanupFrag - removing: %s", currFrag.getClass().getSimpleName());
								tran.remove(currFrag);
							}
						}
					}
				}catch(Exception e){
					App.log().error(this,e);
				}
			}
			tran.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}catch(Exception e){
			App.log().error(this,e);
		}
	}
	
	@Override
	public void onStart(UiLifecycleController container) {
		super.onStart(container);
		App.log().debug(this, "onStart");
		// From here on, navigation from an empty stack is no longer deferred.
		started = true;
		// Replays a navigation that arrived before the controller started, once; this assumes
		// startRoute is a BaseRoute.
		if(startRoute!=null) {
			Route r = startRoute;
			startRoute = null;
			navigateTo(r.getRoute(),((BaseRoute)r).getCurrentArgs());
		}
	}

	/**
	 * A resource name becomes the icon directly. Otherwise the icon is cleared, and a non-empty
	 * value is loaded as an image URL whose bitmap replaces it, with the icon cleared again if
	 * loading fails. Nothing happens for a non-Activity context.
	 */
	public void setIcon(String data) {
		App.log().debug(this, "setIcon %s", data);
		if (context instanceof Activity) {
			final Activity act = (Activity) context;
			final ActionBar ab = act.getSupportActionBar();

			if (ab != null) {

				if(ResourceManager.isImageResource(data)){
					ab.setIcon(ResourceManager.getImageResource(data));
				} else {
					try{
						ab.setIcon(android.R.color.transparent);
						if (!StringUtils.isEmpty(data)) {
							App.log().debug(this, "setIcon failed - icon not a resource - attempting url loading - %s", data);
							CmsApp.imageLoader(context).load(data)
							.into(new Target() {

								@Override
								public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
									Drawable d = new BitmapDrawable(context.getResources(), bitmap);
									ab.setIcon(d);
								}

								@Override
								public void onBitmapFailed(Drawable errorDrawable) {
									App.log().debug(this, "setIcon failed - icon url loading failed - clearing logo");
									ab.setIcon(android.R.color.transparent);
								}

								@Override
								public void onPrepareLoad(Drawable placeHolderDrawable) {

								}

							});
						}
					} catch (Exception ex){
						App.log().error(this, ex.getMessage());
					}

				}

			} else {
				App.log().debug(this, "setIcon failed actionbar was null - %s",data);
			}
		}
	}

	
	/**
	 * Falls back to the activity title when there is no action bar.
	 */
	public void setTitle(String txt) {
		App.log().debug(this, "setTitle %s", txt);
		if (context instanceof Activity) {
			final Activity act = (Activity) context;
			ActionBar ab = act.getSupportActionBar();
			if (ab != null) {
				ab.setTitle(txt);
			} else {
				act.setTitle(txt);
			}
			
		}

	}
	
	/**
	 * A failing lookup of the init entry leads to writing an empty value under that key, which the
	 * log message describes as creating the RouteState table.
	 */
	public static void init(){
		try{
			RouteState.get("init");
		}catch(Exception e){
			e.printStackTrace();
			try{
				App.log().info(NavigationController.class, "creating RouteState table..");
				RouteState.put("init","");
			} catch(Exception e2){
				e2.printStackTrace();
			}
		}
	}


	/**
	 * Null if no controller was built for this context or it has been destroyed.
	 */
	public static NavigationController from(Context context) {
		return contextMap.get(context);
	}
}
