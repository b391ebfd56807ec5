/*
 * Searches suburbs and zones by typed text and lists the results page by page; tapping a result
 * opens the location screen for that zone. A search starts from the keyboard search action or
 * Enter, both of which reset page to 1. It also starts from the endless scroll listener, which
 * sets the page and isLoadMore, and once on view creation with the saved location, which sets
 * loadSuggested. search shows Loading and calls the API. Its callback reads the two flags when the
 * result arrives, then either replaces or appends rows, or clears the list and maps the error to
 * Offline or Error.
 */
package com.lanviro.loadshedding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.Callback;
import app.StringUtils;

import com.miritix.Helpers;
import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.errors.OfflineError;
import com.miritix.services.Zone;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.lanviro.loadshedding.collectionview.v1.RecyclerCellAdapter;
import com.lanviro.loadshedding.collectionview.v1.SimpleCell;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import retrofit.RetrofitError;

@Layout(R.layout.suburb_search_frag)
public class SuburbSearchFragment extends AsyncFeedbackFragment {
	@InjectView
	EditText searchText;
	@InjectView
	RecyclerView list;
	private RecyclerCellAdapter adapter;
	/**
	 * The page number is 1-based; each new typed search resets it to 1 and the scroll listener
	 * raises it.
	 */
	private int page = 1;
	/**
	 * This is true only during the automatic search for the saved location. It adds a heading row,
	 * skips analytics, and makes an empty result leave the screen quietly.
	 */
	private boolean loadSuggested = false;
	/**
	 * When true, the results are appended to the current rows instead of replacing them.
	 */
	private boolean isLoadMore = false;
	/*--------------------------------------------------------------------------------------------*
	 * Builder
	 *--------------------------------------------------------------------------------------------*/

	public static class Builder extends Fragment.Builder<SuburbSearchFragment> {
		public Builder() {
		}

		public Builder(Bundle bundle) {
			super(bundle);
		}

	}

