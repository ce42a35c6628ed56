package com.cynovan.cnnmoney.utils.CNNMoneyIntercepting;

/**
 * Wraps one filter chain and also holds the delete-visibility flag for the edit screen.
 */
public class ChickletFilterManager {
    private ChickletFilterChain filterChain;
    private boolean visibleDelete;

    public ChickletFilterManager() {
        // Variable visibleDelete is used to manage visibility of Delete and done texts from
        // FavoriteEditCard in the Favorites->Edit
        visibleDelete = false;
        filterChain = new ChickletFilterChain();
    }

    /**
     * Appends to the chain rather than replacing it, so every filter set so far still runs.
     */
    public void setFilter(ChickletFilter filter) {
        filterChain.addFilter(filter);
    }

    public void filterRequest(String ticker) {
        filterChain.execute(ticker);
    }

    public boolean isVisibleDelete() {
        return visibleDelete;
    }

    public void setVisibleDelete(boolean visibleDelete) {
        this.visibleDelete = visibleDelete;
    }
}
