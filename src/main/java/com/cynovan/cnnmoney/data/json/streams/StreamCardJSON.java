/*
 * Parses one stream card from an org.json object into flat string fields and integer flags, plus
 * three nested types for market quotes, market stream links and ad slot settings. The main
 * constructor reads keys in a fixed order. It stops early when the stream configuration rejects
 * the card type or the type_subtype pair. It copies ad keys both into its own fields and into a
 * DFPDataSet, and builds MarketDataSet entries from either an object or an array. It flattens the
 * baselink object into content fields, an image and a video. The card is marked valid only when
 * parsing reaches the last step, so a rejected type, an invalid promo or a JSONException leaves
 * isValid false. Getters and setters are plain field access with no checks.
 */
package com.cynovan.cnnmoney.data.json.streams;

import android.util.Log;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.gson.Promo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only constructor takes a JSONObject, so every instance is filled by that parse; later
 * changes go through the setters.
 */
public class StreamCardJSON {
    /**
     * Tag for the debug log lines written when a card type or format is rejected and the card is
     * discarded.
     */
    private static final String TAG = StreamCardJSON.class.getSimpleName();

    /**
     * Stays false unless the constructor reaches its final setValid(true). Null input, a missing
     * card_type, a rejected type or format, an invalid promo and a JSONException all leave it
     * false.
     */
    private boolean isValid = false;
    /**
     * Integer flag, 0 or 1 rather than boolean. It becomes 1 only when the baselink image parses
     * into a valid ImageJSON. An invalid image sets it back to 0, and no image key leaves the
     * default 0.
     */
    private int hasMainImage = 0; // OFF by default
    /**
     * Integer flag that becomes 0 only when show_published_timestamp is present and false. A
     * missing key keeps 1.
     */
    private int showContentPublished = 1; // ON by default

    private String uid;
    private String url;
    private String stream;
    private String streamId;
    /**
     * Holds the raw card_type string; it is checked against the configuration before any other key
     * except id is read.
     */
    private String card_type;
    /**
     * Holds the format key. It is set to an empty string when format is absent, so once a card
     * passes type checking this is never null.
     */
    private String card_subtype;
    private String created;
    private String modified;
    private String label;
    private String value;
    private String subtitle;
    private String changePercent;
    private String changeValue;
    private String changeDirection;
    private String lastTradeTime;
    /**
     * These ad fields are copied key by key from the card root, with the same values also written
     * into the DFPDataSet, so both views agree after parsing.
     */
    private String adUnit;
    private String adDisplayName;
    private String adHeight;
    private String adWidth;
    private String adMStream;
    private String adPosition;
    /**
     * Defaults to an empty string during parsing and takes the sizes key when present.
     */
    private String adSizes;
    private String ticker_symbol;
    private String summary;

    /**
     * This group and the fields below it come from the nested baselink object; each stays null
     * when baselink or its own key is absent.
     */
    private String contentUid;
    private String contentUrl;
    private String contentHeadline;
    private String contentCardType;
    private String contentShareUrl;
    private String contentCreated;
    private String contentModified;
    private String contentPublished;
    private String contentSource;
    private String contentTwitterId;
    /**
     * 1 when baselink.is_published is true and 0 when false. When the key is missing it keeps the
     * int default 0, which cannot be told apart from false.
     */
    private int isContentPublished;

    /**
     * Non-null only when the parsed ad_unit is non-null and not empty; otherwise the constructor
     * stores null here.
     */
    private DFPDataSet dfpSet;
    private ImageJSON contentImage;
    /**
     * Holds a parsed promo only when it reports itself valid. Any exception while parsing the
     * promo leaves this null.
     */
    private Promo promo = null;

    /**
     * Null when the markets key is absent. A single JSON object gives a one-element array. A
     * non-empty JSON array gives one entry per element.
     */
    private MarketDataSet[] markets;

    /**
     * The JSON constructor never sets isDetail, inSession or isHoliday on the card itself; they
     * stay false until their setters are called.
     */
    private boolean isDetail;
    private boolean inSession;
    private boolean isHoliday;

    /**
     * Set only when baselink contains a video object, built with the content uid.
     */
    private VideoJSON videoJSON;

    /**
     * @return the dfpSet
     */
    public DFPDataSet getDfpSet() {
        // Returns null when the card had no usable ad_unit, so callers must null-check before
        // reading ad settings.
        return dfpSet;
    }

    /**
     * @param dfpSet
     *            the dfpSet to set
     */
    public void setDfpSet(DFPDataSet dfpSet) {
        this.dfpSet = dfpSet;
    }

    /**
     * @return the markets
     */
    public MarketDataSet[] getMarkets() {
        // May be null; entries are MarketDataSet objects whose own isValid tells whether their
        // parse finished.
        return markets;
    }