	/*--------------------------------------------------------------------------------------------*
	 * Overrides
	 *--------------------------------------------------------------------------------------------*/

	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		// The feedback view starts hidden, so no empty or loading state shows before the first
		// search.
		setState(AsyncFeedbackView.FeedbackState.Hidden);
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the search action is consumed; any other editor action keeps its default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					page = 1;
					search(searchText.getText());
					handled = true;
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
				// Only ACTION_DOWN triggers, so the key-up event that follows the same Enter press
				// does not search again.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
						(keyCode == KeyEvent.KEYCODE_ENTER)) {
					handled = true;
					page = 1;
					search(searchText.getText());
					searchText.clearFocus();
					Helpers.hideKeyboard(searchText);
				}
				return handled;
			}
		});
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		list.setLayoutManager(linearLayoutManager);
		list.setAdapter(adapter = new RecyclerCellAdapter());
		// Further pages are only fetched while the box has text. The saved-location search did not
		// use the box, so that list does not page.
		list.setOnScrollListener(new EndlessRecyclerOnScrollListener(linearLayoutManager) {
			@Override
			public void onLoadMore(int currentPage) {
				if(StringUtils.isNotEmpty(searchText.getText().toString()))
				{
					page = currentPage;
					isLoadMore=true;
					search(searchText.getText());
				}
			}
		});
		// getLocation returns "" when nothing is saved, so no automatic search runs then.
		if (StringUtils.isNotEmpty(getLocation())) {
			loadSuggested = true;
			search(getLocation());
		}

	}

	@Override
	public boolean showFeedbackAsOverlay() {
		return false;
	}

	public String getLocation() {
		return App.prefs().get(SearchActivity.PREF_LOCATION, "");
	}

	private void search(CharSequence text) {
		setState(AsyncFeedbackView.FeedbackState.Loading);
		// The text is trimmed before it is tracked and sent. For example, "  abc " becomes "abc".
		text = text.toString().trim();
		// Analytics records only searches the user started, not the automatic saved-location
		// search.
		if (!loadSuggested) {
			Analytics.trackEvent(MainActivity.ANALYTICS_CAT_SEARCH, "Search", text.toString());
		}

		LoadSheddingApi.instance().search(text.toString(), page, new Callback<ArrayList<Zone>>() {
			@Override
			public void onResult(ArrayList<Zone> value) {
				ArrayList<SimpleCell> cellList = new ArrayList<>();
				// An empty result for the suggested search hides feedback and keeps the list. For
				// a new search it shows Empty and clears the rows. For a load-more it falls
				// through, appends nothing, clears the flags and hides feedback.
				if (value.size() < 1) {
					if (loadSuggested) {
						loadSuggested = false;
						setState(AsyncFeedbackView.FeedbackState.Hidden);
						return;
					} else if(!isLoadMore){
						setState(AsyncFeedbackView.FeedbackState.Empty);
						adapter.getDataSource().clear();
						return;
					}
				}

				if (loadSuggested) {
					// The heading row goes first, above the suggested places.
					cellList.add(new YellowTextCell("SUGGESTED LOCATIONS"));
				}

				//now add the places cells
				for (Zone place : value) {
					// On load-more, each zone is inserted at the end with a single-item
					// notification, so the rows already shown stay in place. Otherwise a fresh
					// list replaces the data source in one update.
					if(isLoadMore) {
						adapter.getDataSource().add(adapter.getDataSource().size(), new SearchResultCell(place));
						adapter.notifyItemInserted(adapter.getDataSource().size() - 1);
					}else
						cellList.add(new SearchResultCell(place));
				}

				if(!isLoadMore)
					adapter.getDataSource().update(cellList);

				// Both flags are cleared once a search ends: here, in the empty-result returns
				// (where they are already clear or cleared) and in onError.
				loadSuggested = false;
				isLoadMore = false;
				setState(AsyncFeedbackView.FeedbackState.Hidden);
			}

			@Override
			public void onError(Throwable e) {
				adapter.getDataSource().clear();
				loadSuggested = false;
				isLoadMore = false;

                // A timeout counts as offline, whether raised directly or as the cause of a
                // RetrofitError.
                if (e instanceof SocketTimeoutException || (e instanceof RetrofitError && e.getCause() instanceof SocketTimeoutException)) {
                    setState(AsyncFeedbackView.FeedbackState.Offline);
                } else if (e instanceof OfflineError || e instanceof com.miritix.rest.OfflineError || e instanceof UnknownHostException ||
                        (e instanceof RetrofitError && e.getCause() instanceof UnknownHostException)) {
                    setState(AsyncFeedbackView.FeedbackState.Offline);
                } else {
					// Any other failure shows the generic error state.
					setState(AsyncFeedbackView.FeedbackState.Error);
				}
			}
		});
	}

    /**
     * Maps a full province name to its abbreviation, ignoring case; for example "Gauteng" becomes
     * "gauteng" and returns "GP". Any unlisted name returns "".
     */
    public static String getProvince(String searchText) {
        switch(searchText.toLowerCase())
        {
            case "western cape":
                return "WC";
            case "northern cape":
                return "NC";
            case "gauteng":
                return "GP";
            case "free state":
                return "FS";
            case "limpopo":
                return "L";
            case "mpumalanga":
                return "MP";
            case "north west":
                return "NW";
            case "eastern cape":
                return "EC";
            case "kwazulu-natal":
                return "KZN";
            default:
                return "";
        }
    }

    public static class SearchResultCell extends SimpleCell implements View.OnClickListener {
		private final Zone place;

		public SearchResultCell(Zone place) {
			super(R.layout.suburb_cell);
			this.place = place;
		}

		@Override
		public void bind(RecyclerView.ViewHolder viewHolder, int position) {
			String zoneName = place.getZoneName();
			// If the zone name does not already contain the suburbs text, the suburbs are
			// prefixed. For example, suburbs "A" with zone "Zone 3" gives "A - Zone 3". When
			// suburbs are empty, the zone name alone is used.
			if(!zoneName.contains(place.getSuburbs()))
				zoneName = place.getSuburbs()+ " - " + place.getZoneName();
			String suburbs = StringUtils.isEmpty(place.getSuburbs()) ?  place.getZoneName() :   zoneName;
			new ViewBinder(viewHolder.itemView)
					.text(R.id.zoneName, suburbs)
					.text(R.id.provider, place.getSupplierName())
					.text(R.id.town, place.getMainPlaceName())
					.text(R.id.province, getProvince(place.getProvinceName()))
					.onClick(this);
		}

		@Override
		public void onClick(View v) {
			// The view's context is cast to the app's Activity type to start the location screen
			// with this zone.
			new LocationActivity.Builder()
					.zone(place)
					.start((Activity) v.getContext());
		}
	}

    /**
     * A heading row showing fixed text in the accent colour, used above suggested locations.
     */
    public static class YellowTextCell extends SimpleCell {
        private final String text;
        public YellowTextCell(String text) {
            super(R.layout.cell_text_standard);
            this.text = text;
        }

        @Override
        public void bind(RecyclerView.ViewHolder viewHolder, int position) {
            new ViewBinder(viewHolder.itemView)
                    .text(R.id.text, text)
                    .textColorRes(R.id.text,R.color.style_color_accent);
        }
    }
}
