/*
 * Collects filters in the order they were added and runs each of them on the same ticker.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyIntercepting;

import java.util.ArrayList;
import java.util.List;

public class ChickletFilterChain {
    private List<ChickletFilter> filters = new ArrayList<ChickletFilter>();

    public void addFilter(ChickletFilter filter) {
        filters.add(filter);
    }

    public void execute(String ticker) {
        // With no filters nothing happens, and a filter added twice runs twice.
        for (ChickletFilter filter : filters) {
            filter.execute(ticker);
        }
    }
}
