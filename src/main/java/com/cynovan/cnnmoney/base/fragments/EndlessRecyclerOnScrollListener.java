/*
 * Scroll listener that, on each scroll, recomputes visible-item counts, reports changes in the
 * fully visible range through hook methods, and asks for the next page when the list nears its
 * end. A loading flag and the previous total limit it to one request per growth of the list: after
 * onLoadMore, no further request is made until totalItemCount exceeds previousTotal. Subclasses
 * override onLoadMore and the change hooks, which are empty here.
 */
package com.cynovan.cnnmoney.base.fragments;

import android.support.v7.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getName();
    RecyclerViewPositionHelper mRecyclerViewHelper;
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    private int currentPage = 1;
    public int firstVisibleItem = -1;
    public int visibleItemCount = 0;
    public int totalItemCount = 0;
    public int firstCompletelyVisibleItem = -1;
    public int completelyVisibleItemCount = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mRecyclerViewHelper.getItemCount();
        firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

        // track the completely visible items
        int firstSnapShot = firstCompletelyVisibleItem;
        int countSnapShot = completelyVisibleItemCount;
        firstCompletelyVisibleItem = mRecyclerViewHelper.findFirstCompletelyVisibleItemPosition();
        int lastCompletelyVisibleItem = mRecyclerViewHelper.findLastCompletelyVisibleItemPosition();

        // Counts fully visible items: 0 when none, 1 when first equals last, otherwise last minus
        // first, so first 2 and last 5 gives 3.
        if (firstCompletelyVisibleItem > -1
                && lastCompletelyVisibleItem > firstCompletelyVisibleItem) {
            completelyVisibleItemCount = lastCompletelyVisibleItem-firstCompletelyVisibleItem;
        } else if (firstCompletelyVisibleItem > -1
                && lastCompletelyVisibleItem == firstCompletelyVisibleItem) {
            completelyVisibleItemCount = 1;
        } else {
            completelyVisibleItemCount = 0;
        }

        // The invisible-change hook fires when either the first item or the count changes; the
        // visible-change hook below fires only when the first item moves.
        if (countSnapShot != completelyVisibleItemCount || firstCompletelyVisibleItem != firstSnapShot) {
            onInvisibleItemChange(recyclerView, firstCompletelyVisibleItem, completelyVisibleItemCount, totalItemCount);
        }

        if (firstCompletelyVisibleItem != firstSnapShot) {
            onVisibleItemChange(recyclerView, firstCompletelyVisibleItem, completelyVisibleItemCount, totalItemCount);
        }

        // The flag starts true with previousTotal 0, so the first scroll that sees any items
        // clears it and records the total.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }

        // Example: a total of 20 with 6 children shown and first visible 10 gives 14 <= 15, so a
        // load starts; currentPage begins at 1, so the first request passes 2.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached

            currentPage++;

            onLoadMore(currentPage);

            loading = true;
        }
    }

    public void onLoadMore(int current_item) {

    }

    public void onVisibleItemChange(RecyclerView recyclerView, int firstItem, int itemCount, int totalItemCount) {

    }

    public void onInvisibleItemChange(RecyclerView recyclerView, int firstItem, int itemCount, int totalItemCount) {

    }
}
