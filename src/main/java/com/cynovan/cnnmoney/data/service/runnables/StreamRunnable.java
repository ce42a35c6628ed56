/*
 * Downloads one stream's JSON from a URL and rewrites that stream's cached rows across several
 * provider tables in a single applyBatch call. run checks the URL, wraps the fetched text in
 * StreamJSON, and passes it to cashToDB only when the wrapper reports itself valid. cashToDB
 * builds one ordered list of ContentProviderOperations. For the stream row, its thumb and
 * entitlement images and its cards, each table is first cleared by its parent key and then given
 * the new rows. Each card's market, DFP, promo, image and video rows are queued before the card
 * row itself. After the batch is applied, observers of the stream, card and image URIs are
 * notified.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.DFPDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.db.tables.MarketDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.PromoDataSetTable;
import com.cynovan.cnnmoney.data.db.tables.StreamCardTable;
import com.cynovan.cnnmoney.data.db.tables.StreamTable;
import com.cynovan.cnnmoney.data.db.tables.VideoTable;
import com.cynovan.cnnmoney.data.gson.Promo;
import com.cynovan.cnnmoney.data.json.streams.ImageJSON;
import com.cynovan.cnnmoney.data.json.streams.StreamCardJSON;
import com.cynovan.cnnmoney.data.json.streams.StreamJSON;
import com.cynovan.cnnmoney.data.json.streams.VideoJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

/**
 * Fetches a stream and caches it, with its cards and images, in the db.
 */

public class StreamRunnable implements Runnable {
    private static final String TAG = StreamRunnable.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the stream URL given to the constructor; run does nothing when it is null or empty.
     */
    private String url = "";

    public StreamRunnable(Context cntx,String url){
        this.url = url;
        this.mContext = cntx;
    }

    @Override
    public void run() {
        // equalsIgnoreCase against "" is true only for the empty string, so together with the null
        // test this branch covers both missing cases and leaves the database untouched.
        if(url == null || url.equalsIgnoreCase("")){
            //no url, no service info.
        } else {
            // Whatever fetchJSON returns is wrapped directly. The validity check below decides
            // whether anything is written, so a fetch that yields invalid data leaves the previous
            // cache in place.
            StreamJSON json = new StreamJSON(CNNMoneyHttpUtils.fetchJSON(url));
            if(json != null && json.isValid()){
                cashToDB(json);
            }
        }
    }

