package com.cynovan.cnnmoney.data.service.runnables;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.FullStreamTreeTable;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The runnable used to normalize the my streams list,
 * the normalization will involve fetching missing items path names etc from the full stream tree
 */
public class NormalizeMyStreamsRunnable implements Runnable {

    private Context mContext;
    /**
     * Input entries to check; the updated map keeps their insertion order because it is also a
     * LinkedHashMap.
     */
    private LinkedHashMap<String, MyStreamsHelper.MSObject> map;

    private LinkedHashMap<String, MyStreamsHelper.MSObject> updatedMap = new LinkedHashMap<String, MyStreamsHelper.MSObject>();
    private MyStreamsHelper helper;

    /**
     * the constructor for the Runnable
     *
     * @param context the context required for db access
     * @param hlpr    the helper used to save the normalized streams
     * @param objects the LinkedhashMap to verify for
     */
    public NormalizeMyStreamsRunnable(Context context, MyStreamsHelper hlpr, LinkedHashMap<String, MyStreamsHelper.MSObject> objects) {
        mContext = context;
        map = objects;
        helper = hlpr;
    }

    @Override
    public void run() {
        /**
         * iterate through the map and fill up the entries from the stream tree
         */
        for (Map.Entry<String, MyStreamsHelper.MSObject> entry : map.entrySet()) {

            //for the given uid in iterator
            //get the stream for the uid and set the path details as well
            String WHERE = FullStreamTreeTable.getColumnUid() + "=? ";
            String ARGS[] = new String[]{entry.getValue().getUID()};

            //take a backup of existing receiveNotifications field
            int receiveNotifications = entry.getValue().getReceiveNotifications();
            entry.getValue().getDataOnly();


            Cursor c = mContext.getContentResolver().query(CNNMoneyStreamContentProvider.CONTENT_URI_FULL_STREAM_TREE, FullStreamTreeTable.getProjection(), WHERE, ARGS, null);

            // With several matching rows, the same object is overwritten each time, so the last
            // row wins.
            if (null != c && c.getCount() > 0) {
                MyStreamsHelper.MSObject obj = new MyStreamsHelper.MSObject();
                while (c.moveToNext()) {
                    obj.setTimestamp(System.currentTimeMillis());
                    obj.setUID(c.getString(c.getColumnIndex(FullStreamTreeTable.getColumnUid())));
                    obj.setHasThumbImage(c.getInt(c.getColumnIndex(FullStreamTreeTable.getColumnHasThumb())));
                    obj.setHasEntitlementImage(c.getInt(c.getColumnIndex(FullStreamTreeTable.getColumnHasEntitlementImage())));
                    obj.setTitle(c.getString(c.getColumnIndex(FullStreamTreeTable.getColumnName())));
                    obj.setSymbol(c.getString(c.getColumnIndex(FullStreamTreeTable.getColumnTicker())));
                    obj.setURL(c.getString(c.getColumnIndex(FullStreamTreeTable.getColumnUrl())));
                    // Items found in the stream tree are marked as not data-only.
                    obj.setDataOnly("false");
                    obj.setReceiveNotifications(receiveNotifications);

                }//while ends

                // The rebuilt object is stored under the original key, even if the tree's uid
                // differs from that key.
                updatedMap.put(entry.getKey(), obj);

                c.close();

            } else {
                if (null != c) {
                    c.close();
                }
                //check whether the key is valid data
                if (!TextUtils.isEmpty(entry.getValue().getSymbol()) && !entry.getValue().getSymbol().equalsIgnoreCase("null")) {
                    entry.getValue().setDataOnly("true");
                    updatedMap.put(entry.getKey(), entry.getValue());
                }
            }


        }//for ends

        //save the myStreams
        if (!updatedMap.isEmpty() && updatedMap.size() > 0) {
            // When nothing survives, nothing is saved, so an empty result leaves the stored list
            // unchanged.
            helper.setMyStreams(updatedMap);
        }

    }
}