    /**
     * @param markets
     *            the markets to set
     */
    public void setMarkets(MarketDataSet[] markets) {
        this.markets = markets;
    }

    /**
     * @return the uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * @param uid
     *            the uid to set
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * @return the url
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url
     *            the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return the isValid
     */
    public boolean isValid() {
        // Reflects the constructor outcome unless a caller later overrides it with setValid.
        return isValid;
    }

    /**
     * @param isValid
     *            the isValid to set
     */
    public void setValid(boolean isValid) {
        this.isValid = isValid;
    }

    /**
     * @return the stream
     */
    public String getStream() {
        return stream;
    }

    /**
     * @param stream
     *            the stream to set
     */
    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * @return the created
     */
    public String getCreated() {
        return created;
    }

    /**
     * @param created
     *            the created to set
     */
    public void setCreated(String created) {
        this.created = created;
    }

    /**
     * @return the modified
     */
    public String getModified() {
        return modified;
    }

    /**
     * @param modified
     *            the modified to set
     */
    public void setModified(String modified) {
        this.modified = modified;
    }

    /**
     * @return the contentUid
     */
    public String getContentUid() {
        return contentUid;
    }

    /**
     * @param contentUid
     *            the contentUid to set
     */
    public void setContentUid(String contentUid) {
        this.contentUid = contentUid;
    }

    /**
     * @return the contentUrl
     */
    public String getContentUrl() {
        return contentUrl;
    }

    /**
     * @param contentUrl
     *            the contentUrl to set
     */
    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    /**
     * @return the contentHeadline
     */
    public String getContentHeadline() {
        return contentHeadline;
    }

    /**
     * @param contentHeadline
     *            the contentHeadline to set
     */
    public void setContentHeadline(String contentHeadline) {
        this.contentHeadline = contentHeadline;
    }

    /**
     * @return the contentCardType
     */
    public String getContentCardType() {
        return contentCardType;
    }

    public String getContentTwitterId() {
        return contentTwitterId;
    }

    public void setContentTwitterId(String contentTwitterId) {
        this.contentTwitterId = contentTwitterId;
    }

    /**
     * @param contentCardType
     *            the contentCardType to set
     */
    public void setContentCardType(String contentCardType) {
        this.contentCardType = contentCardType;
    }

    /**
     * @return the contentCreated
     */
    public String getContentCreated() {
        return contentCreated;
    }

    /**
     * @param contentCreated
     *            the contentCreated to set
     */
    public void setContentCreated(String contentCreated) {
        this.contentCreated = contentCreated;
    }

    /**
     * @return the contentModified
     */
    public String getContentModified() {
        return contentModified;
    }

    /**
     * @param contentModified
     *            the contentModified to set
     */
    public void setContentModified(String contentModified) {
        this.contentModified = contentModified;
    }

    /**
     * @return the contentSource
     */
    public String getContentSource() {
        return contentSource;
    }

    /**
     * @param contentSource
     *            the contentSource to set
     */
    public void setContentSource(String contentSource) {
        this.contentSource = contentSource;
    }

    public int getIsContentPublished() {
        return isContentPublished;
    }

    public void setIsContentPublished(int isContentPublished) {
        this.isContentPublished = isContentPublished;
    }

    public String getContentPublished() {
        return contentPublished;
    }

    public void setContentPublished(String contentPublished) {
        this.contentPublished = contentPublished;
    }

    public int getShowContentPublished() {
        return showContentPublished;
    }

    public void setShowContentPublished(int showContentPublished) {
        this.showContentPublished = showContentPublished;
    }

    /**
     * @return the contentImage
     */
    public ImageJSON getContentImage() {
        return contentImage;
    }

    /**
     * @param contentImage
     *            the contentImage to set
     */
    public void setContentImage(ImageJSON contentImage) {
        this.contentImage = contentImage;
    }

    /**
     * @return the adUnit
     */
    public String getAdUnit() {
        return adUnit;
    }

    /**
     * @param adUnit
     *            the adUnit to set
     */
    public void setAdUnit(String adUnit) {
        this.adUnit = adUnit;
    }

    /**
     * @return the adDisplayName
     */
    public String getAdDisplayName() {
        return adDisplayName;
    }

    /**
     * @param adDisplayName
     *            the adDisplayName to set
     */
    public void setAdDisplayName(String adDisplayName) {
        this.adDisplayName = adDisplayName;
    }

    public String getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(String adPosition) {
        this.adPosition = adPosition;
    }

    /**
     * @return the hasMainImage
     */
    public int getHasMainImage() {
        // 1 means a valid main image was stored in contentImage; 0 means no image or an invalid
        // one.
        return hasMainImage;
    }

