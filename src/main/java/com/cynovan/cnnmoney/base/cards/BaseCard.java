/*
 * Holds the shared state of one stream card and loads the data sets attached to it from the app's
 * content provider through static calls on CNNMoneyStreamImmediateService. Each fetchOrFill method
 * packs a provider URI, column projection, where clause, its ? arguments and a null order into a
 * Bundle keyed by the card's uid, content uid, ticker or an image key, then keeps any non-null
 * result in a field for later getters and calls. Ad, video, promo and attribution loads run only
 * while their field is null; image URLs load only while the matching has-image flag is set and the
 * URL is unset; market loads query on every call. The rest are plain accessors plus empty hooks
 * for subclasses.
 */
package com.cynovan.cnnmoney.base.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.cynovan.cnnmoney.base.primitives.DFPDataSetObj;
import com.cynovan.cnnmoney.base.primitives.MarketDataSetObj;
import com.cynovan.cnnmoney.base.primitives.VideoDataSetObj;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.DFPDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.MarketsStockTable;
import com.cynovan.cnnmoney.data.db.tables.PromoDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.VideoTable;
import com.cynovan.cnnmoney.data.gson.Promo;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.List;

/**
 * Concrete card types extend this class and may override the empty hooks setStaggeredLayout and
 * onBindViewHolder.
 */
public abstract class BaseCard {

    private static final String TAG = BaseCard.class.getSimpleName();

    /**
     * Card background value, read and written only through getBackgroundColor and
     * setBackgroundColor.
     */
    protected int BACKGROUND;
    /**
     * Image URL caches: null means not yet looked up, and a lookup that finds nothing stores ""
     * instead, which stops the fetchOrFill image methods from querying again.
     */
    protected String mainUrl;
    protected String thumbUrl;
    protected String entitlementUrl;

    // types
    protected String cardType;
    protected String cardSubType;

    // Card Data Bundles, TODO: should they be in the view holders?
    protected MarketDataSetObj[] marketDataSet;
    /**
     * Cached data sets; each fetchOrFill method below fills its own field and the plain setters
     * can replace it directly.
     */
    protected VideoDataSetObj videoDataSet;
    protected DFPDataSetObj dfpDataSet;
    protected Promo promoDataSet;
    protected PublisherAdView mPublisherAdView;

    public PublisherAdView getPublisherAdView()
    {
        return mPublisherAdView;
    }

    public void setPublisherAdView(PublisherAdView o)
    {
        mPublisherAdView = o;
    }

    /**
     * Card shared fields
     */
    protected int leftCoord;
    protected int rightCoord;
    protected int position = 0;

    protected boolean hasEntitlementImage = false;
    protected boolean hasMainImage = false;
    protected boolean hasThumbImage = false;

    protected boolean child = false;
    protected boolean showTimestamp = true;

    protected String contentUid;
    protected String uid;
    protected String url;
    protected String stream;
    protected String cardTitle;
    protected String source;
    protected String shareUrl;
    protected String tweetId;
    protected String ticker;
    protected String summary;

    protected String publishedDate;
    protected String dataOnly;

    protected String body;
    protected String companyName;
    protected String val;
    protected String pctChange;

    protected int cardImageWidth;
    protected int cardImageHeight;
    protected int hasMarketData;
    protected Bitmap bitmap;
    protected ImageView imageView;
    protected int notifications;

    protected String marketSectionName;
    protected String marketSectionId;

    protected String streamAttribution;
    protected String parentStreamId;
    protected String parentStreamName;

    /**
     * Cached attribution card, filled by fetchOrFillStreamAttribution or setAttributionStream;
     * getStreamAttributionCard and getAttributionStream both return it.
     */
    protected BaseCard mAttributionStream;

    /**
     * Never initialised here, so getChildren returns null until setChildren is called.
     */
    private List<BaseCard> children;

    public String getDataOnly()
    {
        return dataOnly;
    }

    public void setDataOnly(String dataOnly) {
        this.dataOnly = dataOnly;
    }

    /**
     * Empty by default; subclasses that support a staggered layout override it.
     */
    public void setStaggeredLayout(boolean value){}

