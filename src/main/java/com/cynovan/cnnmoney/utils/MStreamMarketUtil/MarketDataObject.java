package com.cynovan.cnnmoney.utils.MStreamMarketUtil;

/**
 * One quote as the ticker cards show it (markets_stock row).
 */
public class MarketDataObject {

    /**
     * Values are kept as text; isPositive looks only at the minus sign.
     */
    private String ticker;
    private String changeValue;
    private String value;
    private String changePercent;
    private String companyName;

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    /**
     * False when the percent change (or the change value when the percent is null) carries a minus
     * sign; true otherwise, also when both are null.
     */
    public boolean isPositive() {
        String c = changePercent != null ? changePercent : changeValue;
        // "-0.52%" gives false, while "+1.20" or "0.00" gives true; any '-' counts, not only a
        // leading one.
        return c == null || !c.contains("-");
    }

}