    /**
     * @param hasMainImage
     *            the hasMainImage to set
     */
    public void setHasMainImage(int hasMainImage) {
        this.hasMainImage = hasMainImage;
    }

    /**
     * @return the contentShareUrl
     */
    public String getContentShareUrl() {
        return contentShareUrl;
    }

    /**
     * @param contentShareUrl
     *            the contentShareUrl to set
     */
    public void setContentShareUrl(String contentShareUrl) {
        this.contentShareUrl = contentShareUrl;
    }

    /**
     * @return the ticker_symbol
     */
    public String getTicker_symbol() {
        // When markets arrives as a single JSON object, this is overwritten with that market's
        // ticker_symbol. That ticker may be null if the market object has none.
        return ticker_symbol;
    }

    /**
     * @param ticker_symbol
     *            the ticker_symbol to set
     */
    public void setTicker_symbol(String ticker_symbol) {
        this.ticker_symbol = ticker_symbol;
    }

    /**
     * @return the adWidth
     */
    public String getAdWidth() {
        return adWidth;
    }

    /**
     * @param adWidth
     *            the adWidth to set
     */
    public void setAdWidth(String adWidth) {
        this.adWidth = adWidth;
    }

    /**
     * @return the adHeight
     */
    public String getAdHeight() {
        return adHeight;
    }

    /**
     * @param adHeight
     *            the adHeight to set
     */
    public void setAdHeight(String adHeight) {
        this.adHeight = adHeight;
    }

    /**
     * @return the adMStream
     */
    public String getAdMStream() {
        return adMStream;
    }

