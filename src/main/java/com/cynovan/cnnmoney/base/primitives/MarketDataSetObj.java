/*
 * Holds one market entry's data as mutable fields that are set and read through plain accessors,
 * with no validation. Quantities such as value, change and percent are kept as the strings they
 * were given. Only one getter derives text: getMarketChangeValueFormatted passes the stored change
 * value and direction to a text utility, so both setters should run before it is called.
 */
package com.cynovan.cnnmoney.base.primitives;

import com.cynovan.cnnmoney.utils.CNNMoneyTextUtils;

public class MarketDataSetObj {

    private String marketTickerSymbol;

    private String marketSectionName;

    private String marketSectionId;

    private String marketLabel;

    private String marketSubtitle;

    private String marketValue;

    private String marketChangeValue;

    private String marketChangePercent;

    /**
     * Stored as given and separate from getMarketChangeValueFormatted, which builds its text on
     * each call instead of reading this field.
     */
    private String marketChangeFormatted;

    /**
     * Kept as a string and also fed into the derived formatted change text.
     */
    private String marketChangeDirection;

    /**
     * Kept as a string; nothing here parses or checks the time.
     */
    private String marketLastTradeTime;

    /**
     * Starts false until set, as does marketHasMoreDetails.
     */
    private boolean marketIsInSession;

    private boolean marketHasMoreDetails;

    /**
     * Leaves every field at its default: strings null and booleans false.
     */
    public MarketDataSetObj() {
    }

    public String getMarketTickerSymbol() {
        return marketTickerSymbol;
    }

    public void setMarketTickerSymbol(String tickerSymbol) {
        marketTickerSymbol = tickerSymbol;
    }

    public String getMarketSectionName() {
        return marketSectionName;
    }

    public void setMarketSectionName(String sectionName) {
        marketSectionName = sectionName;
    }

    public String getMarketSectionId() {
        return marketSectionId;
    }

    public void setMarketSectionId(String sectionId) {
        marketSectionId = sectionId;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketvalue) {
        marketValue = marketvalue;
    }

    public String getMarketChangeValue() {
        return marketChangeValue;
    }

    public void setMarketChangeValue(String value) {
        marketChangeValue = value;
    }

    public String getMarketLabel() {
        return marketLabel;
    }

    public void setMarketLabel(String mLabel) {
        marketLabel = mLabel;
    }

    public String getMarketSubtitle() {
        return marketSubtitle;
    }

    public void setMarketSubtitle(String mSubtitle) {
        marketSubtitle = mSubtitle;
    }

    public String getMarketChangePercent() {
        return marketChangePercent;
    }

    public void setMarketChangePercent(String value) {
        marketChangePercent = value;
    }

    /**
     * Computed on each call from the current change value and direction with nothing cached, so
     * later setter calls change the result.
     */
    public String getMarketChangeValueFormatted() {
        return CNNMoneyTextUtils.getFormattedTickerValueChange(getMarketChangeValue(), getMarketChangeDirection());
    }

    public String getMarketChangeFormatted() {
        return marketChangeFormatted;
    }

    public void setMarketChangeFormatted(String mChangeFormatted) {
        marketChangeFormatted = mChangeFormatted;
    }

    public String getMarketChangeDirection() {
        return marketChangeDirection;
    }

    public void setMarketChangeDirection(String mMarketChangeDirection) {
        marketChangeDirection = mMarketChangeDirection;
    }

    public String getMarketLastTradeTime() {
        return marketLastTradeTime;
    }

    public void setMarketLastTradeTime(String time) {
        marketLastTradeTime = time;
    }


    /**
     * Returns false until setMarketIsInSession has been called with true.
     */
    public boolean isMarketIsInSession() {
        return marketIsInSession;
    }

    public void setMarketIsInSession(boolean isInSession) {
        marketIsInSession = isInSession;
    }

    public boolean isMarketHasMoreDetails() {
        return marketHasMoreDetails;
    }

    public void setMarketHasMoreDetails(boolean moreDetails) {
        marketHasMoreDetails = moreDetails;
    }

}
