package com.lanviro.loadshedding;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once when the list is scrolled near its end, and again only after that
 * page has grown the list. A list that is cleared or replaced starts again at page 1.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** How many items from the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    /**
     * loading starts true, but the first scroll over a non-empty list resets it, because inserted
     * is still false then.
     */
    private boolean loading = true;
    private int currentPage = 1;
    /** Whether the adapter's last change inserted items, as a page does, rather than replacing the list. */
    private boolean inserted;
    /**
     * This is the adapter whose observer sets inserted. A new adapter gets its own observer.
     */
    private RecyclerView.Adapter<?> observed;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visible = recyclerView.getChildCount();
        int total = layoutManager.getItemCount();
        int first = layoutManager.findFirstVisibleItemPosition();
        if (recyclerView.getAdapter() != observed) {
            observed = recyclerView.getAdapter();
            observed.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // notifyDataSetChanged counts as a replacement, and other change notices leave
                    // inserted as it is.
                    inserted = false;
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    inserted = true;
                }
            });
        }

        // && binds before ||. A shrink, or growth with no insert, is a reset, so growth by
        // notifyDataSetChanged restarts at page 1.
        if (total < previousTotal || total > previousTotal && !inserted) {
            // The list was cleared or replaced: a new search starts again at page 1.
            previousTotal = total;
            currentPage = 1;
            // An empty list keeps loading true, so no page is asked for until items arrive.
            loading = total == 0;
        }
        // The awaited page has grown the list, so further pages may be asked for again.
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        // Example: 20 items, 8 visible and the first visible at 7 gives 12 <= 12, so the next page
        // is asked for.
        if (!loading && total - visible <= first + VISIBLE_THRESHOLD) {
            // The page number goes up before the call, so the first request is for page 2.
            currentPage++;
            onLoadMore(currentPage);
            // loading stays true until the list grows, so one page is asked for only once.
            loading = true;
        }
    }

    public abstract void onLoadMore(int currentPage);
}
