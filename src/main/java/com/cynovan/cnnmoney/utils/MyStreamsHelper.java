/*
 * Keeps the user's saved streams in a static, insertion-ordered map keyed by stream UID, shared by
 * every helper instance and by the static readers. startUpInitialize loads that map from a
 * database cursor, reads the home and wallet UIDs from default preferences, asks for campaign
 * streams when online, and starts fetches for the first few streams. Add, remove, reposition and
 * notification changes each save a copy of the map through the immediate service and call every
 * registered listener. Add, remove and notification changes also restart the notification
 * registration service when Play Services are available. Readers turn the map into UID arrays for
 * notification parameters, or into GenericCard arrays for the markets list and the ribbon.
 */
package com.cynovan.cnnmoney.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.tables.MyStreamTable;
import com.cynovan.cnnmoney.data.json.streams.StreamJSON;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.firebase.RegistrationIntentService;
import com.cynovan.cnnmoney.ui.cards.GenericCard;
import com.cynovan.cnnmoney.ui.interfaces.OnConfigureEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyStreamsHelper {
    private static final String TAG = MyStreamsHelper.class.getSimpleName();
    /**
     * Read only by preloadMyStreams, where it caps the number of fetches started at start-up.
     */
    private static final int MY_STREAM_REFRESH_MAX = 5;//TODO:get from strings/setting
    /**
     * fetchMyListAsCardsForMyRibbon stops here, so with 25 saved streams the ribbon gets the first
     * 20 in map order.
     */
    private static final int MAX_STREAMS_IN_RIBBON = 20;

    /**
     * Static, so every helper and every static reader sees the same map. Its iteration order is
     * the order of the ribbon and of every UID array built here, and repositionStream rewrites it.
     */
    private static LinkedHashMap<String, MSObject> myStreams = new LinkedHashMap<String, MSObject>();
    private Activity activity;
    /**
     * Set by startUpInitialize from the "home_uid" preference, with "" when the key is absent. It
     * is the alert fallback and always the first entry of fetchMyStreamsToNotify; it stays null
     * until start-up has run.
     */
    private static String homeUID;
    private static String walletUID;
    /**
     * A set, so adding the same listener twice registers it once; LinkedHashSet calls listeners in
     * the order they were added.
     */
    private static Set<DataChangeListener> dataChangeListener = new LinkedHashSet<>();
    private static boolean isConfigured = false;
    private OnConfigureEventListener mConfigListener;

    /**
     * fireDataChangeListener calls onUpdate with the object the mutating method was given; adds
     * and setMyStreams pass null.
     */
    public interface DataChangeListener {
        void onUpdate(Object who);

        void onCardToggle(String uid);
    }

    public synchronized void addDataChangeListener(DataChangeListener listener) {
        dataChangeListener.add(listener);
    }

    public synchronized void removeDataChangeListener(DataChangeListener listener) {
        dataChangeListener.remove(listener);
    }

    /**
     * Runs each onUpdate synchronously on the caller's thread while this helper's lock is held,
     * and passes who through unchanged.
     */
    public synchronized void fireDataChangeListener(Object who) {
        for (DataChangeListener listener : dataChangeListener) {
            listener.onUpdate(who);
        }
    }

    /**
     * The activity serves as context, preference source and service starter. Notification refresh
     * casts it to CNNMoneyBaseTrackingActivity and campaign sync casts its application to
     * CNNMoneyStreamApplication, so other types throw ClassCastException there.
     */
    public MyStreamsHelper(Activity activity) {
        this.activity = activity;
    }

    public void startUpInitialize() {
        // The map is filled first so that preloadMyStreams, the last step, has saved streams to
        // fetch.
        setMyStreamsFromCursor(CNNMoneyStreamImmediateService.fetchMyStreamsFromDBWithCursor(activity.getBaseContext()));

        homeUID = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getString("home_uid", "");
        walletUID = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getString("wallet_uid", "");

        // Runs before the preload, so the campaign request is started before any stream fetch.
        syncCampaignStreams();
        preloadMyStreams();
    }


    /**
     * put on an existing UID replaces the value but keeps that entry's position in the
     * LinkedHashMap; a new UID goes to the end. The stream is fetched, the whole map saved, then
     * listeners told with a null who.
     */
    private synchronized void addMSObjectToMyList(MSObject obj) {
        myStreams.put(obj.getUID(), obj);
        normalizeDataForMSObject(obj);
        saveMyStreamsToDB();
        fireDataChangeListener(null);

        //refresh notification registrations
        updateFirabeseNotifications();
    }

    /**
     * A null or empty URL skips the fetch, but the entry is still kept and saved by the caller.
     */
    private void normalizeDataForMSObject(MSObject obj) {
        //after successfully adding the Stream, fetch its stream and cards

        if (obj.getURL() != null && !obj.getURL().equalsIgnoreCase("")) {
           CNNMoneyStreamImmediateService.fetchStreamAndCards(activity.getBaseContext(), obj.getURL());
        }
    }

    /**
     * When checkPlayServices returns false, nothing is started and registrations keep their
     * previous state.
     */
    private void updateFirabeseNotifications() {
        //re-register for notifications when Play Services are available
        if (((CNNMoneyBaseTrackingActivity) activity).checkPlayServices()) {
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        }
    }
    /**
     * An unknown UID changes nothing: no save, no listener call and no registration refresh.
     */
    public synchronized void removeFromMyStreams(Object who, String UID) {
        if (isMyStreamByUID(UID)) {
            myStreams.remove(UID);
            // save to DB
            saveMyStreamsToDB();
            fireDataChangeListener(who);

            //refresh notification registrations
            updateFirabeseNotifications();
        }
    }

    /**
     * Needs both a connection and a non-empty "campaigns" preference. This helper is handed to the
     * service along with the URL.
     */
    private synchronized void syncCampaignStreams() {
        if (((CNNMoneyStreamApplication) activity.getApplication()).areWeOnline()) {
            String campaignsURL = PreferenceManager.getDefaultSharedPreferences(activity.getBaseContext()).getString("campaigns", "");
            if (!campaignsURL.equalsIgnoreCase(""))
                CNNMoneyStreamImmediateService.fetchAndAdCampains(MyStreamsHelper.this, activity.getBaseContext(), campaignsURL);
        }
    }

    /**
     * Swaps the positions of the two entries and leaves the rest in place. For order A,B,C,D with
     * src B and dst D: A is copied, B's slot gets D, C is copied, D's slot gets B, giving A,D,C,B.
     */
    public synchronized void repositionStream(Object who,String srcUID, String dstUID) {
        LinkedHashMap<String, MSObject> temp = new LinkedHashMap<String, MSObject>(myStreams.size());
        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {

            if (entry.getKey().equals(srcUID)) {
                temp.put(dstUID, myStreams.get(dstUID));
            } else if (entry.getKey().equals(dstUID)) {
                temp.put(srcUID, myStreams.get(srcUID));
            } else {
                temp.put(entry.getKey(), entry.getValue());
            }
        }

        // Clearing and refilling keeps the same map object in the static field instead of
        // replacing it with temp.
        myStreams.clear();
        myStreams.putAll(temp);
        saveMyStreamsToDB();
        fireDataChangeListener(who);
    }

    //Figure out who gets alerts from list: match the pushed UIDs against myStreams and return the first one with notifications on, else return home
    public static synchronized String fetchMatchingTopStreamForAlerts(StreamJSON[] streams) {
        // Walks the pushed array in its own order, not the saved order. For [X,Y] with X saved
        // with notifications 0 and Y with 1, Y is returned.
        for (int i = 0; i < streams.length; i++) {
            String sUID = streams[i].getUid();
            if (myStreams.containsKey(sUID) && myStreams.get(sUID).getReceiveNotifications() == 1) {
                return sUID;
            }
        }
        return homeUID;
    }

    /**
     * Leaves out entries whose DataOnly equals "true", ignoring case, and keeps map order for the
     * rest.
     */
    public static synchronized String[] fetchMyStreamsUIDsNoMarkets() {
        ArrayList<String> retList = new ArrayList<String>();
        Iterator i = myStreams.keySet().iterator();
        while(i.hasNext()){
            String key = String.valueOf(i.next());
            MSObject _obj = myStreams.get(key);
            if(!_obj.getDataOnly().equalsIgnoreCase("true")) {
                retList.add(key);
            } else {
                Log.e(TAG,"NOT adding to prams: "+ _obj.getTitle() + " : " + _obj.getSymbol() );
            }
        }
        return retList.toArray(new String[]{});
    }

    /**
     * All keys in map order; the array is sized to the map, so an empty map gives an empty array.
     */
    public static synchronized String[] fetchMyStreamsUIDs() {
        String[] ret = new String[myStreams.size()];
        int cnt = 0;
        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {
            ret[cnt] = entry.getKey();
            cnt++;
        }
        return ret;
    }

    /**
     * A new LinkedHashMap holding the same MSObject instances. Callers may add or remove keys
     * without touching myStreams, but field changes on an object are seen by both maps.
     */
    public static synchronized LinkedHashMap<String, MSObject> fetchMyStreams() {
        LinkedHashMap<String, MSObject> _l = new LinkedHashMap<String, MSObject>();
        _l.putAll(myStreams);
        return _l;
    }

    /**
     * Matches on the stored object's UID rather than the key. The save, refresh and listener call
     * happen even when no entry matches.
     */
    public synchronized void updateMSObject(Object who, String UID, int isReceiveNotification) {
        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {
            MSObject obj = entry.getValue();
            if(obj.getUID().equals(UID)){
                obj.setReceiveNotifications(isReceiveNotification);
            }
        }

        // save to DB
        saveMyStreamsToDB();

        //refresh notification registrations
        updateFirabeseNotifications();

        fireDataChangeListener(who);
    }

    /**
     * Home always comes first. For home H and A(notify 1, "false"), B(notify 0, "false"), C(notify
     * 1, "true"), the result is [H, A].
     */
    public static synchronized String[] fetchMyStreamsToNotify() {
        ArrayList<String> nList = new ArrayList<String>();
        nList.add(homeUID);
        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {
            MSObject obj = entry.getValue();
            if(obj.getReceiveNotifications() == 1 && !obj.getDataOnly().equalsIgnoreCase("true")){
                nList.add(entry.getKey());
            } else {
                Log.e(TAG,"NOT adding to params: "+ obj.getTitle() + " : " + obj.getSymbol() );
            }
        }
        return nList.toArray(new String[]{});
    }

    /**
     * Not synchronized; reads the shared map directly.
     */
    public static boolean isMyStreamByUID(String uid) {
        return (myStreams.containsKey(uid));
    }

    /**
     * An empty UID adds nothing. DataOnly falls back to "false" when null or empty, and a null
     * ticker becomes "".
     */
    public synchronized void addStreamToMyList(BaseCard obj,int isNotify) {

        if (!obj.getUid().equalsIgnoreCase("")) {
            //dataOnly
            String _dataOnly = "false";
            if(obj.getDataOnly() != null && !obj.getDataOnly().isEmpty()){
                _dataOnly = obj.getDataOnly();
            }
            //Ticker
            String _symbol = obj.getTicker() == null ? "" : obj.getTicker();

            MSObject _obj = new MSObject();
            _obj.setUID(obj.getUid());
            _obj.setURL(obj.getUrl());
            _obj.setReceiveNotifications(isNotify);//ideally pull this from parent card -> alertsOn
            _obj.setTitle(obj.getCardTitle());
            _obj.setDataOnly(_dataOnly);
            _obj.setSymbol(_symbol);
            // Records when the entry was added; setMyStreamsFromCursor later overwrites this with
            // load time.
            _obj.setTimestamp(System.currentTimeMillis());
            _obj.setHasEntitlementImage(obj.getHasEntitlementImage());
            _obj.setHasThumbImage(obj.getHasThumbImage());
            addMSObjectToMyList(_obj);//includes saving and fetching the cards
        }
    }

    //TODO:pull hasEntitlement and hasThumbImage from API
    public synchronized void addStreamToMyList(String UID, String url, String lTitle, String lDataOnly, String _symbol,int isNotify) {
        // Logs before the empty-UID check, so skipped calls are logged too.
        Log.d(TAG, "adding to my streams: " + lTitle + " : " + _symbol);
        // UID must be non-null, since equalsIgnoreCase is called on it; an empty UID adds nothing.
        if (!UID.equalsIgnoreCase("")) {
            //dataOnly
            String _dataOnly = "false";
            if(lDataOnly != null && !lDataOnly.isEmpty()){
                _dataOnly = lDataOnly;
            }
            //Ticker
            String _Symbol = _symbol == null ? "" : _symbol;

            MSObject obj = new MSObject();
            obj.setUID(UID);
            obj.setURL(url);
            obj.setReceiveNotifications(isNotify);//ideally pull this from parent card -> alertsOn
            obj.setTitle(lTitle);
            obj.setDataOnly(_dataOnly);
            obj.setSymbol(_Symbol);
            obj.setTimestamp(System.currentTimeMillis());
            // The thumb flag is fixed to true, while the entitlement flag stays at its default
            // false.
            obj.setHasThumbImage(1);
            addMSObjectToMyList(obj);//includes saving and fetching the cards
        }
    }

    /**
     * Removes the stream if saved, otherwise adds it as not data-only with notifications on (1).
     */
    public synchronized void toggleInMyList(BaseCard bc) {
        String uid = bc.getUid();
        if (isMyStreamByUID(uid)) {
            removeFromMyStreams(null, uid);
        } else {
            String uRL = bc.getUrl();
            String _symbol = bc.getTicker();
            addStreamToMyList(uid, uRL, bc.getCardTitle(), "false", _symbol, 1);
        }
    }

    /**
     * Points the static field at the caller's map itself, so later changes the caller makes to
     * that map show up in myStreams. It then saves and notifies with a null who.
     */
    public synchronized void setMyStreams(LinkedHashMap<String, MSObject> myStreams) {
        this.myStreams = myStreams;
        saveMyStreamsToDB();
        fireDataChangeListener(null);
    }

    /**
     * Starts at most MY_STREAM_REFRESH_MAX fetches. Entries without a URL do not count toward the
     * limit.
     */
    private synchronized void preloadMyStreams() {
        // With 8 streams where only the second has no URL, fetches start for entries 1, 3, 4, 5
        // and 6; cnt reaches 5 and the loop ends.
        int cnt = 0;
        Iterator itrMyStreams = myStreams.keySet().iterator();

        while (itrMyStreams.hasNext() && cnt < MY_STREAM_REFRESH_MAX) {
            MSObject obj = myStreams.get(itrMyStreams.next());
            // Null values are skipped and do not count toward the limit.
            if (obj != null) {
                String _url = obj.getURL();
                if (_url != null && !_url.equalsIgnoreCase("")) {
                    CNNMoneyStreamImmediateService.fetchStreamAndCards(activity, _url);
                    cnt++;
                }
            }
        }
    }

    /**
     * The map is cleared only when the cursor has rows, so a null or empty cursor leaves the
     * current streams as they are. The cursor is closed in both cases, and normalization runs in
     * every case.
     */
    private synchronized void setMyStreamsFromCursor(Cursor c) {//cursor

        if (c != null) {

            if (c.getCount() > 0) {
                myStreams.clear();
                Log.d(TAG, " ---------------------");
                while (c.moveToNext()) {
                    String UID = c.getString(c.getColumnIndex(MyStreamTable.getColumnUid()));
                    String URL = c.getString(c.getColumnIndex(MyStreamTable.getColumnUrl()));
                    String Created = c.getString(c.getColumnIndex(MyStreamTable.getColumnCreated()));
                    String Modified = c.getString(c.getColumnIndex(MyStreamTable.getColumnModified()));
                    String Title = c.getString(c.getColumnIndex(MyStreamTable.getColumnTitle()));
                    String DataOnly = c.getString(c.getColumnIndex(MyStreamTable.getColumnDataOnly()));
                    int ReceiveNotifications = c.getInt(c.getColumnIndex(MyStreamTable.getColumnReceiveNotifications()));
                    int HasThumbImage = c.getInt(c.getColumnIndex(MyStreamTable.getColumnHasThumb()));
                    int HasEntitlementImage = c.getInt(c.getColumnIndex(MyStreamTable.getColumnHasEntitlement()));
                    String Symbol = c.getString(c.getColumnIndex(MyStreamTable.getColumnSymbol()));

                    MSObject obj = new MSObject();
                    obj.setUID(UID);
                    obj.setURL(URL);
                    obj.setReceiveNotifications(ReceiveNotifications);
                    obj.setModified(Modified);
                    obj.setCreated(Created);
                    obj.setTitle(Title);
                    obj.setDataOnly(DataOnly);
                    obj.setSymbol(Symbol);
                    obj.setHasThumbImage(HasThumbImage);
                    obj.setHasEntitlementImage(HasEntitlementImage);
                    // Timestamp is load time; the stored created and modified strings are kept
                    // separately.
                    obj.setTimestamp(System.currentTimeMillis());

                    myStreams.put(UID, obj);
                }
            }
        }

        if (c != null) {
            c.close();//we're done with you
        }
        // Hands the service this helper and a copy of the map.
        normalizeMyStreamsForFullTree();
    }

    private synchronized void normalizeMyStreamsForFullTree() {
        CNNMoneyStreamImmediateService.normalizeMyStreams(activity.getBaseContext(),this,this.fetchMyStreams());
    }


    /**
     * Saves a copy, so later changes to myStreams do not alter what was handed to the service.
     */
    public synchronized void saveMyStreamsToDB() {
        CNNMoneyStreamImmediateService.saveMyStreamToDB(activity,fetchMyStreams());
    }

    /**
     * Only entries with a symbol that is non-null, non-empty and not the text "null" (ignoring
     * case) become market_index cards. Map order is kept and both image flags are set to 0.
     */
    public synchronized BaseCard[] fetchMyListAsCardsForMarkets() {
        List<GenericCard> cardsList = new ArrayList<>();

        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {
            MSObject _obj = entry.getValue();
            //Only add Markets Objects in here i.e. objects with symbols
            if (_obj.getSymbol() != null && !_obj.getSymbol().equalsIgnoreCase("") && !_obj.getSymbol().equalsIgnoreCase("null")) {
                GenericCard _card = new GenericCard(_obj.getUID(), CNNMoneyStreamConfiguration.CARD_TYPE.market_index.name(), "", _obj.getTitle());
                _card.setContentUid(_obj.getUID());
                _card.setUrl(_obj.getURL());
                _card.setDataOnly(_obj.getDataOnly());
                _card.setHasThumbImage(0);//mimic all markets/indices cards
                _card.setHasEntitlementImage(0);
                _card.setTicker(_obj.getSymbol());
                _card.setNotifications(_obj.getReceiveNotifications());
                cardsList.add(_card);
            }
        }

        return cardsList.toArray(new GenericCard[0]);
    }

    /**
     * Every entry becomes a my_stream_ribbon card, up to MAX_STREAMS_IN_RIBBON, with positions 1,
     * 2, 3 and so on in map order.
     */
    public synchronized BaseCard[] fetchMyListAsCardsForMyRibbon() {
        List<GenericCard> cardsList = new ArrayList<>();
        int tickingPosition = 0;
        for (Map.Entry<String, MSObject> entry : myStreams.entrySet()) {
            MSObject _obj = entry.getValue();
            GenericCard _card = new GenericCard(_obj.getUID(), CNNMoneyStreamConfiguration.CARD_TYPE.my_stream_ribbon.name(), "", _obj.getTitle());
            _card.setContentUid(_obj.getUID());
            _card.setUrl(_obj.getURL());
            _card.setDataOnly(_obj.getDataOnly());
            _card.setHasThumbImage(1);//My Streams ALWAYS have images
            _card.setHasEntitlementImage(0);//My Streams NEVER have entitlement
            _card.setTicker(_obj.getSymbol());
            _card.setNotifications(_obj.getReceiveNotifications());
            _card.setPosition(tickingPosition + 1);// it starts from 0 but it really starts after Home pseudo-card;
            cardsList.add(_card);
            tickingPosition++;
            // The check follows the increment, so exactly 20 cards are made when 20 or more
            // streams are saved.
            if (tickingPosition == MAX_STREAMS_IN_RIBBON)
                break;
        }

        return cardsList.toArray(new GenericCard[0]);
    }

    /**
     * One saved stream. The image flags are stored as booleans; the int setters turn any value
     * above 0 into true, so a stored 1 reads true and 0 or a negative reads false.
     */
    public static class MSObject {
        String UID;
        String DataOnly;
        String Symbol;
        String URL;
        String Title;
        int receiveNotifications;
        String created;
        String modified;
        long timestamp;
        boolean hasThumbImage = false;
        boolean hasEntitlementImage = false;

        int left;
        int right;
        String body;
        String type;

        public String getSymbol() {
            return Symbol;
        }

        public void setSymbol(String symbol) {
            Symbol = symbol;
        }

        public String getDataOnly() {
            return DataOnly;
        }

        public void setDataOnly(String dataOnly) {
            DataOnly = dataOnly;
        }

        public String getTitle() {
            return Title;
        }

        public void setTitle(String title) {
            Title = title;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public String getModified() {
            return modified;
        }

        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getUID() {
            return UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public int getReceiveNotifications() {
            return receiveNotifications;
        }

        public void setReceiveNotifications(int receiveNotifications) {
            this.receiveNotifications = receiveNotifications;
        }

        public boolean getHasThumbImage() {
            return hasThumbImage;
        }

        /**
         * Used with the int columns from the database cursor.
         */
        public void setHasThumbImage(int hasThumbImage) {
            this.hasThumbImage = hasThumbImage > 0;
        }

        public void setHasThumbImage(boolean hasThumbImage) {
            this.hasThumbImage = hasThumbImage;
        }

        public boolean getHasEntitlementImage() {
            return hasEntitlementImage;
        }

        public void setHasEntitlementImage(int hasEntitlementImage) {
            this.hasEntitlementImage = hasEntitlementImage > 0;
        }

        public void setHasEntitlementImage(boolean hasEntitlementImage) {
            this.hasEntitlementImage = hasEntitlementImage;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }
    }
}