    // fetch card specifics
    // fetch market dataset, like group quotes

    public MarketDataSetObj[] fetchOrFillMarketMultiQuoteDataSet(Context context) {
        // Selects market rows whose parent card id equals this card's uid; the ticker is passed to
        // the service separately rather than through the where clause.
        final String WHERE = MarketDataSetTable.getColumnParentCardId() + "=? ";
        final String[] ARGS = {getUid()};

        Bundle MarketDataSetBundle = new Bundle();
        MarketDataSetBundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET);
        MarketDataSetBundle.putStringArray("projection", MarketDataSetTable.getProjection());
        MarketDataSetBundle.putStringArray("args", ARGS);
        MarketDataSetBundle.putString("where", WHERE);
        MarketDataSetBundle.putString("order_by", null);

        // Uses the multi-quote service call; fetchOrFillMarketDataSet below builds the same bundle
        // and differs only in calling fetchMarketDataSet.
        MarketDataSetObj [] _obj = CNNMoneyStreamImmediateService.fetchMarketMultiDataSet(context, MarketDataSetBundle, getTicker());

        // A null result keeps the previously stored array, so callers may receive stale data, or
        // null if nothing was ever loaded.
        if (_obj != null) {
            marketDataSet = _obj;
            Log.d(TAG, "fetching market dataset object : " + marketDataSet.length);

        } else {
            Log.e(TAG, "NO MARKET CARD DATA AVAILABLE");
        }

