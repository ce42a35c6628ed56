package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.json.streams.ImageJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable to populate local DB FULL tree with values directly from a URL
 * stored in the default shared preferences.
 */
public class FullTreeFromUrlRunnable implements Runnable {

    /**
     * Log tag taken from the class name so it follows renames.
     */
    private static final String TAG = FullTreeFromUrlRunnable.class.getSimpleName();

    //Context to talk to the DB
    private Context mContext;
    //DB commands
    private ArrayList<ContentProviderOperation> dbCommandList;

    //left and right counter
    private int left = 0;
    /**
     * Running position counter shared by every level of the recursion; each node reads the value
     * its earlier siblings and their subtrees left behind.
     */
    private int right = 0;
    /**
     * Only set here; run() reads the URL from preferences instead.
     */
    private String url = "";

    public FullTreeFromUrlRunnable(Context cntx){
        //setup the context object
        mContext = cntx;
    }

    /**
     * Does nothing but log when the "add_streams_tree" preference is null or empty. When the fetch
     * returns null the local tree is left untouched. Otherwise the whole tree table is replaced in
     * one batch.
     */
    @Override
    public void run() {
        //use this value to determine if the add_stream_url is set or not
        String _url = PreferenceManager.getDefaultSharedPreferences(mContext).getString("add_streams_tree", null);

        // equalsIgnoreCase("") is only true for the empty string, so this is a plain emptiness
        // check.
        if(_url != null && !_url.equalsIgnoreCase("")){
            //fetch the tree JSON from the URL
            JSONObject tree = CNNMoneyHttpUtils.fetchJSON(_url);
            //process tree structure to put it locally in the content provider
            if(tree != null){
                //reset the command list
                dbCommandList = new ArrayList<>();
                //clear the previous tree rows
                dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE).build());
                //process tree
                processTree(tree, 0);
                //cache tree to DB
                cacheToDb();
            }
        }
        else{
            // Reached only for a missing or empty preference, not for a failed fetch.
            Log.e(TAG, " ADD-STREAMS_URL is malformed");
        }

    }

    /**
     * Process a stream tree objects and save them back into the Database for local querying
     * will have to be called recursively in order to process the tree structure
     * @param tree
     */
    private void processTree(JSONObject tree, int lft) {

        // A JSONException drops only this node's row and the rows of children not yet visited.
        // Sibling subtrees still go in, and any image commands already queued for this node stay
        // in the batch.
        try {
            //required fields
            String _id = tree.getString("id");
            //default values for optional fields
            String _url = "";
            // Optional keys default to the empty string, so every row gets a non-null value in
            // each column.
            String _type = "";
            String _name = "";
            String ticker_symbol = "";
            int hasImages = 0;
            int hasEntitlementImage = 0;

            if(tree.has("type")) {
                _type = tree.getString("type");
            }

            if(tree.has("name")) {
                _name = tree.getString("name");
            }

            if(tree.has("url")) {
                _url = tree.getString("url");
            }

            if(tree.has("ticker_symbol")){
                ticker_symbol = tree.getString("ticker_symbol");
            }

            //check if the tree object contains an entitlement image array obj
            if(tree.has("entitlement_image")){
                // An empty entitlement array leaves the flag at 0 and queues no image commands.
                JSONArray _data = tree.getJSONArray("entitlement_image");
                //check that the array is NOT empty
                if (_data != null && _data.length() > 0) {
                    ImageJSON _im = new ImageJSON(_data, _id, CNNMoneyStreamConfiguration.CARD_TYPE.stream_entitlement_image.name());
                    if (_im.isValid()) {
                        hasEntitlementImage = 1;
                        //add ENTITLEMENT IMAGE commands to the command list
                        addImageCommandToList(_im);
                    } else {
                        // The flag is 0 here whenever the images are not valid.
                        hasEntitlementImage = 0;
                    }
                }
            }

            //check if the tree object contains an image array obj
            if (tree.has("image")) {
                JSONArray _data = tree.getJSONArray("image");
                // An empty image array sets hasImages to 0. A non-empty but invalid set also
                // leaves it at 0, since it was never raised.
                if (_data != null) {
                    if (_data.length() > 0) {
                        ImageJSON _im = new ImageJSON(_data, _id, CNNMoneyStreamConfiguration.CARD_TYPE.stream_thumb.name());
                        if (_im.isValid()) {
                            hasImages = 1;
                            //add image commands to the command list
                            addImageCommandToList(_im);
                        }
                    } else {
                        hasImages = 0;
                    }
                }
            }

            //process the children of the tree object
            if(tree.has("children")){
                JSONArray _ch =  tree.getJSONArray("children");
                if(_ch != null && _ch.length() > 0){
                    // Children are visited in array order. Each child's insert is queued before
                    // its parent's, so the batch holds the tree in post-order.
                    for(int i = 0 ; i < _ch.length(); i++){
                        JSONObject _js = _ch.getJSONObject(i);
                        if(_js != null){
                            //increment right while in the loop;
                            right ++;
                            //process child
                            processTree(_js, right + 1);
                        }
                    }
                }
            }

            //increment right count and assign to right
            right = right + 1;
            //here we use the left value from parent minus 1
            left = lft -1;
            //emit command to execute a SQLite insert with resolver
            addToCommandList(_id, _url, _type, _name, hasImages, hasEntitlementImage, ticker_symbol, left, right);

        } catch (JSONException e) {
            // The exception is printed and swallowed, so run() still applies whatever was queued.
            e.printStackTrace();
        }
    }

    /**
     * Adds a full insert of a tree object back into the command list for db inserts
     * @param id
     * @param url
     * @param type
     * @param name
     * @param hasImages
     * @param hasEntitlement
     * @param ticker
     * @param left
     * @param right
     */
    private void addToCommandList(String id, String url, String type, String name, int hasImages, int hasEntitlement, String ticker, int left, int right){

        //put the values into the DB
        ContentValues v = new ContentValues();
        // Column names come from FullStreamTreeTable getters so the keys match the table
        // definition.
        v.put(FullStreamTreeTable.getColumnUid(), id);
        v.put(FullStreamTreeTable.getColumnUrl(), url);
        v.put(FullStreamTreeTable.getColumnName(), name);
        v.put(FullStreamTreeTable.getColumnType(), type);
        v.put(FullStreamTreeTable.getColumnLeft(), left);
        v.put(FullStreamTreeTable.getColumnRight(), right);
        v.put(FullStreamTreeTable.getColumnHasThumb(), hasImages);
        v.put(FullStreamTreeTable.getColumnHasEntitlementImage(), hasEntitlement);
        v.put(FullStreamTreeTable.getColumnTicker(), ticker);

        //emit command to execute a SQLite insert with resolver
        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE).withValues(v).build());

    }

    /**
     * Adds an ImageJSON object to the insert commands list in preparation to save it back to the local DB
     * first it makes sure that only one set of images are saved for the UID and image type.
     * it is parsed from the incoming streams data and saved locally for caching/history
     * @param data
     */
    private void addImageCommandToList(ImageJSON data){
        // The delete is queued ahead of the inserts, so the batch replaces the stored set for this
        // parent uid and image type instead of adding duplicates.
        if(data != null){
            String pUid = data.get_uid();
            String _type = data.getImageType();
            //create DELETE commands with URI and value of _uid object
            if(data.getImageObjects().length > 0) {

                //first swipe the matching set of rows out
                String where = ImageStoreTable.getColumnParentUid() + "=? AND " + ImageStoreTable.getColumnImageType() + "=? ";
                // The selection arguments follow the order of the two "?" placeholders: parent
                // uid, then type.
                String[] args = {pUid, _type};

                //delete image obj that matches where clause
                dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE)
                        .withSelection(where, args)
                        .build());

                //re-insert all image rows back into DB
                for (int i = 0; i < data.getImageObjects().length; i++) {

                    ImageJSON.ImageObj _obj = data.getImageObjects()[i];
                    // Null entries are skipped, but the delete above has already been queued for
                    // the whole set.
                    if (_obj != null) {

                        //create INSERT command
                        ContentValues v = new ContentValues();
                        v.put(ImageStoreTable.getColumnParentUid(), pUid);
                        v.put(ImageStoreTable.getColumnImageWidth(), _obj.getWidth());
                        v.put(ImageStoreTable.getColumnImageHeight(), _obj.getHeight());
                        v.put(ImageStoreTable.getColumnUrl(), _obj.getUrl());
                        v.put(ImageStoreTable.getColumnImageType(), _type);

                        //emit command to execute a SQLite insert with resolver
                        dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withValues(v).build());

                    }
                }
            }
        }
    }

    /**
     * Applies the collected commands to the content provider in one batch
     * and notifies observers of the tree and image store tables.
     */
    private void cacheToDb(){

        try {
            // The first argument must equal the provider's authority or the resolver rejects the
            // batch. The batch starts with the delete of the whole tree, so a failure part way can
            // leave fewer tree rows than before, depending on whether the provider makes the batch
            // atomic.
            ContentProviderResult[] results = mContext.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
            Log.i(TAG, "updated DB with FULL tree values : " + results.length);

            //notify observers about changes
            mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE, null, true);
            // Observers are notified only when applyBatch returns without throwing; the notify
            // flag is passed as true.
            mContext.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE, null, true);

        } catch (RemoteException e) {
            // Each failure is printed and dropped. No notification goes out, and run() returns
            // normally.
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        } catch (SQLiteDatabaseCorruptException e){
            e.printStackTrace();
        } catch (IllegalArgumentException e){
            e.printStackTrace();
        }

    }

}
