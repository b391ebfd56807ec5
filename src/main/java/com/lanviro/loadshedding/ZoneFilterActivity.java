/*
 * Lists the zones of one supplier, whose id arrives in the Builder's extras, and narrows them by a
 * typed term; tapping a zone opens the location screen. onCreate registers the Builder class and
 * sets up the toolbar and adapter. It then loads page 1 with an empty term, and wires the search
 * action and Enter to reload from page 1. The scroll listener sets page and isLoadMore before
 * fetching the next page. loadZones appends or replaces rows depending on isLoadMore and shows a
 * toast on failure.
 */
package com.lanviro.loadshedding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.miritix.Helpers;
import com.miritix.InjectView;
import com.miritix.Ui;
import com.miritix.app.Activity;
import com.miritix.app.BaseBuilder;
import com.miritix.services.Zone;
import com.miritix.ui.articles.ViewBinder;
import com.lanviro.loadshedding.collectionview.v1.RecyclerCellAdapter;
import com.lanviro.loadshedding.collectionview.v1.SimpleCell;

import java.util.ArrayList;

public class ZoneFilterActivity extends Activity {

	private ArrayList<Zone> mainList;
	private Toolbar toolbar;
	@InjectView
	EditText searchText;
	private RecyclerCellAdapter adapter;
	/**
	 * The page number is 1-based; it is reset to 1 for each new filter and raised by the scroll
	 * listener before loadZones reads it.
	 */
	private int page = 1;
	@InjectView
	RecyclerView list;
	/**
	 * When true, the next result is appended to the shown rows instead of replacing them.
	 */
	private boolean isLoadMore = false;

	public static class Builder extends BaseBuilder {
		/**
		 * This is the bundle key under which the supplier id travels in the intent extras.
		 */
		public static final String SUPPLIERID = "supplier";

		public Builder() {
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

		public Builder supplierId(String supplierId) {
			bundle.putString(SUPPLIERID, supplierId);
			return this;
		}

		/**
		 * Returns null when supplierId was never set, as Bundle.getString does for a missing key.
		 */
		public String supplierId() {
			return bundle.getString(SUPPLIERID);
		}

		/**
		 * The builder's bundle becomes the intent extras, which args() reads back in the new
		 * activity.
		 */
		public void start(Activity activity) {
			Intent intent = new Intent(activity, ZoneFilterActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	}

	/**
	 * onCreate registers Builder.class with setBuilderClass, which is the type this cast expects.
	 */
	@Override public Builder args() {
		return (Builder) super.args();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This is called before super.onCreate, so the builder class is set when the base class's
		// onCreate runs.
		setBuilderClass(Builder.class);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zonefilter);

		setupActionbar();
		list.setAdapter(adapter = new RecyclerCellAdapter());
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		list.setLayoutManager(linearLayoutManager);
		// The first load uses page 1 and an empty term, listing the supplier's zones unfiltered.
		loadZones(args().supplierId(), "");

		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					handled = true;
					page = 1;
					loadZones(args().supplierId(), searchText.getText().toString());
					searchText.clearFocus();
					Helpers.hideKeyboard(searchText);
				}
				return handled;
			}
		});

		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					handled = true;
					page = 1;
					loadZones(args().supplierId(), searchText.getText().toString());
					searchText.clearFocus();
					Helpers.hideKeyboard(searchText);
				}
				return handled;
			}
		});

		list.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int currentPage) {
				// There is no empty-text check here, so scrolling also pages through the
				// unfiltered list.
				page = currentPage;
				isLoadMore = true;
				loadZones(args().supplierId(), searchText.getText().toString());
			}
		});
	}

	/**
	 * Shows the title and an up arrow; onOptionsItemSelected handles the arrow.
	 */
	protected void setupActionbar() {
		toolbar = (Toolbar) findViewById(R.id.action_bar);
		toolbar.setTitle("Select a zone");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// The up arrow simply finishes this screen.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	public void loadZones(String supplierId, String searchTerm) {
		// The current page field is sent, so callers must set page before calling. The term is
		// trimmed first.
		searchTerm = searchTerm.trim();
		LoadSheddingApi.instance().getZonesFilterForSupplier(supplierId, page, searchTerm, new app.Callback<ArrayList<Zone>>() {
			@Override
			public void onResult(ArrayList<Zone> value) {
				mainList = value;
				ArrayList<ZoneCell> cellList = new ArrayList<>();

				// On load-more, each zone is inserted at the end with a single-item notification.
				// Otherwise all cells go into a new list that replaces the data source.
				for (Zone zone : value) {
					if (isLoadMore) {
						adapter.getDataSource().add(adapter.getDataSource().size(), new ZoneCell(zone));
						adapter.notifyItemInserted(adapter.getDataSource().size() - 1);
					} else {
						cellList.add(new ZoneCell(zone));
					}
				}
				if (!isLoadMore)
					adapter.getDataSource().update(cellList);

				// Cleared when a load ends, here and in onError, so the next filter replaces the list.
				isLoadMore = false;
			}

			@Override
			public void onError(Throwable error) {
				isLoadMore = false;
				// On failure the current rows stay and only a toast is shown.
				Ui.toast("failed to load zones");
			}
		});
	}

	public static class ZoneCell extends SimpleCell implements View.OnClickListener {
		private final Zone zone;

		public ZoneCell(Zone zone) {
			super(R.layout.schedule_zone_cell);
			this.zone = zone;
		}

		@Override
		public void bind(RecyclerView.ViewHolder viewHolder, int position) {
			new ViewBinder(viewHolder.itemView)
					.text(R.id.zoneName, stripAreaInfo(zone.getZoneName()))
					.text(R.id.area, stripZoneInfo(zone.getZoneName()))
					.onClick(this);
		}

		@Override
		public void onClick(View v) {
			new LocationActivity.Builder()
					.zone(zone)
					.start((Activity) v.getContext());
		}
	}

	/**
	 * Returns the text before the first "(", or the whole name if there is none. For example,
	 * "Zone 5 (North)" gives "Zone 5 " with its trailing space kept.
	 */
	public static String stripAreaInfo(String fullName) {
		if (fullName.contains("("))
			fullName = fullName.substring(0, fullName.indexOf("("));
		return fullName;
	}

	/**
	 * Returns the text after the first "(" with every ")" removed. For example, "Zone 5 (North)"
	 * gives "North". Without a "(" it returns the whole name, so both rows show the same text.
	 */
	public static String stripZoneInfo(String fullName) {
		if (fullName.contains("("))
			fullName = fullName.substring(fullName.indexOf("(") + 1).replace(")", "");
		return fullName;

	}

	/**
	 * Starts the screen without extras, so supplierId() returns null there.
	 */
	public static void start(Activity activity) {
		Intent i = new Intent(activity, ZoneFilterActivity.class);
		activity.startActivity(i);
	}
}