    /**
     * Runs on the calling thread and blocks until the provider has applied every queued operation.
     * The stream uid keys three deletes: the stream row, the stream-level images and the cards, so
     * refetching the same stream replaces those rows rather than adding to them. Example: a stream
     * with a two-size thumb and one valid card carrying three market entries and no other card
     * data yields delete stream, insert stream, delete images, two image inserts, delete cards,
     * delete markets, three market inserts, insert card, which is eleven operations.
     */
    protected void cashToDB(StreamJSON data){
        ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();
        //save the stream into the db
        String TYPE = CNNMoneyStreamConfiguration.CARD_TYPE.stream.name();
        String UID = data.getUid();
        // Selection with a ? placeholder; the UID is bound through ARGS, so its text is not
        // spliced into the SQL.
        String WHERE = StreamTable.getColumnUid() + "=? ";

        String ARGS[] = {UID};

        // Operations run in list order, so this delete must come before the insert below. Placed
        // after it, the delete would remove the freshly inserted row, since that row has the same
        // uid.
        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_STORE).withSelection(WHERE, ARGS).build());
        ContentValues v = new ContentValues();

        v.put(StreamTable.getColumnUid(), UID);
        v.put(StreamTable.getColumnUrl(), data.getUrl());
        v.put(StreamTable.getColumnType(), TYPE);

        v.put(StreamTable.getColumnName(), data.getName());
        v.put(StreamTable.getColumnTicker(), data.getTicker());
        v.put(StreamTable.getColumnCreated(), data.getCreated());
        v.put(StreamTable.getColumnModified(), data.getModified());
        v.put(StreamTable.getColumnAddUnitId(), data.getAdUnit());
        v.put(StreamTable.getColumnAddBranding(), data.getAdBranding());
        v.put(StreamTable.getColumnHasThumb(), data.getHasThumb());
        v.put(StreamTable.getColumnHasEntitlementImage(), data.getHasEntitlementImage());
        //set the time stamp here..
        v.put(StreamTable.getColumnTimeStamp(), String.valueOf(System.currentTimeMillis()));

        // The stream row carries the fetch time as milliseconds in decimal text, the same form
        // used for card rows. Market and DFP rows store the raw long instead.
        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_STORE).withValues(v).build());

        //REMOVE the image list items
        String where = ImageStoreTable.getColumnParentUid() + "=? ";
        String args[] = {UID};
        // Clears every image row whose parent is the stream uid, covering both thumb and
        // entitlement images. Images dropped from the feed therefore disappear even when the flags
        // below are now zero. Card images are keyed by content uid and are not touched here.
        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withSelection(where,args).build());

        //add the stream thumb images
        if(data.getHasThumb() > 0){
            // Thumb rows are written only when the has-thumb value is positive, the image object
            // exists and it holds at least one entry. Each non-null entry becomes one image row
            // with its own width, height and URL, sharing the one image type.
            if(data.getThumbImage() != null){
                if(data.getThumbImage().getImageObjects().length > 0) {
                    String imageType = data.getThumbImage().getImageType();
                    for (int i = 0; i < data.getThumbImage().getImageObjects().length; i++) {
                        ImageJSON.ImageObj _obj = data.getThumbImage().getImageObjects()[i];
                        if (_obj != null) {
                            //ok set some data..
                            ContentValues vi = new ContentValues();
                            vi.put(ImageStoreTable.getColumnParentUid(), UID);
                            vi.put(ImageStoreTable.getColumnImageWidth(), _obj.getWidth());
                            vi.put(ImageStoreTable.getColumnImageHeight(), _obj.getHeight());
                            vi.put(ImageStoreTable.getColumnUrl(), _obj.getUrl());
                            vi.put(ImageStoreTable.getColumnImageType(), imageType);
                            //now add the item in
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withValues(vi).build());

                        }
                    }
                }

            }

        }

        //add in the entitlement images if they exist
        if(data.getHasEntitlementImage() > 0){
            // Same pattern as the thumb block and keyed to the same stream uid. Thumb and
            // entitlement rows therefore share the parent column and differ only by the image type
            // read from their own JSON object.
            if(data.getEntitlementImage() != null){
                if(data.getEntitlementImage().getImageObjects().length > 0) {
                    String imageType = data.getEntitlementImage().getImageType();
                    for (int i = 0; i < data.getEntitlementImage().getImageObjects().length; i++) {
                        ImageJSON.ImageObj _obj = data.getEntitlementImage().getImageObjects()[i];
                        if (_obj != null) {
                            //ok set some data..
                            ContentValues vie = new ContentValues();
                            vie.put(ImageStoreTable.getColumnParentUid(), UID);
                            vie.put(ImageStoreTable.getColumnImageWidth(), _obj.getWidth());
                            vie.put(ImageStoreTable.getColumnImageHeight(), _obj.getHeight());
                            vie.put(ImageStoreTable.getColumnUrl(), _obj.getUrl());
                            vie.put(ImageStoreTable.getColumnImageType(), imageType);
                            //now add the item in
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withValues(vie).build());

                        }
                    }



                }
            }

        }

        //update the card..
        WHERE = StreamCardTable.getColumnStream() + "=? ";
        // WHERE is reused for each table. Each builder captures the selection string when
        // withSelection is called, so reassigning WHERE later does not change operations already
        // queued.
        String ARGS1[] = {UID};

        //remove the old cards.
        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE).withSelection(WHERE, ARGS1).build());
        // With a null or empty card array the batch still removes the stream's old cards, leaving
        // the stream with no cached cards.
        if(data.getCards() != null){
            if(data.getCards().length > 0){

                // Logs the raw array length, which includes any null or invalid entries that the
                // loop below skips.
                Log.d(TAG, "card count: " +data.getCards().length);
                for (int i = 0; i < data.getCards().length; i++) {
                    StreamCardJSON _card = data.getCards()[i];
                    // Only non-null cards that report themselves valid produce rows. Skipped cards
                    // also get no child deletes, so any old market, DFP, promo, image or video
                    // rows linked to them stay in their tables.
                    if(_card != null && _card.isValid()){

                        ContentValues vc = new ContentValues();
                        //updated card data.
                        vc.put(StreamCardTable.getColumnTimeStamp(),String.valueOf(System.currentTimeMillis()));
                        vc.put(StreamCardTable.getColumnUid(),_card.getUid());
                        vc.put(StreamCardTable.getColumnUrl(),_card.getUrl());
                        vc.put(StreamCardTable.getColumnTickerSymbol(),_card.getTicker_symbol());
                        vc.put(StreamCardTable.getColumnStream(),_card.getStream());
                        vc.put(StreamCardTable.getColumnCardType(), _card.getCard_type());
                        vc.put(StreamCardTable.getColumnCardSubType(),_card.getCard_subtype());
                        vc.put(StreamCardTable.getColumnIsPublished(),_card.getIsContentPublished());
                        vc.put(StreamCardTable.getColumnCreated(),_card.getCreated());
                        vc.put(StreamCardTable.getColumnModified(),_card.getModified());
                        vc.put(StreamCardTable.getColumnContentUid(), _card.getContentUid());
                        vc.put(StreamCardTable.getColumnContentUrl(),_card.getContentUrl());
                        vc.put(StreamCardTable.getColumnContentCardType(),_card.getContentCardType());
                        vc.put(StreamCardTable.getColumnContentHeadline(),_card.getContentHeadline());
                        vc.put(StreamCardTable.getColumnContentPublished(),_card.getContentPublished());
                        vc.put(StreamCardTable.getColumnShowContentPublished(),_card.getShowContentPublished());
                        vc.put(StreamCardTable.getColumnContentModified(),_card.getContentModified());
                        vc.put(StreamCardTable.getColumnContentCreated(),_card.getContentCreated());
                        vc.put(StreamCardTable.getColumnContentSource(),_card.getContentSource());
                        vc.put(StreamCardTable.getColumnContentIsPublished(),_card.getIsContentPublished());
                        vc.put(StreamCardTable.getColumnContentShareUrl(),_card.getContentShareUrl());
                        vc.put(StreamCardTable.getColumnContentTwitterId(),_card.getContentTwitterId());
                        vc.put(StreamCardTable.getColumnHasMainImage(),_card.getHasMainImage());
                        // The stream-attribution column takes the card's stream id, which is
                        // separate from the stream column filled from getStream above.
                        vc.put(StreamCardTable.getColumnStreamAttribution(), _card.getStreamId());
                        vc.put(StreamCardTable.getColumnContentSummary(),_card.getSummary());

                        //update the market data.
                        StreamCardJSON.MarketDataSet[] _marketSet = _card.getMarkets();
                        // Old market rows for the card uid are cleared only when the new card has
                        // at least one market entry. A card whose markets are now absent keeps its
                        // earlier market rows.
                        if(_marketSet != null && _marketSet.length > 0){
                            //remove the old market data.
                            WHERE = MarketDataSetTable.getColumnParentCardId() + "=? ";
                            String ARGS2[] = {_card.getUid()};

                            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET).withSelection(WHERE, ARGS2).build());


                            for (int j = 0; j < _marketSet.length; j++) {
                                StreamCardJSON.MarketDataSet _obj= _marketSet[j];
                                // Each valid entry becomes one row linked to its card by the card
                                // uid; null or invalid entries are skipped without affecting the
                                // rest.
                                if(_obj != null && _obj.isValid()){
                                    ContentValues _mrk = new ContentValues();
                                    _mrk.put(MarketDataSetTable.getColumnTimeStamp(),System.currentTimeMillis());
                                    _mrk.put(MarketDataSetTable.getColumnParentCardId(),_card.getUid());
                                    //fill in the data
                                    _mrk.put(MarketDataSetTable.getColumnValue(),_obj.getValue());
                                    _mrk.put(MarketDataSetTable.getColumnChangeValue(),_obj.getChangeValue());
                                    _mrk.put(MarketDataSetTable.getColumnChangePercent(),_obj.getChangePercent());
                                    _mrk.put(MarketDataSetTable.getColumnChangeDirection(),_obj.getChangeDirection());
                                    _mrk.put(MarketDataSetTable.getColumnChangeFormatted(),_obj.getChangeFormatted());
                                    _mrk.put(MarketDataSetTable.getColumnLabel(),_obj.getLabel());
                                    _mrk.put(MarketDataSetTable.getColumnSubtitle(),_obj.getSubtitle());
                                    _mrk.put(MarketDataSetTable.getColumnTickerSymbol(), _obj.getTicker_symbol());
                                    _mrk.put(MarketDataSetTable.getColumnLastTradeTime(), _obj.getLastTradeTime());
                                    // The booleans are stored as integers, 1 for true and 0 for
                                    // false, so readers of these columns compare against those two
                                    // values.
                                    if(_obj.isInSession()){
                                        _mrk.put(MarketDataSetTable.getColumnInSession(),1);
                                    } else {
                                        _mrk.put(MarketDataSetTable.getColumnInSession(),0);
                                    }
                                    if(_obj.isDetail()){
                                        _mrk.put(MarketDataSetTable.getColumnDetail(),1);
                                    } else {
                                        _mrk.put(MarketDataSetTable.getColumnDetail(),0);
                                    }
                                    //now do the stream
                                    StreamCardJSON.MarketStreamSet _set = _obj.getStream();
                                    // The nested stream fields, including its data-only flag as 1
                                    // or 0, are filled only when the nested set exists and is
                                    // valid. Otherwise those columns are absent from the inserted
                                    // values.
                                    if(_set != null && _set.isValid()){
                                        _mrk.put(MarketDataSetTable.getColumnStreamUid(), _set.getUid());
                                        _mrk.put(MarketDataSetTable.getColumnStreamUrl(),_set.getUrl());
                                        _mrk.put(MarketDataSetTable.getColumnStreamName(), _set.getName());
                                        _mrk.put(MarketDataSetTable.getColumnStreamTickerSymbol(),_set.getTicker_symbol());
                                        if(_set.isDataOnly()){
                                            _mrk.put(MarketDataSetTable.getColumnStreamDataOnly(),1);
                                        } else {
                                            _mrk.put(MarketDataSetTable.getColumnStreamDataOnly(),0);
                                        }
                                    }

                                    //queue the insert.
                                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_MARKET_DATA_SET).withValues(_mrk).build());
                                }
                            }

                        }

                        // Whenever the DFP set is present, the old DFP rows for the card uid are
                        // deleted and exactly one new row built from the set is queued.
                        StreamCardJSON.DFPDataSet _dfpSet = _card.getDfpSet();
                        if(_dfpSet != null){
                            //remove the old ad data.
                            WHERE = DFPDataSetTable.getColumnParentCardId() + "=? ";
                            String ARGS2[] = {_card.getUid()};
                            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_DFP_DATA_SET).withSelection(WHERE, ARGS2).build());

                            //fill in the data
                            ContentValues _dfp = new ContentValues();
                            // Linked to its card through the card uid, while the uid column holds
                            // the ad set's own uid.
                            _dfp.put(DFPDataSetTable.getColumnParentCardId(),_card.getUid());
                            _dfp.put(DFPDataSetTable.getColumnUid(),_dfpSet.getUid());
                            _dfp.put(DFPDataSetTable.getColumnTimeStamp(),System.currentTimeMillis());
                            _dfp.put(DFPDataSetTable.getColumnAdDisplayName(),_dfpSet.getAdDisplayName());
                            _dfp.put(DFPDataSetTable.getColumnDfpAdUnit(),_dfpSet.getAdUnit());
                            _dfp.put(DFPDataSetTable.getColumnAdPosition(), _dfpSet.getAdPosition());
                            _dfp.put(DFPDataSetTable.getColumnAdType(),_dfpSet.getAdType());
                            _dfp.put(DFPDataSetTable.getColumnMstream(),_dfpSet.getAdMStream());
                            _dfp.put(DFPDataSetTable.getColumnStream(),_dfpSet.getAdMStream());
                            _dfp.put(DFPDataSetTable.getColumnWidth(), _dfpSet.getAdWidth());
                            _dfp.put(DFPDataSetTable.getColumnHeight(), _dfpSet.getAdHeight());
                            _dfp.put(DFPDataSetTable.getColumnAdSizes(),_dfpSet.getAdSizes());


                            //queue the insert.
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_DFP_DATA_SET).withValues(_dfp).build());

                        }

                        // Promo handling follows the DFP block: one row per card, replaced
                        // whenever the card has promo data, with both the parent and uid columns
                        // set to the card uid.
                        Promo _promoData = _card.getPromo();
                        if(_promoData != null){
                            //remove the old promo data.
                            WHERE = PromoDataSetTable.getColumnParentCardId() + "=? ";
                            String ARGS2[] = {_card.getUid()};
                            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_PROMO_DATA_SET).withSelection(WHERE, ARGS2).build());

                            ContentValues _promo = new ContentValues();
                            _promo.put(PromoDataSetTable.getColumnParentCardId(),_card.getUid());
                            _promo.put(PromoDataSetTable.getColumnUid(),_card.getUid());
                            _promo.put(PromoDataSetTable.getColumnStream(),_promoData.getStream());
                            _promo.put(PromoDataSetTable.getColumnHeadline(),_promoData.getHeadline());
                            _promo.put(PromoDataSetTable.getColumnBody(),_promoData.getBody());

                            //queue the insert.
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_PROMO_DATA_SET).withValues(_promo).build());
                        }



                        //update the image objects for the card.
                        if(_card.getContentImage() != null){
                            // Card images hang off the content uid rather than the card uid. When
                            // two valid cards share a content uid, the later card's delete removes
                            // the earlier card's images, so only the last card's images remain.
                            if(_card.getContentImage().isValid()) {

                                //remove the images.
                                WHERE = ImageStoreTable.getColumnParentUid() + "=? ";
                                String ARGS2[] = {_card.getContentUid()};

                                dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withSelection(WHERE, ARGS2).build());

                                String imageType = _card.getContentImage().getImageType();
                                // Unlike the stream-level images there is no length check here, so
                                // an empty array queues the delete and no inserts.
                                for (int j = 0; j < _card.getContentImage().getImageObjects().length; j++) {
                                   ImageJSON.ImageObj _obj = _card.getContentImage().getImageObjects()[j];
                                    if(_obj != null){
                                        //ok set some data..
                                        ContentValues cvi = new ContentValues();
                                        cvi.put(ImageStoreTable.getColumnParentUid(), _card.getContentUid());
                                        cvi.put(ImageStoreTable.getColumnImageWidth(), _obj.getWidth());
                                        cvi.put(ImageStoreTable.getColumnImageHeight(),_obj.getHeight());
                                        cvi.put(ImageStoreTable.getColumnUrl(), _obj.getUrl());
                                        cvi.put(ImageStoreTable.getColumnImageType(),imageType);
                                        //now add the item in
                                        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withValues(cvi).build());

                                    }
                                }
                            }
                        }

                        //now set the video if exists.
                        VideoJSON _videoCard = _card.getVideoJSON();
                        // Old video rows are cleared by the card's content uid, while the inserted
                        // row takes its parent uid from the video JSON itself.
                        if(_videoCard != null) {

                            //remove the old video cards.
                            WHERE = VideoTable.getColumnParentUid() + "=? ";
                            String ARGS2[] = {_card.getContentUid()};
                            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_VIDEO_DATA_SET).withSelection(WHERE, ARGS2).build());

                            //fill in the data
                            ContentValues _vv = new ContentValues();
                            _vv.put(VideoTable.getColumnParentUid(),_videoCard.getParentUid());
                            _vv.put(VideoTable.getColumnVideoUid(),_videoCard.getVideoUid());
                            _vv.put(VideoTable.getColumnUrl(),_videoCard.getUrl());
                            _vv.put(VideoTable.getColumnVideoAssetId(),_videoCard.getVideoAssetId());
                            _vv.put(VideoTable.getColumnDuration(),_videoCard.getDuration());
                            _vv.put(VideoTable.getColumnProfile(),_videoCard.getProfileAndroid());
                            _vv.put(VideoTable.getColumnSsid(),_videoCard.getSsid());
                            _vv.put(VideoTable.getColumnMstream(), _videoCard.getMstream());
                            _vv.put(VideoTable.getColumnAdSensitive(),_videoCard.getAdSensitive());


                            //queue the insert.
                            dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_VIDEO_DATA_SET).withValues(_vv).build());
                        }

                        //queue the card insert
                        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE).withValues(vc).build());

                    }
                }
            }
        }

        // By this point each card's insert has been queued after all of its child operations, so
        // the list ends with the last valid card row. applyBatch hands the whole list to the
        // provider named by the authority string, which must match that provider's registered
        // authority.
        try {
            mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider",dbCommandList);
            //notify the content provider has changed.
            mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_STORE, null, true);
            // Notifications go only to the stream, card and image URIs, and only after applyBatch
            // returns normally. Observers of the market, DFP, promo and video URIs are not
            // notified by this method.
            mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_STREAM_CARD_STORE, null, true);
            mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE, null, true);
        } catch (RemoteException e) {
            // On either exception the stack trace is printed, no change notification is sent and
            // the method returns normally, so run gives its caller no sign of the failure.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }




}