    /**
     * @param adMStream
     *            the adMStream to set
     */
    public void setAdMStream(String adMStream) {
        this.adMStream = adMStream;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the changeValue
     */
    public String getChangeValue() {
        return changeValue;
    }

    /**
     * @param changeValue
     *            the changeValue to set
     */
    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label
     *            the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * @param subtitle
     *            the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * @return the changePercent
     */
    public String getChangePercent() {
        return changePercent;
    }

    /**
     * @param changePercent
     *            the changePercent to set
     */
    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    /**
     * @return the card_type
     */
    public String getCard_type() {
        return card_type;
    }

    /**
     * @param card_type
     *            the card_type to set
     */
    public void setCard_type(String card_type) {
        this.card_type = card_type;
    }

    /**
     * @return the card_subtype
     */
    public String getCard_subtype() {
        // An empty string, not null, when the card had no format key and passed type checking.
        return card_subtype;
    }

    /**
     * @param card_subtype
     *            the card_subtype to set
     */
    public void setCard_subtype(String card_subtype) {
        this.card_subtype = card_subtype;
    }

    /**
     * Builds the key used to validate a card format: card_type alone when the subtype is null or
     * empty, otherwise type, underscore, subtype; for example type "video" and format "hero" give
     * "video_hero".
     */
    private String concatTypeWithSubType() {
        // StringBuilder rejects a null string, so this must only run after card_type is set. The
        // constructor calls it only after reading card_type with getString, which does not return
        // null.
        StringBuilder b = new StringBuilder(getCard_type());
        // The empty check keeps a trailing underscore off the key when format is missing or blank.
        if (getCard_subtype() != null && !getCard_subtype().isEmpty())
        {
            b.append("_").append(getCard_subtype());
        }

        return b.toString();
    }

    /**
     * @return the changeDirection
     */
    public String getChangeDirection() {
        return changeDirection;
    }

    /**
     * @param changeDirection
     *            the changeDirection to set
     */
    public void setChangeDirection(String changeDirection) {
        this.changeDirection = changeDirection;
    }

    /**
     * @return the lastTradeTime
     */
    public String getLastTradeTime() {
        return lastTradeTime;
    }

    /**
     * @param lastTradeTime
     *            the lastTradeTime to set
     */
    public void setLastTradeTime(String lastTradeTime) {
        this.lastTradeTime = lastTradeTime;
    }

    /**
     * @return the isDetail
     */
    public boolean isDetail() {
        return isDetail;
    }

    /**
     * @param isDetail
     *            the isDetail to set
     */
    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    /**
     * @return the inSession
     */
    public boolean isInSession() {
        return inSession;
    }

    /**
     * @param inSession
     *            the inSession to set
     */
    public void setInSession(boolean inSession) {
        this.inSession = inSession;
    }

    /**
     * @return the isHoliday
     */
    public boolean isHoliday() {
        return isHoliday;
    }

    /**
     * @param isHoliday
     *            the isHoliday to set
     */
    public void setHoliday(boolean isHoliday) {
        this.isHoliday = isHoliday;
    }

    public VideoJSON getVideoJSON() {
        return videoJSON;
    }

    public void setVideoJSON(VideoJSON videoJSON) {
        this.videoJSON = videoJSON;
    }

    /**
     * @return the streamId
     */
    public String getStreamId() {
        // Empty string when the card has no attribution.stream, so callers need not null-check
        // after a successful parse.
        return streamId;
    }

    /**
     * @param streamId
     *            the streamId to set
     */
    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    /**
     * @return the adSizes
     */
    public String getAdSizes() {
        // Empty string, not null, when the sizes key is absent from a card that passed type
        // checking.
        return adSizes;
    }

    /**
     * @param adSizes
     *            the adSizes to set
     */
    public void setAdSizes(String adSizes) {
        this.adSizes = adSizes;
    }

    public Promo getPromo() {
        // Null when the card had no promo key, or when promo parsing threw and the exception was
        // swallowed.
        return promo;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    /**
     * Inner (non-static) class, so creating one needs an enclosing StreamCardJSON instance. It
     * reads id, ticker_symbol, name, url and is_data_only from a JSON object.
     */
    public class MarketStreamSet {
        private String uid;
        private String ticker_symbol;
        private String name;
        private String url;
        private boolean isValid;
        private boolean isDataOnly;

        /**
         * Each key is read only when present, so missing keys leave null strings or a false
         * isDataOnly.
         */
        public MarketStreamSet(JSONObject data) {

            try {
                // Null input skips all parsing and leaves isValid at its default false.
                if (data != null) {
                    if (data.has("id")) {
                        setUid(data.getString("id"));
                    }

                    if (data.has("ticker_symbol")) {
                        setTicker_symbol(data.getString("ticker_symbol"));
                    }

                    if (data.has("name")) {
                        setName(data.getString("name"));
                    }
                    if (data.has("url")) {
                        setUrl(data.getString("url"));
                    }
                    if (data.has("is_data_only")) {
                        setDataOnly(data.getBoolean("is_data_only"));
                    }

                    // Reached only when every present key was read without a JSONException.
                    setValid(true);
                }
            } catch (JSONException e) {
                // A key of the wrong type, such as a non-boolean is_data_only, lands here. Fields
                // already read keep their values, but the object is marked invalid.
                e.printStackTrace();
                setValid(false);
            }
        }

        /**
         * @return the ticker_symbol
         */
        public String getTicker_symbol() {
            return ticker_symbol;
        }

        /**
         * @param ticker_symbol
         *            the ticker_symbol to set
         */
        public void setTicker_symbol(String ticker_symbol) {
            this.ticker_symbol = ticker_symbol;
        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @param name
         *            the name to set
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * @return the uid
         */
        public String getUid() {
            return uid;
        }

        /**
         * @param uid
         *            the uid to set
         */
        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * @return the url
         */
        public String getUrl() {
            return url;
        }

        /**
         * @param url
         *            the url to set
         */
        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * @return the isValid
         */
        public boolean isValid() {
            return isValid;
        }

        /**
         * @param isValid
         *            the isValid to set
         */
        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        /**
         * @return the isDataOnly
         */
        public boolean isDataOnly() {
            return isDataOnly;
        }

        /**
         * @param isDataOnly
         *            the isDataOnly to set
         */
        public void setDataOnly(boolean isDataOnly) {
            this.isDataOnly = isDataOnly;
        }
    }

    /**
     * Inner (non-static) class holding one market quote; all numeric-looking values such as value
     * and change_percent are kept as the strings the JSON gave.
     */
    public class MarketDataSet {
        private boolean isValid;
        private String ticker_symbol;
        private String value;
        private String changeValue;
        private String label;
        private String subtitle;
        private String changePercent;
        private String changeDirection;
        private String lastTradeTime;
        private boolean isDetail;
        private boolean isInSession; // is the market currently open?
        /**
         * The JSON constructor does not fill this; only setStream assigns it, so it stays null
         * after parsing.
         */
        private MarketStreamSet stream; // markets associated stream
        private String changeFormatted;

        /**
         * Reads each known key only when present. A JSONException on any key marks the set invalid
         * while leaving earlier fields filled.
         */
        public MarketDataSet(JSONObject data) {
            try {
                // Null input skips parsing, so isValid stays false.
                if (data != null) {
                    if (data.has("ticker_symbol")) {
                        setTicker_symbol(data.getString("ticker_symbol"));
                    }
                    if (data.has("value")) {
                        setValue(data.getString("value"));
                    }
                    if (data.has("change_value")) {
                        setChangeValue(data.getString("change_value"));
                    }
                    if (data.has("label")) {
                        setLabel(data.getString("label"));
                    }
                    if (data.has("subtitle")) {
                        setSubtitle(data.getString("subtitle"));
                    }
                    if (data.has("change_percent")) {
                        setChangePercent(data.getString("change_percent"));
                    }
                    if (data.has("change_direction")) {
                        setChangeDirection(data.getString("change_direction"));
                    }
                    if (data.has("change_formatted")) {
                        setChangeFormatted(data.getString("change_formatted"));
                    }
                    // org.json getBoolean accepts true, false or their string forms; anything else
                    // throws and sends control to the catch below.
                    if (data.has("detail")) {
                        setDetail(data.getBoolean("detail"));
                    }
                    if (data.has("in_session")) {
                        setInSession(data.getBoolean("in_session"));
                    }

                    if (data.has("last_trade_time")) {
                        setLastTradeTime(data.getString("last_trade_time"));
                    }

                    // Valid means parsing reached the end, not that any particular field was
                    // present; an empty object also ends here as valid.
                    setValid(true);
                }
            } catch (JSONException e) {
                // Fields assigned before the failing key stay set even though the set is now
                // marked invalid.
                e.printStackTrace();
                setValid(false);
            }
        }

        /**
         * @return the isValid
         */
        public boolean isValid() {
            return isValid;
        }

        /**
         * @param isValid
         *            the isValid to set
         */
        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        /**
         * @return the value
         */
        public String getValue() {
            return value;
        }

        /**
         * @param value
         *            the value to set
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * @return the ticker_symbol
         */
        public String getTicker_symbol() {
            return ticker_symbol;
        }

        /**
         * @param ticker_symbol
         *            the ticker_symbol to set
         */
        public void setTicker_symbol(String ticker_symbol) {
            this.ticker_symbol = ticker_symbol;
        }

        /**
         * @return the changeValue
         */
        public String getChangeValue() {
            return changeValue;
        }

        /**
         * @param changeValue
         *            the changeValue to set
         */
        public void setChangeValue(String changeValue) {
            this.changeValue = changeValue;
        }

        /**
         * @return the label
         */
        public String getLabel() {
            return label;
        }

        /**
         * @param label
         *            the label to set
         */
        public void setLabel(String label) {
            this.label = label;
        }

        /**
         * @return the subtitle
         */
        public String getSubtitle() {
            return subtitle;
        }

        /**
         * @param subtitle
         *            the subtitle to set
         */
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        /**
         * @return the changePercent
         */
        public String getChangePercent() {
            return changePercent;
        }

        /**
         * @param changePercent
         *            the changePercent to set
         */
        public void setChangePercent(String changePercent) {
            this.changePercent = changePercent;
        }

        /**
         * @return the changeDirection
         */
        public String getChangeDirection() {
            return changeDirection;
        }

        /**
         * @param changeDirection
         *            the changeDirection to set
         */
        public void setChangeDirection(String changeDirection) {
            this.changeDirection = changeDirection;
        }

        /**
         * @return the lastTradeTime
         */
        public String getLastTradeTime() {
            return lastTradeTime;
        }

        /**
         * @param lastTradeTime
         *            the lastTradeTime to set
         */
        public void setLastTradeTime(String lastTradeTime) {
            this.lastTradeTime = lastTradeTime;
        }

        /**
         * @return the isDetail
         */
        public boolean isDetail() {
            return isDetail;
        }

        /**
         * @param datail
         *            the isDetail to set
         */
        public void setDetail(boolean datail) {
            this.isDetail = datail;
        }

        /**
         * @return the inSession
         */
        public boolean isInSession() {
            return isInSession;
        }

        /**
         * @param inSession
         *            the inSession to set
         */
        public void setInSession(boolean inSession) {
            this.isInSession = inSession;
        }

        /**
         * @return the stream
         */
        public MarketStreamSet getStream() {
            return stream;
        }

        /**
         * @param stream
         *            the stream to set
         */
        public void setStream(MarketStreamSet stream) {
            this.stream = stream;
        }

        public String getChangeFormatted() {
            return changeFormatted;
        }

        public void setChangeFormatted(String changeFormatted) {
            this.changeFormatted = changeFormatted;
        }
    }

    /**
     * Inner (non-static) class for ad slot settings. The card constructor fills one through
     * setters via the no-arg constructor. A second constructor parses a JSON object directly.
     */
    public class DFPDataSet {
        private String uid;
        private String adUnit;
        /**
         * Neither constructor sets adType; only setAdType assigns it.
         */
        private String adType;
        private String adDisplayName;
        private String adPosition;
        /**
         * The JSON constructor here never reads sizes, unlike the card constructor, so a
         * DFPDataSet built from JSON keeps adSizes null.
         */
        private String adSizes;
        private String adHeight;
        private String adWidth;
        private String adMStream;
        private boolean isValid;

        /**
         * Leaves every field null and isValid false. The card constructor uses this and fills
         * fields by hand without ever calling setValid on it.
         */
        public DFPDataSet() {

        }

        /**
         * Maps id, pos, mStream, ad_unit, height, width and display_name to fields, then marks the
         * set valid. The data object is used without a null check.
         */
        public DFPDataSet(JSONObject data) {
            try {
                if (data.has("id")) {
                    setUid(data.getString("id"));
                }
                if (data.has("pos")) {
                    setAdPosition(data.getString("pos"));
                }
                if (data.has("mStream")) {
                    setAdMStream(data.getString("mStream"));
                }
                if (data.has("ad_unit")) {
                    setAdUnit(data.getString("ad_unit"));
                }

                if (data.has("height")) {
                    setAdHeight(data.getString("height"));
                }
                if (data.has("width")) {
                    setAdWidth(data.getString("width"));
                }
                if (data.has("display_name")) {
                    setAdDisplayName(data.getString("display_name"));
                }
                // Valid once all present keys were read; a set with none of the keys is still
                // valid.
                setValid(true);
            } catch (JSONException e) {
                // A key with a value that cannot be read as a string lands here and marks the set
                // invalid; earlier fields stay assigned.
                e.printStackTrace();
                setValid(false);
            }
        }

        /**
         * @return the uid
         */
        public String getUid() {
            return uid;
        }

        /**
         * @param uid
         *            the uid to set
         */
        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * @return the adUnit
         */
        public String getAdUnit() {
            return adUnit;
        }

        /**
         * @param adUnit
         *            the adUnit to set
         */
        public void setAdUnit(String adUnit) {
            this.adUnit = adUnit;
        }

        /**
         * @return the adDisplayName
         */
        public String getAdDisplayName() {
            return adDisplayName;
        }

        /**
         * @param adDisplayName
         *            the adDisplayName to set
         */
        public void setAdDisplayName(String adDisplayName) {
            this.adDisplayName = adDisplayName;
        }

        /**
         * @return the adWidth
         */
        public String getAdWidth() {
            return adWidth;
        }

        /**
         * @param adWidth
         *            the adWidth to set
         */
        public void setAdWidth(String adWidth) {
            this.adWidth = adWidth;
        }

        /**
         * @return the adHeight
         */
        public String getAdHeight() {
            return adHeight;
        }

        /**
         * @param adHeight
         *            the adHeight to set
         */
        public void setAdHeight(String adHeight) {
            this.adHeight = adHeight;
        }

        /**
         * @return the adMStream
         */
        public String getAdMStream() {
            return adMStream;
        }

        /**
         * @param adMStream
         *            the adMStream to set
         */
        public void setAdMStream(String adMStream) {
            this.adMStream = adMStream;
        }

        public String getAdPosition() {
            return adPosition;
        }

        public void setAdPosition(String adPosition) {
            this.adPosition = adPosition;
        }

        /**
         * @return the isValid
         */
        public boolean isValid() {
            return isValid;
        }

        /**
         * @param isValid
         *            the isValid to set
         */
        public void setValid(boolean isValid) {
            this.isValid = isValid;
        }

        /**
         * @return the adType
         */
        public String getAdType() {
            return adType;
        }

        /**
         * @param adType
         *            the adType to set
         */
        public void setAdType(String adType) {
            this.adType = adType;
        }

        /**
         * @return the adSizes
         */
        public String getAdSizes() {
            return adSizes;
        }

        /**
         * @param adSizes
         *            the adSizes to set
         */
        public void setAdSizes(String adSizes) {
            this.adSizes = adSizes;
        }
    }

    /**
     * Parses a card in stages: identity and type checks, basic metadata, ad settings, markets,
     * baselink content, attribution, promo. Returns inside the try leave isValid false, with
     * whatever fields were already set. Only JSONException is caught at the outer level.
     */
    public StreamCardJSON(JSONObject data) {
        try {

            // Null input skips everything and leaves the card invalid.
            if (data != null) {

                // The Gson instance is used only to parse the promo string near the end.
                Gson gson = new Gson();

                // Id is read before the type check so the DFP set below can copy it.
                if (data.has("id")) {
                    setUid(data.getString("id"));
                }

                // Without card_type nothing after this block runs, so such a card keeps only its
                // uid and stays invalid.
                if (data.has("card_type")) {
                    setCard_type(data.getString("card_type"));

                    // check valid card type
                    if (!CNNMoneyStreamConfiguration.CARD_TYPE
                            .isValid(getCard_type())) {
                        // The early return leaves isValid false, and uid and card_type stay set on
                        // the discarded object.
                        Log.d(TAG, "New card type: " + getCard_type() + " is not valid. Being discarded.");
                        return;
                    }

                    // A present format is validated as the combined type_subtype key, so a known
                    // type with an unknown format is still rejected.
                    if (data.has("format")) {
                        setCard_subtype(data.getString("format"));

                        // check valid card type
                        if (!CNNMoneyStreamConfiguration.CARD_TYPE
                                .isValid(concatTypeWithSubType())) {
                            // The same discard path as the type check: the card stays invalid with
                            // its subtype already assigned.
                            Log.d(TAG, "New card format: " + getCard_subtype() + " is not valid. Being discarded.");
                            return;
                        }
                    } else {
                        // Empty subtype keeps getCard_subtype non-null for cards that pass the
                        // type check.
                        setCard_subtype("");
                    }

                    if (data.has("url")) {
                        setUrl(data.getString("url"));
                    }
                    // Any failure reading stream is swallowed here, so the field stays null and
                    // parsing continues instead of failing the whole card.
                    try {
                        if (data.has("stream")) {
                            setStream(data.getString("stream"));
                        }
                    } catch (Exception e) {
                    }
                    if (data.has("created")) {
                        setCreated(data.getString("created"));
                    }
                    if (data.has("modified")) {
                        setModified(data.getString("modified"));
                    }

                    if (data.has("ticker_symbol")) {
                        setTicker_symbol(data.getString("ticker_symbol"));
                    }
                    
                    // Only an explicit boolean overrides the default of 1; a missing key leaves
                    // the timestamp shown.
                    if (data.has("show_published_timestamp")) {
                        if(data.getBoolean("show_published_timestamp")) {
                            setShowContentPublished(1);
                        }
                        else {
                            setShowContentPublished(0);
                        }
                    }

                    // DFP OBJECT
                    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
                    DFPDataSet _df = new DFPDataSet();
                    // Copies the uid read earlier; this depends on id being parsed before this
                    // point.
                    _df.setUid(getUid());

                    // Each ad key is written twice, once into the DFP set and once into the card's
                    // own field, so both hold the same value.
                    if (data.has("pos")) {
                        _df.setAdPosition(data.getString("pos"));
                        setAdPosition(data.getString("pos"));
                    }
                    if (data.has("mStream")) {
                        _df.setAdMStream(data.getString("mStream"));
                        setAdMStream(data.getString("mStream"));
                    }
                    if (data.has("ad_unit")) {
                        _df.setAdUnit(data.getString("ad_unit"));
                        setAdUnit(data.getString("ad_unit"));
                    }

                    if (data.has("height")) {
                        _df.setAdHeight(data.getString("height"));
                        setAdHeight(data.getString("height"));
                    }
                    if (data.has("width")) {
                        _df.setAdWidth(data.getString("width"));
                        setAdWidth(data.getString("width"));
                    }
                    if (data.has("display_name")) {
                        _df.setAdDisplayName(data.getString("display_name"));
                        setAdDisplayName(data.getString("display_name"));
                    }

                    // Both are reset to an empty string before the optional sizes key, so adSizes
                    // is never null past this point.
                    _df.setAdSizes("");
                    setAdSizes("");
                    if (data.has("sizes")) {
                        _df.setAdSizes(data.getString("sizes"));
                        setAdSizes(data.getString("sizes"));
                    }

                    // An empty or missing ad_unit means no ad slot, so dfpSet is stored as null
                    // rather than a partly filled set.
                    if (_df.getAdUnit() != null
                            && !_df.getAdUnit().equalsIgnoreCase("")) {
                        setDfpSet(_df);
                    } else {
                        setDfpSet(null);
                    }

                    // Only a missing markets key explicitly stores null here. A JSON null value or
                    // an empty array leaves markets unchanged from its initial null.
                    if (data.has("markets")) {
                        Object _m = data.get("markets");
                        if (_m != null) {

                            // The feed may send a single market as an object instead of an array;
                            // both shapes end up as a MarketDataSet array.
                            if (_m instanceof JSONObject) {

                                MarketDataSet[] market = new MarketDataSet[1];
                                market[0] = new MarketDataSet(
                                        (JSONObject) data.get("markets"));

                                markets = market;
                                // The card's ticker_symbol, possibly read earlier from the root,
                                // is replaced by the single market's ticker. That ticker may be
                                // null if the market object lacked one.
                                setTicker_symbol(markets[0].getTicker_symbol());
                            } else if (_m instanceof JSONArray) {
                                JSONArray _d = (JSONArray) _m;
                                // An empty array creates nothing, so markets stays as it was
                                // rather than becoming a zero-length array.
                                if (_d.length() > 0) {
                                    MarketDataSet[] m = new MarketDataSet[_d
                                            .length()];

                                    for (int i = 0; i < _d.length(); i++) {
                                        // getJSONObject throws if an element is not an object.
                                        // That exception escapes to the outer catch and
                                        // invalidates the whole card, whereas errors inside an
                                        // element only invalidate that MarketDataSet.
                                        m[i] = new MarketDataSet(_d.getJSONObject(i));
                                    }
                                    markets = m;
                                }
                            }

                        }
                    } else {
                        // An explicit null is stored when no markets key is present.
                        setMarkets(null);
                    }

                    // Reading Content Baselink Objects
                    if (data.has("baselink")) {
                        // getJSONObject throws when baselink is not an object, which ends the
                        // parse through the outer catch with the card invalid.
                        JSONObject _c = data.getJSONObject("baselink");
                        if (_c != null) {
                            if (_c.has("id"))
                                setContentUid(_c.getString("id"));
                            if (_c.has("content_url"))
                                setContentUrl(_c.getString("content_url"));
                            if (_c.has("headline"))
                                setContentHeadline(_c.getString("headline"));
                            if (_c.has("card_type"))
                                setContentCardType(_c.getString("card_type"));
                            if (_c.has("share_url"))
                                setContentShareUrl(_c.getString("share_url"));
                            if (_c.has("published"))
                                setContentPublished(_c.getString("published"));
                            if (_c.has("modified"))
                                setContentModified(_c.getString("modified"));
                            if (_c.has("created"))
                                setContentCreated(_c.getString("created"));
                            if (_c.has("source"))
                                setContentSource(_c.getString("source"));
                            if (_c.has("summary"))
                                setSummary(_c.getString("summary"));
                            // Only an explicit boolean sets the flag; otherwise isContentPublished
                            // keeps its default 0.
                            if (_c.has("is_published")){
                                if(_c.getBoolean("is_published")) {
                                    setIsContentPublished(1);
                                }
                                else {
                                    setIsContentPublished(0);
                                }
                            }

                            // The image must be a JSON array. The ImageJSON is built with the
                            // content uid, so contentUid has to be read before this, as it is
                            // above.
                            if (_c.has("image")) {
                                ImageJSON _im = new ImageJSON(
                                        _c.getJSONArray("image"),
                                        getContentUid(),
                                        CNNMoneyStreamConfiguration.CARD_TYPE.card_main_image
                                                .name());

                                // Only a valid image is stored and flagged. An invalid one resets
                                // hasMainImage to 0 and leaves contentImage null.
                                if (_im != null && _im.isValid()) {
                                    setContentImage(_im);
                                    setHasMainImage(1);
                                } else {
                                    setHasMainImage(0);
                                }

                            }

                            if (_c.has("twitter_id"))
                                setContentTwitterId(_c.getString("twitter_id"));

                            // The video object is passed with the content uid; a non-object video
                            // value throws and invalidates the card through the outer catch.
                            if (_c.has("video")) {

                                VideoJSON videoJSON = new VideoJSON(
                                        _c.getJSONObject("video"), getContentUid());

                                setVideoJSON(videoJSON);
                            }
                        }
                    }

                    // Defaults to an empty string so cards without attribution still have a
                    // non-null stream id.
                    setStreamId("");
                    // A non-object attribution value throws JSONException and invalidates the
                    // card.
                    if (data.has("attribution")) {

                        JSONObject attrObj = data.getJSONObject("attribution");
                        if ((null != attrObj) && (attrObj.has("stream"))) {
                            String stream = attrObj.getString("stream");
                            setStreamId(stream);
                        }
                    }
                    // Everything in this block, including JSON or Gson parse failures, is
                    // swallowed. A bad promo then leaves promo null while the card continues to
                    // setValid(true).
                    try {
                        // Clears the field first so only a promo that passes isValid below is ever
                        // kept.
                        promo = null;
                        if (data.has("promo")) {
                            // The promo value is read as a string and handed to Gson, so it works
                            // whether the feed sends an embedded object or a JSON-encoded string.
                            Promo promo = gson.fromJson(data.getString("promo"),
                                    Promo.class);
                            // A body holding the literal text "null", compared case-insensitively,
                            // is replaced by an empty string before validation.
                            if (promo.getBody() != null && promo.getBody().equalsIgnoreCase("null"))
                                promo.setBody("");

                            // A promo that fails its own check discards the whole card, not just
                            // the promo: the return skips setValid(true).
                            if (!promo.isValid()) {
                                setValid(false);
                                return;
                            } else {
                                this.promo = promo;
                            }
                        }
                    } catch (Exception ex) {
                    }

                    // Reached only after every stage above completed without a return or an
                    // uncaught JSONException.
                    setValid(true);
                }
            }
        } catch (JSONException e) {
            // Any JSONException from the stages above lands here. Fields set before the failure
            // stay on the object, but the card is marked invalid.
            e.printStackTrace();
            setValid(false);
        }
    }

    /**
     * Filled from baselink.summary; null when baselink or that key is absent.
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
