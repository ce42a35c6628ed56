/*
 * Downloads the market stream JSON from a URL stored in preferences and caches its sections,
 * cards, per-card market values and ad settings through the content provider. The constructor
 * reads the URL, run() fetches and parses it, and cacheToDb() walks sections, then cards, then
 * each card's market data sets and ad set, adding deletes and inserts to one operation list. The
 * list is applied as a single batch, after which the section and card URIs are notified. Every old
 * section row is deleted at the start of the batch, so the stored sections mirror the latest valid
 * response.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.DFPDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.MarketStreamSectionTable;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.json.markets.MarketStreamJSON;
import com.cynovan.cnnmoney.data.json.markets.MarketStreamJSON.MarketStreamSection;
import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON;
import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON.DFPDataSet;
import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON.MarketDataSet;
import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON.MarketStreamSet;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MarketStreamRunnable implements Runnable {

    private static final String TAG = MarketStreamRunnable.class.getSimpleName();

    private Context mContext;
    /**
     * Read once in the constructor, so a later change to the preference does not affect an
     * instance already built.
     */
    private String url;

    public MarketStreamRunnable (Context cntx) {
        this.mContext = cntx;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cntx);
        // Missing key yields the empty string, which run() treats as "nothing to fetch".
        this.url = prefs.getString("market_data", "");
    }

    @Override
    public void run() {
        // Skips both the network call and the database when no URL is configured; a null fetch
        // result likewise leaves the cache untouched.
        if (url != null && !url.equalsIgnoreCase("")) {
            JSONObject json = CNNMoneyHttpUtils.fetchJSON(url);
            if (json != null) {
                MarketStreamJSON data = new MarketStreamJSON(json);
                cacheToDb(data);
            }
        }
    }

    /**
     * Builds the whole refresh as one ordered operation list; the nesting order of deletes before
     * inserts at each level is what keeps the tables from accumulating duplicates across
     * refreshes.
     */
    private void cacheToDb(MarketStreamJSON data) {
        // An invalid parse writes nothing, but a valid response with no sections still applies an
        // empty batch and sends both notifications.
        if (data != null && data.isValid()) {
            //Let's iterate through this
            ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();
            MarketStreamSection[] sections = data.getSections();
            // When sections are present, the first operation deletes every row in the section
            // table, so sections absent from this response disappear from the cache.
            if (sections != null && sections.length > 0) {
                //let's clear previous DB
                dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STREAM_SECTION).build());
                for (int i = 0; i < sections.length; i++) {
                    MarketStreamSection section = sections[i];
                    // Null or invalid sections are skipped entirely, so none of their rows are
                    // deleted or inserted beyond the table-wide section delete.
                    if (section != null && section.isValid()) {
                        String section_uid = section.getUid();
                        //First delete the Market Data Set Table
                        String WHERE = MarketDataSetTable.getColumnParentCardId() + "=? ";
                        String[] ARGS = {section_uid};
                        // Clears market data rows whose parent id equals the section uid; the
                        // per-card rows written below use the card uid as parent instead.
                        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET).withSelection(WHERE, ARGS).build());
                        String section_name = section.getName();
                        ContentValues sec = new ContentValues();
                        // Each row takes its own System.currentTimeMillis() reading, so timestamps
                        // within one refresh can differ by a few milliseconds.
                        sec.put(MarketStreamSectionTable.getColumnTimeStamp(), System.currentTimeMillis());
                        sec.put(MarketStreamSectionTable.getColumnUid(), section_uid);
                        sec.put(MarketStreamSectionTable.getColumnName(), section_name);
                        //Save the Cards
                        StreamCardJSON[] cards = section.getCards();
                        // A section is inserted only when it has at least one card, so a valid
                        // section with zero cards ends up with no section row at all.
                        if (cards != null && cards.length > 0) {
                            // Card count is the raw array length, including cards later skipped as
                            // invalid; for example 5 cards with 1 invalid stores 5 but inserts 4
                            // card rows.
                            sec.put(MarketStreamSectionTable.getColumnCardCount(), cards.length);
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STREAM_SECTION).withValues(sec).build());
                            WHERE = StreamCardTable.getColumnStream() + "=? ";
                            String[] ARGS1 = {section_uid};
                            // Removes the section's old card rows before any new card insert is
                            // queued, so a re-fetch replaces rather than duplicates them.
                            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE).withSelection(WHERE, ARGS1).build());
                            for (int j = 0; j < cards.length; j++) {
                                StreamCardJSON card = cards[j];
                                // Invalid cards are skipped with none of their market or ad rows
                                // written.
                                if (card != null && card.isValid()) {
                                    ContentValues _cVal = new ContentValues();
                                    _cVal.put(StreamCardTable.getColumnUid(), card.getUid());
                                    _cVal.put(StreamCardTable.getColumnCardType(), card.getCard_type());
                                    _cVal.put(StreamCardTable.getColumnTickerSymbol(), card.getTicker_symbol());
                                    _cVal.put(StreamCardTable.getColumnStream(), section_uid);
                                    // Cards from this stream are always stored with both flags set
                                    // to 0.
                                    _cVal.put(StreamCardTable.getColumnHasMainImage(), 0);
                                    _cVal.put(StreamCardTable.getColumnShowContentPublished(), 0);
                                    //Save Market Sets
                                    MarketDataSet[] _marketSet = card.getMarkets();
                                    // A card's old market data rows are deleted only when the new
                                    // response carries at least one set; a card that now has none
                                    // keeps its previous rows.
                                    if (_marketSet != null && _marketSet.length > 0) {
                                        WHERE = MarketDataSetTable.getColumnParentCardId() + "=? ";
                                        String[] ARGS2 = {card.getUid()};
                                        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET).withSelection(WHERE, ARGS2).build());
                                        for (int h = 0; h < _marketSet.length; h++) {
                                            MarketDataSet _obj = _marketSet[h];
                                            // Invalid entries are dropped individually, so a card
                                            // can end up with fewer rows than its array length.
                                            if (_obj != null && _obj.isValid()) {
                                                ContentValues _mrk = new ContentValues();
                                                _mrk.put(MarketDataSetTable.getColumnTimeStamp(), System.currentTimeMillis());
                                                _mrk.put(MarketDataSetTable.getColumnParentCardId(), card.getUid());
                                                _mrk.put(MarketDataSetTable.getColumnValue(), _obj.getValue());
                                                _mrk.put(MarketDataSetTable.getColumnChangeValue(), _obj.getChangeValue());
                                                _mrk.put(MarketDataSetTable.getColumnChangePercent(), _obj.getChangePercent());
                                                _mrk.put(MarketDataSetTable.getColumnChangeDirection(), _obj.getChangeDirection());
                                                _mrk.put(MarketDataSetTable.getColumnChangeFormatted(), _obj.getChangeFormatted());
                                                _mrk.put(MarketDataSetTable.getColumnLabel(), _obj.getLabel());
                                                _mrk.put(MarketDataSetTable.getColumnSubtitle(), _obj.getSubtitle());
                                                _mrk.put(MarketDataSetTable.getColumnTickerSymbol(), _obj.getTicker_symbol());
                                                _mrk.put(MarketDataSetTable.getColumnLastTradeTime(), _obj.getLastTradeTime());
                                                // Booleans are stored as integer flags, 1 for true
                                                // and 0 for false, here and for the detail and
                                                // data-only columns.
                                                if (_obj.isInSession()) {
                                                    _mrk.put(MarketDataSetTable.getColumnInSession(), 1);
                                                } else {
                                                    _mrk.put(MarketDataSetTable.getColumnInSession(), 0);
                                                }
                                                if (_obj.isDetail()) {
                                                    _mrk.put(MarketDataSetTable.getColumnDetail(), 1);
                                                } else {
                                                    _mrk.put(MarketDataSetTable.getColumnDetail(), 0);
                                                }
                                                //Save Market Stream Set
                                                MarketStreamSet _set = _obj.getStream();
                                                // The linked stream columns are filled only when the
                                                // nested stream is present and valid; otherwise they
                                                // are left out of the insert values.
                                                if (_set != null && _set.isValid()) {
                                                    _mrk.put(MarketDataSetTable.getColumnStreamUid(), _set.getUid());
                                                    _mrk.put(MarketDataSetTable.getColumnStreamUrl(), _set.getUrl());
                                                    _mrk.put(MarketDataSetTable.getColumnStreamName(), _set.getName());
                                                    _mrk.put(MarketDataSetTable.getColumnStreamTickerSymbol(), _set.getTicker_symbol());
                                                    if (_set.isDataOnly()) {
                                                        _mrk.put(MarketDataSetTable.getColumnStreamDataOnly(), 1);
                                                    } else {
                                                        _mrk.put(MarketDataSetTable.getColumnStreamDataOnly(), 0);
                                                    }
                                                }
                                                //Add to DB
                                                dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET).withValues(_mrk).build());
                                            }
                                        }
                                    }
                                    //DFP Set

                                    DFPDataSet _dfpSet = card.getDfpSet();
                                    // Unlike market sets, the ad set has no validity check; any
                                    // non-null set replaces the card's previous ad row.
                                    if (_dfpSet != null) {
                                        WHERE = DFPDataSetTable.getColumnParentCardId() + "=? ";
                                        String[] ARGS2 = {card.getUid()};
                                        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_DFP_DATA_SET).withSelection(WHERE, ARGS2).build());
                                        ContentValues _dfp = new ContentValues();
                                        _dfp.put(DFPDataSetTable.getColumnParentCardId(), card.getUid());
                                        _dfp.put(DFPDataSetTable.getColumnUid(), _dfpSet.getUid());
                                        _dfp.put(DFPDataSetTable.getColumnTimeStamp(), System.currentTimeMillis());
                                        _dfp.put(DFPDataSetTable.getColumnAdDisplayName(), _dfpSet.getAdDisplayName());
                                        _dfp.put(DFPDataSetTable.getColumnDfpAdUnit(), _dfpSet.getAdUnit());
                                        _dfp.put(DFPDataSetTable.getColumnAdPosition(), _dfpSet.getAdPosition());
                                        _dfp.put(DFPDataSetTable.getColumnAdType(), _dfpSet.getAdType());
                                        _dfp.put(DFPDataSetTable.getColumnMstream(), _dfpSet.getAdMStream());
                                        _dfp.put(DFPDataSetTable.getColumnStream(), _dfpSet.getAdMStream());
                                        _dfp.put(DFPDataSetTable.getColumnWidth(), _dfpSet.getAdWidth());
                                        _dfp.put(DFPDataSetTable.getColumnHeight(), _dfpSet.getAdHeight());
                                        _dfp.put(DFPDataSetTable.getColumnAdSizes(), _dfpSet.getAdSizes());
                                        //Save DB
                                        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_DFP_DATA_SET).withValues(_dfp).build());
                                    }
                                    //Save Stream Card
                                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE).withValues(_cVal).build());
                                }
                            }
                        }
                    }
                }
            }
            try {
                // The whole list goes through one applyBatch call on the provider's authority; on
                // RemoteException or OperationApplicationException the stack trace is printed, the
                // error is not rethrown, and no notification is sent.
                mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
                // Both the section and card URIs are notified; observers of the market data and ad
                // URIs are not notified by this class.
                mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_STREAM_SECTION, null, true);
                mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE, null, true);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }
}