        return marketDataSet;
    }

    /**
     * Queries on every call, with no null check on marketDataSet, so each call can replace the
     * stored array with fresh rows.
     */
    public MarketDataSetObj[] fetchOrFillMarketDataSet(Context context) {
        final String WHERE = MarketDataSetTable.getColumnParentCardId() + "=? ";
        final String[] ARGS = {getUid()};

        Bundle MarketDataSetBundle = new Bundle();
        MarketDataSetBundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET);
        MarketDataSetBundle.putStringArray("projection", MarketDataSetTable.getProjection());
        MarketDataSetBundle.putStringArray("args", ARGS);
        MarketDataSetBundle.putString("where", WHERE);
        MarketDataSetBundle.putString("order_by",null);

        MarketDataSetObj [] _obj = CNNMoneyStreamImmediateService.fetchMarketDataSet(context, MarketDataSetBundle, getTicker());

        if(_obj != null) {
            marketDataSet = _obj;
            Log.d(TAG, "fetching market dataset object : " + marketDataSet.length);

        } else {
            Log.e(TAG, "NO MARKET CARD DATA AVAILABLE");
        }
        // Returns the field rather than _obj, so a failed fetch still hands back the last
        // successful array.
        return marketDataSet;
    }


    /**
     * Refreshes quotes for this card's ticker first, then reads them back from the stock table, so
     * the refresh call must stay before the read.
     */
    public MarketDataSetObj[] refreshMyWatchlistData(Context context) {
        //update quotes
        CNNMoneyStreamImmediateService.refreshStockDataMultiQuote(context, getTicker());

        // Unlike the other market fetches, this one matches the stock table's ticker column
        // instead of the parent card id.
        final String WHERE = MarketsStockTable.getColumnTicker() + "=? ";
        final String[] ARGS = {getTicker()};

        Bundle MarketDataSetBundle = new Bundle();
        MarketDataSetBundle.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STOCK);
        MarketDataSetBundle.putStringArray("projection", MarketsStockTable.getProjection());
        MarketDataSetBundle.putStringArray("args", ARGS);
        MarketDataSetBundle.putString("where", WHERE);
        MarketDataSetBundle.putString("order_by", null);

        //using data in stocks properties table to populate card
        MarketDataSetObj[] _obj = CNNMoneyStreamImmediateService.fetchMarketDataSetFromStockDetails(context, MarketDataSetBundle, this);

        // The card itself was passed to the service above; a null result leaves marketDataSet
        // unchanged.
        if(_obj != null) {
            marketDataSet = _obj;
        } 
        return marketDataSet;
    }

    /**
     * Synchronized, so concurrent callers on the same card run one at a time; once a non-null
     * result is stored, later callers skip the query, but a null result leaves the field empty and
     * the next caller queries again.
     */
    public synchronized DFPDataSetObj fetchOrFillDFPDataSet(Context context) {
        if (dfpDataSet == null) {
            final String WHERE = DFPDataSetTable.getColumnParentCardId() + "=? ";
            final String[] ARGS = {getUid()};

            Bundle b = new Bundle();
            b.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_DFP_DATA_SET);
            b.putStringArray("projection", DFPDataSetTable.getProjection());
            b.putStringArray("args", ARGS);
            b.putString("where", WHERE);
            b.putString("order_by", null);

            DFPDataSetObj _obj = CNNMoneyStreamImmediateService.fetchDFPDataSet(context, b);

            if (_obj != null) {
                dfpDataSet = _obj;
                // Builds the ad bundle from the freshly stored data set; the returned Bundle is
                // not kept.
                DFPDataSetObjToBundle();
            }
        }
        return dfpDataSet;
    }

    /**
     * Returns an empty Bundle when set is null or its ad unit id is null or empty, so callers can
     * test the bundle for keys instead of null-checking the set.
     */
    public static Bundle DFPDataSetObjToBundle(DFPDataSetObj set) {
        Bundle b = new Bundle();
        if (set != null && !TextUtils.isEmpty(set.getAdUnitId())) {
            b.putString(" adUnit", set.getAdUnitId());
            b.putString("pos", set.getAdPosition());
            b.putString("spec", set.getAdMStream());
            b.putString("mStream", set.getAdMStream());
            b.putString("displayname", set.getAdDisplayName());

            // Integer.valueOf throws NumberFormatException on null or non-numeric text, so a
            // missing width or height lands in the catch block below.
            try {
                b.putInt("width", Integer.valueOf(set.getAdWidth()));
                b.putInt("height", Integer.valueOf(set.getAdHeight()));
                b.putString("ad_sizes", set.getAdSizes());

            }  catch (NumberFormatException e) {
                // Overwrites both sizes: for width "300" and height "abc", width is first stored
                // as 300, then the failure on height resets width to 0, height to 0 and ad_sizes
                // to "".
                b.putInt("width", 0);
                b.putInt("height", 0);
                b.putString("ad_sizes", "");
                Log.e(TAG, e.toString());
            }    
        }
        return b;
    }

    /**
     * Convenience overload that converts the card's own dfpDataSet, which may still be null and
     * then yields an empty Bundle.
     */
    public Bundle DFPDataSetObjToBundle() 
    {
        return DFPDataSetObjToBundle(dfpDataSet);
    }



    /**
     * Cached after the first non-null result; a null result leaves videoDataSet null so the next
     * call queries again.
     */
    public VideoDataSetObj fetchOrFillVideoDataSet(Context context) {
        if (videoDataSet == null) {
            final String WHERE = VideoTable.getColumnParentUid() + "=? ";
            // Video rows are keyed by the content uid, not the card uid used by the market, ad and
            // promo queries.
            final String[] ARGS = {getContentUid()};

            Bundle b = new Bundle();
            b.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_VIDEO_DATA_SET);
            b.putStringArray("projection", VideoTable.getProjection());
            b.putStringArray("args", ARGS);
            b.putString("where", WHERE);
            b.putString("order_by", null);

            VideoDataSetObj _obj = CNNMoneyStreamImmediateService.fetchVideoDataSet(context, b);

            if (_obj != null) {
                videoDataSet = _obj;
            }
        }
        return videoDataSet;
    }

    public BaseCard getStreamAttributionCard(){
        return mAttributionStream;
    }

    /**
     * Looks up by the given stream name only while no attribution card is stored; once set, a
     * different streamName is ignored and the stored card is returned.
     */
    public BaseCard fetchOrFillStreamAttribution(Context context, String streamName) {
        if (mAttributionStream == null) {

            BaseCard _card = CNNMoneyStreamImmediateService.fetchStreamDataForCard(context, streamName);

            if (_card != null) {
                mAttributionStream = _card;
            }
        }
        return mAttributionStream;
    }

    /**
     * Builds a four-way match on image owner key, width, height and image type; for key "k1", 300,
     * 200 and a type, the arguments become {"k1", "300", "200", type}, because the numbers are
     * compared as strings.
     */
    public static  Bundle imageQueryBundle(String key, int imageWidth, int imageHeight, String type)
    {
        final String WHERE = ImageStoreTable.getColumnParentUid() + "=? AND " + ImageStoreTable.getColumnImageWidth() + "=? AND "
                + ImageStoreTable.getColumnImageHeight() + "=? AND " + ImageStoreTable.getColumnImageType() + "=? ";
        final String[] ARGS = {key, String.valueOf(imageWidth),String.valueOf(imageHeight),type};

        Bundle b = new Bundle();
        b.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE);
        b.putStringArray("projection", ImageStoreTable.getSimpleProjection());
        b.putString("where", WHERE);
        b.putStringArray("args", ARGS);
        b.putString("order_by", null);

        return b;
    }

    /**
     * Turns a missing URL into "", which the public image methods store so the same lookup is not
     * repeated.
     */
    private String fetchOrfillImageDataSet(Context context, String uid, int imageWidth, int imageHeight, String type) {

        final Bundle b = imageQueryBundle(uid, imageWidth, imageHeight, type);

        String url = CNNMoneyStreamImmediateService.fetchImageUrlForBundle(context, b);

        return (url == null) ? "" : url;
    }

    /**
     * Looks up only when hasMainImage is true and mainUrl is null; otherwise returns mainUrl as it
     * stands, so a card without a main image returns null. The uid argument, not getUid(), is the
     * lookup key.
     */
    public String fetchOrFillMainImage(Context context, String uid, int imageWidth, int imageHeight) {

        if (getHasMainImage() && (mainUrl == null)) {
            mainUrl = this.fetchOrfillImageDataSet(context, uid, imageWidth, imageHeight, CNNMoneyStreamConfiguration.CARD_TYPE.card_main_image.toString());
        }

        return mainUrl;
    }

    /**
     * Same caching rule as fetchOrFillMainImage, gated by hasThumbImage and using the stream_thumb
     * image type.
     */
    public String fetchOrFillThumbImage(Context context, String uid, int imageWidth, int imageHeight) {

        if (getHasThumbImage() && (thumbUrl == null)) {
            thumbUrl = this.fetchOrfillImageDataSet(context, uid, imageWidth, imageHeight, CNNMoneyStreamConfiguration.CARD_TYPE.stream_thumb.toString());
        }

        return thumbUrl;
    }

    /**
     * Same caching rule as fetchOrFillMainImage, gated by hasEntitlementImage and using the
     * stream_entitlement_image type.
     */
    public String fetchOrFillEntitlementImage(Context context, String uid, int imageWidth, int imageHeight) {

        if (getHasEntitlementImage() && (entitlementUrl == null)) {
            entitlementUrl = this.fetchOrfillImageDataSet(context, uid, imageWidth, imageHeight, CNNMoneyStreamConfiguration.CARD_TYPE.stream_entitlement_image.toString());
        }

        return entitlementUrl;
    }

    /**
     * Promo rows are matched on parent card id equal to this card's uid; a non-null result is
     * cached and a null result is retried on the next call.
     */
    public Promo fetchOrFillPromoDataSet(Context context) {
        if (promoDataSet == null) {
            final String WHERE = PromoDataSetTable.getColumnParentCardId() + "=? ";
            final String[] ARGS = {getUid()};

            Bundle b = new Bundle();
            b.putParcelable("observerUri", CNNMoneyStreamContentProvider.CONTENT_URI_PROMO_DATA_SET);
            b.putStringArray("projection", PromoDataSetTable.getProjection());
            b.putStringArray("args", ARGS);
            b.putString("where", WHERE);
            b.putString("order_by", null);

            Promo _card = CNNMoneyStreamImmediateService.fetchStreamPromotion(context, b);

            if (_card != null) {
                promoDataSet = _card;
            }
        }
        return promoDataSet;
    }

    public MarketDataSetObj[] getMarketDataSet() {
        return marketDataSet;
    }

    public void setMarketDataSet(MarketDataSetObj[] marketDataSet) {
        this.marketDataSet = marketDataSet;
    }

    public DFPDataSetObj getDfpDataSet() {
        return dfpDataSet;
    }

    public void setDfpDataSet(DFPDataSetObj dfpDataSet) {
        this.dfpDataSet = dfpDataSet;
    }

    public void setPublishedDate(String date) {
        this.publishedDate = date;
    }

    public boolean getHasThumbImage() { return hasThumbImage; }

    /**
     * Any positive value sets the flag: 1 gives true, while 0 or -1 gives false; the other int
     * flag setters follow the same rule.
     */
    public void setHasThumbImage(int i) {
        this.hasThumbImage = (i>0);
    }

    public void setHasThumbImage(boolean value) {this.hasThumbImage = value;}

    public boolean getHasEntitlementImage() { return hasEntitlementImage; }

    public void setHasEntitlementImage(int i) {
        this.hasEntitlementImage = (i>0);
    }

    public void setHasEntitlementImage(boolean value) {this.hasEntitlementImage = value;}

    public boolean getHasMainImage() { return hasMainImage; }

    public void setHasMainImage(int i) {
        this.hasMainImage = (i > 0);
    }

    public void setHasMainImage(boolean value) { this.hasMainImage = value; }

    public String getPublishedDate()
    {
        return publishedDate;
    }

    /**
     * Same effect as setPublishedDate; copyValues uses this spelling.
     */
    public void setPublisheddate(String date)
    {
        this.publishedDate = date;
    }

    public int getBackgroundColor() {
        return BACKGROUND;
    }

    public void setBackgroundColor(int BACKGROUND) {
        this.BACKGROUND = BACKGROUND;
    }

    /**
     * Empty by default; subclasses can override it to take values from the given card.
     */
    public void onBindViewHolder(BaseCard card){
    }

    public boolean isChild() {
        return child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    public String getCardTitle() {
        return this.cardTitle;
    }

    public void setCardTitle(String title) {
        this.cardTitle = title;
    }

    public int getLeftCoord() {
        return leftCoord;
    }

    public void setLeftCoord(int i) {
        this.leftCoord = i;
    }

    public int getRightCoord() {
        return rightCoord;
    }

    public void setRightCoord(int i) {
        this.rightCoord = i;
    }

    public String getCardType() { return cardType; }
    public void setCardType(String type) {
        this.cardType = type;
    }
    /**
     * Never returns null: an unset subtype comes back as "", which concatTypeWithSubType relies on
     * to skip the suffix.
     */
    public String getCardSubType() { return cardSubType == null ? "" : cardSubType; }
    public void setCardSubType(String type) {
        this.cardSubType = type;
    }

    // card type, followed by "_" and the subtype when one is set
    public String concatTypeWithSubType() {
        // Expects a non-null card type, since the StringBuilder(String) constructor throws
        // NullPointerException on null. For type "video" with subtype "live" the result is
        // "video_live"; with no subtype it is just "video".
        StringBuilder b = new StringBuilder(getCardType());

        if (getCardSubType() != null && !getCardSubType().isEmpty()) {
            b.append("_").append(getCardSubType());
        }
        return b.toString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl(){
        return url;
    }
    public void setUrl(String url){
        this.url = url;
    }

    public int getCardImageWidth() { return cardImageWidth; }

    public void setCardImageWidth(int i) {
        this.cardImageWidth = i;
    }

    public int getCardImageHeight() { return cardImageHeight; }

    public void setCardImageHeight(int i) {
        this.cardImageHeight = i;
    }

    public int getHasMarketData() {
        return hasMarketData;
    }

    public void setHasMarketData(int hasMarketData) {
        this.hasMarketData = hasMarketData;
    }

    public Bitmap getBitmap(){
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public ImageView getImageView(){
        return imageView;
    }

    public void setImageView(ImageView imageView){
        this.imageView = imageView;
    }

    public String getTweetId(){
        return tweetId;
    }

    public void setTweetId(String tweetid) {
        this.tweetId = tweetid;
    }

    public String getTicker(){
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public void setPctChange(String pct) {
        this.pctChange = pct;
    }

    public void setCompanyName(String company_name) {
        this.companyName = company_name;
    }

    public void setVal(String newVal) {
        this.val = newVal;
    }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getVal() {
        return this.val;
    }

    public String getPctChange() { return this.pctChange; }

    public String getContentUid(){
        return contentUid;
    }

    public void setContentUid(String contentUid) {
        this.contentUid = contentUid;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public VideoDataSetObj getVideoDataSet() {
        return videoDataSet;
    }

    public void setVideoDataSet(VideoDataSetObj o) {
        this.videoDataSet = o;
    }

    // notifications
    public int getNotifications() {
        return this.notifications;
    }

    public void setNotifications(int i) {
        this.notifications = i;
    }

    // markets
    public String getMarketSectionName() {
        return marketSectionName;
    }

    public void setMarketSectionName(String name) {
        this.marketSectionName = name;
    }

    public String getMarketSectionId() {
        return marketSectionId;
    }

    public void setMarketSectionId(String id) {
        this.marketSectionId = id;
    }

    //stream
    public String getStream() {
        return stream;
    }

    public void setStream(String s) {
        this.stream = s;
    }

    public String getBody() {
        return this.body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getEntitlementUrl() {
        return entitlementUrl;
    }

    public boolean getShowTimestamp() { return showTimestamp; }

    public void setShowTimestamp(int i) {
        this.showTimestamp = (i > 0);
    }

    public void setShowTimestamp(boolean value) { this.showTimestamp = value; }

    /**
     * Copies only the identity, link, title, source, date, main-image flag, ticker, tweet id and
     * share URL from card; the subtype, other image flags, cached data sets, image URLs and
     * remaining fields keep their current values.
     */
    protected void copyValues(BaseCard card)
    {
        setCardType(card.getCardType());
        setUid(card.getUid());
        setContentUid(card.getContentUid());
        setUrl(card.getUrl());
        setStream(card.getStream());
        setCardTitle(card.getCardTitle());
        setSource(card.getSource());
        setPublisheddate(card.getPublishedDate());
        // Copies the flag only, not mainUrl, so this card still runs its own main image lookup on
        // the next fetchOrFillMainImage call.
        setHasMainImage(card.getHasMainImage());

        // markets values
        setTicker(card.getTicker());

        setTweetId(card.getTweetId());
        setShareUrl(card.getShareUrl());
    }

    /**
     * Plain flag read through isDeleted and written through setDeleted; nothing in this class acts
     * on it.
     */
    private boolean mDelete = false;

    public boolean isDeleted() {
        return mDelete;
    }

    public void setDeleted(boolean value) {
        this.mDelete = value;
    }

    public String getParentStreamId() {
        return parentStreamId;
    }

    public void setParentStreamId(String streamId) {
        this.parentStreamId = streamId;
    }

    public String getParentStreamName() {
        return parentStreamName;
    }

    public void setParentStreamName(String streamName) {
        this.parentStreamName = streamName;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<BaseCard> getChildren() {
        return children;
    }

    public void setChildren(List<BaseCard> children) {
        this.children = children;
    }

    /**
     * Plain flag read through isChecked and written through setChecked; nothing in this class acts
     * on it.
     */
    private boolean mChecked = false;

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean value) {
        this.mChecked = value;
    }

    public String getStreamAttribution() {
        return this.streamAttribution;
    }

    /**
     * Stores only the name; the attribution card itself is loaded separately by
     * fetchOrFillStreamAttribution.
     */
    public void setStreamAttribution(String streamName) {
        this.streamAttribution = streamName;
    }

    public BaseCard getAttributionStream() {
        return mAttributionStream;
    }

    public void setAttributionStream(BaseCard card) {
        mAttributionStream = card;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
