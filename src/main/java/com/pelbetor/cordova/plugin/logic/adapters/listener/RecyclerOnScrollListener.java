/*
 * Scroll listener for a RecyclerView laid out by a LinearLayoutManager that asks the subclass for
 * more items once the user scrolls down to the last item. A loading flag allows one request at a
 * time until the subclass calls loadOk.
 */
package com.pelbetor.cordova.plugin.logic.adapters.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private LinearLayoutManager mLinearLayoutManager;

    private int visibleThreshold = 10;
    private boolean loading = false;

    public RecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    public void setVisibleThreshold(int threshold) {
        this.visibleThreshold = threshold;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount, firstVisibleItem, totalItemCount;
        // Only downward scrolls are checked; upward or horizontal scrolls never load.
        if(dy > 0) {
            visibleItemCount = mLinearLayoutManager.getChildCount();
            totalItemCount = mLinearLayoutManager.getItemCount();
            firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        
            // Example: 8 children shown from position 42 with 50 items gives 50 >= 50 and loads; a
            // position of -1 (nothing laid out) is skipped, and lists shorter than
            // visibleThreshold never load more.
            if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= visibleThreshold) {
                loading = true;
                // Posting runs onLoadMore after the current scroll callback returns rather than
                // inside it.
                recyclerView.post(() -> {
                    onLoadMore();
                });                
            }
        }

    }

    public void loadOk() {
        this.loading = false;
    }

    public abstract void onLoadMore();
}
