/*
 * Provides a drawer list whose entries are built from JSON-typed items and whose single checked
 * row follows both user clicks and navigation events. Items pass through update() into a
 * SectionAdapter's data source, and each item gets a back-reference to this view, which its
 * binding code needs. A click runs the item's own handler and then, for non-header items, checks
 * the row and notifies the select listener. A navigation event selects the first item with the
 * matching route. A data-source change re-applies the last selection, and both of these paths are
 * silent so they do not trigger the listener. Config binds item route strings to configured
 * BaseRoutes, which supply the text, route and icon that items leave unset.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import app.EventBus;
import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.OnChanged;
import app.lifecycle.SimpleLifecycle;
import app.lifecycle.UiLifecycle;
import app.lifecycle.UiLifecycleUtils;

import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.app.App;
import com.miritix.app.config.AppConfig;
import com.miritix.app.config.ConfigInit;
import com.miritix.ui.articles.ViewBinder;
import com.miritix.ui.cms.CmsAppConfig;
import com.miritix.ui.config.BaseRoute;
import com.miritix.ui.config.Expression;
import com.miritix.ui.nav.NavigationController;
import com.miritix.ui.nav.Route;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SectionAdapter;
import com.miritix.ui.sections.SimpleSection;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the last selected item so that selection survives any change to the list contents. Listens
 * on the app event bus until the hosting lifecycle is destroyed.
 */
public class Sidebar extends FrameLayout implements AdapterView.OnItemClickListener{


	public static interface OnItemSelectListener{
		void onItemSelect(Item i);
	}
	
	
	/**
	 * Kept by identity. It is re-applied after each data change, because ListView check state is
	 * tied to positions and positions move when items are added or removed.
	 */
	private Item lastSelected;
	private SectionAdapter adapter;
	private OnItemSelectListener onSelectListener;
	@InjectView(name="list")
	private ListView list;
	
	/**
	 * Selects silently so that refreshing the list never fires onItemSelect again.
	 */
	private OnChanged<DataSource<Section>> reselectItemChangeListener=new OnChanged<DataSource<Section>>() {
		
		@Override
		public void onChanged(DataSource<Section> sender,ChangeEvent change) {
			if(lastSelected!=null){
				setSelected( lastSelected,true);
			}
		}
	};

	/**
	 * Registered in init and removed in lifecycleListener. Without that removal the bus keeps
	 * referencing this view after its screen is destroyed.
	 */
	EventBus.Listener<Route> navListener=new EventBus.Listener<Route>() {
		
		@Override
		public void onEvent(String event, Route r) {
			navChange(r);
		}
	};

