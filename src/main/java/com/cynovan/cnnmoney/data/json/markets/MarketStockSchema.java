/*
 * Mutable holder that the quote parsers fill field by field and that readers query back. It does
 * no parsing, formatting or checking of its own. Scalar quote values stay as the text received, so
 * any arithmetic, comparison or formatting happens in the caller. Setters and getters pass values
 * straight through, so the holder reflects exactly what the last parser stored.
 */
package com.cynovan.cnnmoney.data.json.markets;

/**
 * Fields of one stock shared by the quote parsers (MarketStockJSON, RetroMarketCompanyJSON). Every
 * field starts as null and the stock starts invalid until a parser marks it valid.
 */
public class MarketStockSchema {

    /**
     * Only setValid changes this flag, and it is independent of the other fields. A stock can be
     * marked valid while some fields are still null, and marking it invalid does not clear the
     * stored values.
     */
    private boolean valid;
    private String ticker;
    private String exchange;
    private String companyName;
    private String wsodIssue;
    /**
     * The local and UTC trade times are set separately. Nothing here derives one from the other or
     * keeps the two consistent; the same holds for the generated-time pair.
     */
    private String lastTradeTime;
    private String lastTradeTimeUtc;
    /**
     * Price fields such as value, change, pctChange, high and low are held as strings, with no
     * rounding, sign or unit handling here.
     */
    private String value;
    private String change;
    private String pctChange;
    private String high;
    private String low;
    private String volume;
    private String volume90D;
    private String ytdChangePct;
    private String yearAgoPrice;
    /**
     * This field is text, not a boolean, so callers must compare its string value.
     */
    private String inSession;
    private String detailChart;
    private String thumbnailChart;
    private String yearHigh;
    private String yearLow;
    private String marketCap;
    private String dividendYield;
    private String peRatio;
    private String open;
    private String prevClose;
    private String dataType;
    private String generatedTime;
    private String generatedTimeUtc;
    /**
     * The nested sections stay null unless a parser sets them, so readers must check each one
     * before use.
     */
    private MarketStockExtendedHours extendedHours;
    private MarketsStockTodayTrading todayTrading;
    private MarketStockGrowthValuation growthValuation;
    private MarketStockFinancials financials;
    private MarketStockCompetitors[] competitors;

    public boolean isValid() {
        return valid;
    }

    /**
     * This setter is the only way the valid flag changes.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getWsodIssue() {
        return wsodIssue;
    }

    public void setWsodIssue(String wsodIssue) {
        this.wsodIssue = wsodIssue;
    }

    public String getLastTradeTime() {
        return lastTradeTime;
    }

    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    public String getLastTradeTimeUtc() {
        return lastTradeTimeUtc;
    }

    public void setLastTradeTimeUtc(String lastTradeTimeUtc) {
        this.lastTradeTimeUtc = lastTradeTimeUtc;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getPctChange() {
        return pctChange;
    }

    public void setPctChange(String pctChange) {
        this.pctChange = pctChange;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVolume90D() {
        return volume90D;
    }

    public void setVolume90D(String volume90D) {
        this.volume90D = volume90D;
    }

    public String getYtdChangePct() {
        return ytdChangePct;
    }

    public void setYtdChangePct(String ytdChangePct) {
        this.ytdChangePct = ytdChangePct;
    }

    public String getYearAgoPrice() {
        return yearAgoPrice;
    }

    public void setYearAgoPrice(String yearAgoPrice) {
        this.yearAgoPrice = yearAgoPrice;
    }

    public String getInSession() {
        return inSession;
    }

    public void setInSession(String inSession) {
        this.inSession = inSession;
    }

    public String getDetailChart() {
        return detailChart;
    }

    public void setDetailChart(String detailChart) {
        this.detailChart = detailChart;
    }

    public String getThumbnailChart() {
        return thumbnailChart;
    }

    public void setThumbnailChart(String thumbnailChart) {
        this.thumbnailChart = thumbnailChart;
    }

    public String getYearHigh() {
        return yearHigh;
    }

    public void setYearHigh(String yearHigh) {
        this.yearHigh = yearHigh;
    }

    public String getYearLow() {
        return yearLow;
    }

    public void setYearLow(String yearLow) {
        this.yearLow = yearLow;
    }

    public String getMarketCap() {
        return marketCap;
    }

    public void setMarketCap(String marketCap) {
        this.marketCap = marketCap;
    }

    public String getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(String dividendYield) {
        this.dividendYield = dividendYield;
    }

    /**
     * Under JavaBeans naming these accessors form a property called PERatio, not peRatio, which
     * matters to any tool that maps fields by accessor names.
     */
    public String getPERatio() {
        return peRatio;
    }

    public void setPERatio(String peRatio) {
        this.peRatio = peRatio;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getPrevClose() {
        return prevClose;
    }

    public void setPrevClose(String prevClose) {
        this.prevClose = prevClose;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getGeneratedTime() {
        return generatedTime;
    }

    public void setGeneratedTime(String generatedTime) {
        this.generatedTime = generatedTime;
    }

    public String getGeneratedTimeUtc() {
        return generatedTimeUtc;
    }

    public void setGeneratedTimeUtc(String generatedTimeUtc) {
        this.generatedTimeUtc = generatedTimeUtc;
    }

    public MarketStockExtendedHours getExtendedHours() {
        return extendedHours;
    }

    public void setExtendedHours(MarketStockExtendedHours extendedHours) {
        this.extendedHours = extendedHours;
    }

    public MarketsStockTodayTrading getTodayTrading() {
        return todayTrading;
    }

    public void setTodayTrading(MarketsStockTodayTrading todayTrading) {
        this.todayTrading = todayTrading;
    }

    public MarketStockGrowthValuation getGrowthValuation() {
        return growthValuation;
    }

    public void setGrowthValuation(MarketStockGrowthValuation growthValuation) {
        this.growthValuation = growthValuation;
    }

    public MarketStockFinancials getFinancials() {
        return financials;
    }

    public void setFinancials(MarketStockFinancials financials) {
        this.financials = financials;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to its elements are
     * seen by every later reader.
     */
    public MarketStockCompetitors[] getCompetitors() {
        return competitors;
    }

    /**
     * Keeps the caller's array by reference, so later changes to that array also change this
     * stock.
     */
    public void setCompetitors(MarketStockCompetitors[] competitors) {
        this.competitors = competitors;
    }
}
