/*
 * Tracks the adapter's item count across scroll events to decide when to load the next page.
 * loading stays true from a request until the count grows; after that, a scroll near the end asks
 * for the next page number.
 */
package ir.Branerex.App.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a scroll down brings the end of the list within a few rows. It asks once
 * per page: the next request waits until the list has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * How many rows may remain below the last visible one before the next page is asked for.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first downward scroll records the initial count before it can ask for
     * page 1.
     */
    private boolean loading = true;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward and zero scrolls are ignored, so reaching the end only by scrolling up never
        // loads a page.
        if (dy <= 0)
            return;

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // A shorter list means it was replaced, so paging starts again.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An emptied list stays loading until rows arrive, so it does not ask for page 1 while
            // there is nothing to show.
            loading = totalItemCount == 0;
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }

        // For example, with 20 rows and row 15 the last visible, 15 + 5 >= 20 holds, so page
        // currentPage + 1 is requested.
        if (!loading && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage);
        }
    }

    /**
     * Asks for the next page; page counts from 1.
     */
    public abstract void onLoadMore(int page);
}