	UiLifecycle lifecycleListener=new SimpleLifecycle(){
		public void onDestroy() {
			App.events().un(NavigationController.EVENT_NAVIGATE, navListener);
		};
	};
	
	
	public Sidebar(Context context) {
		super(context);
		init(null);
	}

	
	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Sidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
	}
	
	
	/**
	 * Inflation and view injection must come first, because getList() returns the injected field
	 * and is null before injectView runs. If the app's generated layout class cannot be loaded,
	 * construction fails with a RuntimeException.
	 */
	private void init(AttributeSet a){
		LayoutInflater.from(getContext()).inflate(R.layout.sidebar, this,true);
		InjectionUtils.injectView(this);
		getList().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getList().setOnItemClickListener(this);
		adapter=new SectionAdapter(getContext());
		try {
			adapter.registerAllLayouts(Class.forName(App.instance().packageName()+".R$layout"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		adapter.getDataSource().addOnChangedListener(reselectItemChangeListener);
		
		
		getList().setAdapter(adapter);
		App.events().on(NavigationController.EVENT_NAVIGATE, navListener);
		UiLifecycleUtils.addListener(getContext(), lifecycleListener);
		
	}
	
	public SectionAdapter getAdapter(){
		return adapter;
	}


	/**
	 * SimpleItem.isSelectable returns its header flag. So headers get only onClick, while ordinary
	 * items are also checked, get onSelect and reach the listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Item item=(Item)adapter.get(position);
		item.onClick(view, parent, this);
		if(!item.isSelectable()){
			App.log().debug(this, "click %s %s",position,item);
			getList().setItemChecked(position, true);
			item.onSelect(view, parent, this);
			if(getOnSelectListener()!=null){
				getOnSelectListener().onItemSelect(item);
			}
		}
	}
	
	/**
	 * Compares each RoutableItem's effective route, which may come from its BaseRoute, with
	 * route.getRoute(). Only the first match is selected. The selection is silent because
	 * SidebarActivity's listener navigates, and a non-silent call would start the navigation
	 * again.
	 */
	protected void navChange(Route route){
		for(Section s:getAdapter().getDataSource().data()){
			if(!(s instanceof RoutableItem))continue;
			RoutableItem i=(RoutableItem)s;
			if(i.getRoute()!=null && i.getRoute().equals(route.getRoute())){
				setSelected(i,true);
				break;
			}
		}
	}
	
	
	
	public void setSelected(Item section){
		setSelected(section,false);
	}
	
	/**
	 * Records the item even when it is not in the adapter, so a later data change can check it
	 * once it appears. Matching uses reference equality. Any previously checked position is
	 * cleared before the new one is checked, so at most one row stays checked.
	 */
	public void setSelected(Item section,boolean silent){
		lastSelected=section;
		for(int i=0;i<getAdapter().getCount();i++){
			if(getAdapter().getItem(i)==section){
				int lastChecked=getList().getCheckedItemPosition();
				if(lastChecked>-1){
					getList().setItemChecked(lastChecked, false);
				}
				getList().setItemChecked(i, true);
				
				if(!silent && getOnSelectListener()!=null){
					getOnSelectListener().onItemSelect(section);
				}
			}
		}
	}
	
	
	
	/**
	 * Matches ids ignoring case and skips items without an id. Returns null when nothing matches,
	 * so callers such as checkLoginState use null to mean absent.
	 */
	public Item getItem(String id){
		for(Section s:getAdapter().getDataSource().data()){
			Item item=(Item)s;
			if(item.getId()!=null && item.getId().equalsIgnoreCase(id)){
				return item;
			}
		}
		return null;
	}


	public OnItemSelectListener getOnSelectListener() {
		return onSelectListener;
	}


	public void setOnSelectListener(OnItemSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	
	/**
	 * The sidebar reference must be set before the items reach the adapter, because
	 * SimpleItem.bind reads sidebar.getList() and would otherwise hit a null reference.
	 */
	public void update(ArrayList<Item> sidebarItems) {
		for(Item i:sidebarItems){
			i.setSidebar(this);
		}
		getAdapter().getDataSource().update((List<Section>)(List)sidebarItems);
	}


	public ArrayList<Item> items() {
		return (ArrayList<Item>)(ArrayList)getAdapter().getDataSource().data();
	}


	public ListView getList() {
		return list;
	}


	public void setList(ListView list) {
		this.list = list;
	}


	public static  class Config implements ConfigInit{
		private ArrayList<Item> items=new ArrayList<Item>();


		public ArrayList<Item> getItems() {
			return items;
		}


		public void setItems(ArrayList<Item> items) {
			this.items = items;
		}


		/**
		 * Builds an index from route string to BaseRoute. When two BaseRoutes share a route
		 * string, the later one wins. Each RoutableItem with an explicit route is then bound to
		 * its BaseRoute, and an unmatched route is only logged, leaving that item without a
		 * BaseRoute.
		 */
		public void init(CmsAppConfig config) {
			Map<String, BaseRoute> index=new HashMap<String, BaseRoute>();
			for(Route r:config.getRoutes().getRoutes()){
				if(r instanceof  BaseRoute){
					index.put(((BaseRoute) r).getRoute(), (BaseRoute)r);
				}
			}
			for(int i=0;i<items.size();i++){
				if(items.get(i) instanceof RoutableItem){
					RoutableItem item=(RoutableItem)items.get(i);
					if(item.getRoute()!=null){
						if(index.containsKey(item.getRoute())){
							BaseRoute r=index.get(item.getRoute());
							item.setBaseRoute(r);
						}else{
							App.log().warn(this, "sidebar item not bound to any route: item %s(pos:%s) route%s",item.getId(),i,item.getRoute());
						}
					}
				}
			}
		}
		
		@Override
		public void init(AppConfig config) {
			// The cast assumes the app config is a CmsAppConfig; any other AppConfig throws
			// ClassCastException here.
			init((CmsAppConfig) config);
		}
		
	}
	
	
	/**
	 * Lets an ObjectMapper resolve the "item" and "header" type names declared on Item.
	 */
	public static void registerTypes(ObjectMapper mapper) {
		mapper.registerSubtypes(
			SimpleItem.class,		
			SimpleHeader.class
		);
	}

	
	/**
	 * The JSON "type" property picks the concrete class. When it is absent, SimpleItem is used.
	 */
	@JsonSubTypes({
		@JsonSubTypes.Type(name="item",value=SimpleItem.class),
		@JsonSubTypes.Type(name="header",value=SimpleHeader.class)
		
	})
	@JsonTypeInfo(use=JsonTypeInfo.Id.NAME,property="type",defaultImpl=SimpleItem.class)
	public static interface Item {
		String getType();
		boolean isSelectable();
		void onSelect(View v,AdapterView<?> list,Sidebar sidebar);
		void onClick(View v,AdapterView<?> list,Sidebar sidebar);
		String getId();
		void setSidebar(Sidebar s);
		Bundle getData();
	}
	
	public static interface RoutableItem extends Item {
		String getRoute();
		void setRoute(String route);
		void setData(Bundle data);
		void setBaseRoute(BaseRoute r);
		void setSidebar(Sidebar s);
		Bundle getData();
	}



	/**
	 * Each display value prefers its own explicit setting and falls back to the bound BaseRoute.
	 * Text and route fall back when empty, and the icon defaults to an expression over baseRoute.
	 * baseRoute and sidebar are runtime-only and excluded from JSON.
	 */
	@JsonTypeName("item")
	public static class SimpleItem extends SimpleSection implements Item,RoutableItem{
		String id;
		String type;
		String text;
		String route;
		protected Expression bg;
		Expression icon=new Expression("#{baseRoute.icon}").bind(this);
		boolean  header;
		private Bundle data;
		@JsonIgnore
		private transient BaseRoute baseRoute;
		@JsonIgnore
		private transient Sidebar sidebar;
		
		public SimpleItem() {
			super(R.layout.sidebar_section_item, -1);
		}
		public SimpleItem(int layout) {
			super(layout, -1);
		}

		/**
		 * Returns an empty string rather than null when no background expression was set.
		 */
		public String getBg() {
			return bg!=null?bg.eval():"";
		}
		public void setBg(String bg) {
			this.bg =new Expression(bg).bind(this);
		}
		@Override
		public void bindView(int index, View view) {
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		
		
		public String getText() {
			// For example, an item with empty text bound to a BaseRoute shows that route's text.
			// Without a bound BaseRoute it returns its own text, which may be null or empty.
			return StringUtils.isEmpty(text) && baseRoute!=null?baseRoute.getText():text;
		}
		public void setText(String text) {
			this.text = text;
		}
		@Override
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getIcon() {
			return icon.eval();
		}
		public void setIcon(String icon) {
			this.icon = new Expression(icon).bind(this);
		}
		
		/**
		 * Returns the header flag, so true means header. Sidebar and SidebarActivity both act only
		 * when this is false.
		 */
		public boolean isSelectable(){
			return header;
		}
		
		public void setHeader(boolean header){
			this.header=header;
		}
		
		@Override
		public String getRoute() {
			return StringUtils.isEmpty(route) && baseRoute!=null?baseRoute.getRoute():route;
		}
		
		@Override
		public void setRoute(String route) {
			this.route = route;
		}
		
		public Bundle getData(){
			return data;
		}
		public void setData(Bundle data){
			this.data=data;
		}

		@Override
		public void setBaseRoute(BaseRoute r) {
			this.baseRoute=r;
		}
		
		
		public BaseRoute getBaseRoute(){
			return this.baseRoute;
		}
	
		
		@Override
		public void bind(int index, View v) {
			super.bind(index, v);
			// The ListView position is the section's global start plus the local index. Using only
			// the index would read the wrong row's check state.
			boolean checked=sidebar.getList().isItemChecked(getGlobalStart()+index);
			App.log().debug(this, "%s : %s (%s,%s)",getGlobalStart()+index,checked,getGlobalStart(),index);
			ViewBinder vb=new ViewBinder(v).text(R.id.text, getText())
			.image(R.id.icon, getIcon())
			.checked(-1, checked);
			Drawable bg=makeBg();
			// When no background could be built, 0 is passed instead, so a recycled view does not
			// keep another item's background.
			if(bg!=null){
				vb.bg(-1, bg);
			}else{
				vb.bg(-1, 0);
			}
		}
		
		
		@JsonIgnore
		public void setSidebar(Sidebar s){
			this.sidebar=s;
		}
		@JsonIgnore
		public Sidebar getSidebar(){
			return sidebar;
		}
		
		/**
		 * Analytics failures are caught and logged, so a tracking error never stops the click from
		 * being handled by Sidebar.
		 */
		public void onClick(View v,AdapterView<?> list,Sidebar sidebar) {
			App.log().debug(this, "click: %s",getRoute());
			try{
				Analytics.trackEvent("sidebar", analyticsName());
			}catch(Exception e){
				App.log().error(this, e);
			}
		}
		
		public String analyticsName(){
			return getText();
		}
		public void onSelect(View v,AdapterView<?> list,Sidebar sidebar) {
			App.log().debug(this, "select: %s",getRoute());
		}
		
		/**
		 * In a StateListDrawable the first matching state wins. Pressed and checked rows get the
		 * item colour with a fixed overlay layer on top, and unchecked rows get the plain colour.
		 * An invalid colour string makes Color.parseColor throw. The error is logged and null is
		 * returned, as it is when bg is unset.
		 */
		protected Drawable makeBg(){
			try{
			
				if(bg!=null){
					int bgColor=Color.parseColor(bg.eval());
					StateListDrawable drawable =new StateListDrawable();
					 LayerDrawable selectedState =new LayerDrawable(new Drawable[]{
																new ColorDrawable(bgColor),
																new ColorDrawable(Color.parseColor("#22FFFFFF")),
					 		});
					drawable.addState(new int[]{android.R.attr.state_pressed}, selectedState);
					drawable.addState(new int[]{android.R.attr.state_checked}, selectedState);
					drawable.addState(new int[]{-android.R.attr.state_checked}, new ColorDrawable(bgColor));
					return drawable;
				}
			}catch(Throwable t){
				App.log().error(this, t);
			}
			
			return null;
		}
		
	}
	
	
	/**
	 * Uses the header layout and sets header to true, so clicks on it are never checked or
	 * forwarded to the select listener.
	 */
	@JsonTypeName("header")
	public static class SimpleHeader extends SimpleItem {
		
		@JsonCreator
		public SimpleHeader() {
			super(R.layout.sidebar_section_header);
			setHeader(true);
		}
		
	}




}
