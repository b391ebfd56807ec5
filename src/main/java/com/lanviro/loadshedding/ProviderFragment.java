/*
 * Lists the suppliers from LoadSheddingApi in a RecyclerView, and tapping a row opens
 * ZoneFilterActivity filtered by that supplier's id. Loading starts as soon as the view exists.
 * With no connection the fragment shows the Offline state and makes no request; otherwise a result
 * with no entries shows Empty, a failure shows Error, and any other result hides the feedback and
 * fills the list.
 */
package com.lanviro.loadshedding;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.Callback;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.services.Supplier;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;
import com.lanviro.loadshedding.collectionview.v1.RecyclerCellAdapter;
import com.lanviro.loadshedding.collectionview.v1.SimpleCell;

import java.util.ArrayList;

@Layout(R.layout.provider_frag)
public class ProviderFragment extends AsyncFeedbackFragment {

    public static class Builder extends Fragment.Builder<ProviderFragment> {
        public Builder() {
            super();
        }

        public Builder(Bundle bundle) {
            super(bundle);
        }
    }

    @InjectView RecyclerView list;
    private RecyclerCellAdapter adapter;

    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        setState(AsyncFeedbackView.FeedbackState.Hidden);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadData();
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        return false;
    }

    /**
     * Checks connectivity first so an offline device gets immediate feedback instead of a request
     * that fails.
     */
    private void loadData() {
        if(!App.isOnline()) {
            setState(AsyncFeedbackView.FeedbackState.Offline);
            return;
        }

        LoadSheddingApi.instance().getSuppliers(new Callback<ArrayList<Supplier>>() {

            @Override
            public void onResult(ArrayList<Supplier> result) {
                setState(AsyncFeedbackView.FeedbackState.Hidden);
                // With no suppliers, rows from any earlier adapter are cleared so stale entries
                // are not left under the Empty state.
                if(result.size() < 1) {
                    setState(AsyncFeedbackView.FeedbackState.Empty);
                    if(adapter != null) {
                        adapter.getDataSource().clear();
                    }
                    return;
                }

                // A new adapter is created for every non-empty result, so the whole list is
                // replaced rather than merged with earlier rows.
                list.setAdapter(adapter = new RecyclerCellAdapter());
                list.setLayoutManager(new LinearLayoutManager(getActivity()));

                ArrayList<ProviderCell> cells = new ArrayList<>();
                for(Supplier supplier: result) cells.add(new ProviderCell(supplier));

                adapter.getDataSource().update(cells);
            }

            @Override
            public void onError(Throwable t) {
                setState(AsyncFeedbackView.FeedbackState.Error);
            }
        });
    }

    /**
     * Uses the schedule_item_cell layout but shows only the supplier name in zoneName and hides
     * the provider, town and province views.
     */
    public static class ProviderCell extends SimpleCell implements View.OnClickListener {
        private final Supplier supplier;

        public ProviderCell(Supplier s) {
            super(R.layout.schedule_item_cell);
            supplier = s;
        }

        @Override
        public void bind(RecyclerView.ViewHolder holder, int location) {
            new ViewBinder(holder.itemView)
                    .text(R.id.zoneName, supplier.getSupplierName())
                    .visibility(R.id.provider, false)
                    .visibility(R.id.town, false)
                    .visibility(R.id.province, false)
                    .onClick(this);
        }

        @Override
        public void onClick(View v) {
            // Records the tap under the Search analytics category, using the supplier name as the
            // label.
            Analytics.trackEvent(MainActivity.ANALYTICS_CAT_SEARCH, "SupplierClick", supplier.getSupplierName());

            ZoneFilterActivity.Builder builder = new ZoneFilterActivity.Builder().supplierId(supplier.getSupplierId().toString());
            // The row's view context must be a com.miritix.app.Activity, or this cast throws
            // ClassCastException.
            builder.start((Activity) v.getContext());
        }
    }
}
