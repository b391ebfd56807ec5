/*
 * Provides a base activity that pairs a navigation controller with a Sidebar drawer and a toolbar
 * toggle. Subclasses supply the routes, the sidebar items and the initial route. init registers
 * them and makes this activity the sidebar's select listener, and selections then turn into
 * navigateTo calls. A route interceptor and onResume keep a "logout" entry in the sidebar matching
 * the login state. onStart navigates to the initial route only on a fresh start that cannot resume
 * the saved route.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import app.StringUtils;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.app.App;
import com.miritix.ui.nav.NavigationActivity;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.nav.RouteInterceptor;

import java.util.ArrayList;
import java.util.List;

@Layout(name="activity_sidebar")
public abstract class SidebarActivity extends NavigationActivity implements Sidebar.OnItemSelectListener{
	
	public static final String ITEM_LOGOUT="logout";
	
	@InjectView(name="drawer_layout")
	protected DrawerLayout layout;
	@InjectView(name="sidebar")
	private Sidebar sidebar;
	
	private int actionbarIcon;
	
	private ActionBarDrawerToggle drawerToggle;
	
	private Bundle savedState;





	private Toolbar toolbar;

	/**
	 * Set in onRestart, which runs before onStart, so that returning from the stopped state does
	 * not navigate again.
	 */
	boolean restart=false;
	
	
	
	public int getActionbarIcon() {
		return actionbarIcon;
	}


	public void setActionbarIcon(int actionbarIcon) {
		this.actionbarIcon = actionbarIcon;
		if(toolbar!=null){
			toolbar.setLogo(actionbarIcon);
		}
	}


	public Sidebar getSidebar() {
		return sidebar;
	}
	
	
	
	public ActionBarDrawerToggle getDrawerToggle() {
		return drawerToggle;
	}


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void init(final Bundle savedInstanceState) {
		// Kept for onStart, which uses it to try resuming the previous route.
		this.savedState=savedInstanceState;
		setTitle("");
		// The toolbar is still null here, so the empty title reaches only the framework.
		// setupActionbar runs after super.init because it looks up views that must already exist.
		super.init(savedInstanceState);
		setupActionbar();
		getNavigationController().addRoutes(getRoutes());
		sidebar.update(getSidebarItems());
		sidebar.setOnSelectListener(this);

		// Runs on each navigation attempt to refresh the logout entry. It always returns false.
		getNavigationController().getInterceptors().add(new RouteInterceptor() {

			@Override
			public boolean intercept(NavigationController controller, String route, Bundle args) {
				checkLoginState();
				return false;
			}
		});
		
		
	}
	
	
	
	
	@Override
	public void setTitle(CharSequence title) {
		if(toolbar!=null){
			toolbar.setTitle(title);
		}
		super.setTitle(title);
	}


	/**
	 * The drawer toggle is created only after toolbar and layout are assigned, because
	 * createToggle passes both to ActionBarDrawerToggle.
	 */
	protected void setupActionbar() {
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		toolbar.setTitle("");
		actionbarIcon=R.drawable.ic_launcher;
		toolbar.setLogo(actionbarIcon);
		  layout = (DrawerLayout) findViewById(R.id.drawer_layout);
		  layout.setStatusBarBackgroundColor(Color.WHITE);
		  drawerToggle=createToggle();
	
	     layout.setDrawerListener(drawerToggle);
	     getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	     getSupportActionBar().setHomeButtonEnabled(true);
	     
		
	}
	
	
	public abstract List<Route> getRoutes() ;

	public abstract String getInitialRoute();



	public void checkLoginState(){
		App.log().debug(this, "checklogingstate %s",isLoggedIn());
		// A logout item is appended only when logged in and none exists, and removed when logged
		// out. Either change fires the sidebar's data listener, which re-checks the last
		// selection. The sidebar reference is set because bind needs it.
		Sidebar.SimpleItem item=(Sidebar.SimpleItem) getSidebar().getItem(ITEM_LOGOUT);
		if(isLoggedIn()){
			if(getSidebar().getItem(ITEM_LOGOUT)==null){
				item=new Sidebar.SimpleItem();
				item.setText("Logout");
				item.setId(ITEM_LOGOUT);
				item.setIcon("drawable://ic_menu_facebook");
				item.setSidebar(getSidebar());
				getSidebar().getAdapter().getDataSource().add(item);
			}
		}else{
			if(item!=null){
				getSidebar().getAdapter().getDataSource().remove(item);
			}
		}
	}


	public boolean isLoggedIn() {
		return Rap.isLoggedIn();
	}
	
	
	
	public void logout() {
		Rap.logout();
		checkLoginState();
		closeDrawers();
		Ui.toast("You have been logged out");
	}
	
	
	/**
	 * Acts only on items whose isSelectable() is false. The logout id wins over any route, and
	 * items with an empty route do not navigate. The drawer closes after a 100 ms delay in each
	 * handled case.
	 */
	public void onItemSelect(Sidebar.Item item) {
		if(!item.isSelectable()){
			if(item.getId()!=null && item.getId().equals(ITEM_LOGOUT)){
				logout();
			}else if(item instanceof Sidebar.RoutableItem){
				Sidebar.RoutableItem ri=(Sidebar.RoutableItem)item;
				App.log().debug(this, "sidebar click: %s",ri.getRoute());
				if(StringUtils.isNotEmpty(ri.getRoute())){
					getNavigationController().navigateTo(ri.getRoute(), ri.getData());
				}
			}
			Ui.runLater(new Runnable() {
				@Override
				public void run() {
					layout.closeDrawers();
				}
			}, 100);
		}
	}
	
	public void closeDrawers(){
		layout.closeDrawers();
	}

	protected ActionBarDrawerToggle createToggle() {
		return  new ActionBarDrawerToggle(this,layout,toolbar,
	     			R.string.actionbar_drawer_toggle_open,R.string.actionbar_drawer_toggle_close);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		checkLoginState();
		// The drawer opens automatically only while the "sidebar.first_show" pref is unset or
		// false. Afterwards the pref is set to true.
		if(!App.prefs().get("sidebar.first_show", false)){
			layout.openDrawer(Gravity.START|Gravity.LEFT);
			App.prefs().set("sidebar.first_show", true);
		}
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		  // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		 drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle's result is ignored, and the superclass always handles the item as well.
		drawerToggle.onOptionsItemSelected(item);
		return super.onOptionsItemSelected(item);
	}
	
	public abstract ArrayList<Sidebar.Item> getSidebarItems();
	
	@Override
	protected void onStart() {
		super.onStart();
		// Falls back to the initial route and drops the saved state when the last route cannot be
		// resumed. After a restart neither step runs, and the flag is cleared for the next start.
		if(!restart && !tryResumeLastRoute(savedState)){
			savedState=null;
			getNavigationController().navigateTo(getInitialRoute());
		}
		restart=false;
	}
	
	

	@Override
	protected void onRestart() {
		restart=true;
		super.onRestart();
	}






}
