/*
 * Names the screen that uses a loader adapter; LoaderRecyclerViewAdapter chooses its cursor loader
 * from this value.
 */
package com.cynovan.cnnmoney.utils.CNNMoneyAdapter;

/**
 * Calling fragments & their caller types
 */
public enum FragmentCallType {
    StreamCards,
    OnboardStream,
    MarketOverview,
    MarketMyStreams,
    BrowseStreams,
    ManageStreams,
    NotificationHistory,
    MyStreamRibbon,
    SearchStreamCard,
    SearchCard
}
