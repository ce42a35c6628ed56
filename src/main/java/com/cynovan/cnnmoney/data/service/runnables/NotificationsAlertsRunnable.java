/*
 * Builds an alerts request from a URL kept in the default shared preferences plus the sorted uids
 * of the streams chosen for notification. It fetches the JSON response and replaces the cached
 * notification list with it. run does the fetch and parse, and saveToDB turns the parsed list into
 * one content-provider batch. That batch first deletes all notifications, then inserts one row for
 * each valid notification, and for those with a thumbnail it deletes their old image rows before
 * inserting the new ones. Listeners on the notification list URI are notified only after the batch
 * succeeds.
 */
package com.cynovan.cnnmoney.data.service.runnables;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider;
import com.cynovan.cnnmoney.data.db.tables.ImageStoreTable;
import com.cynovan.cnnmoney.data.db.tables.NotificationListTable;
import com.cynovan.cnnmoney.data.json.streams.ImageJSON;
import com.cynovan.cnnmoney.data.json.streams.NotificationJSON;
import com.cynovan.cnnmoney.data.json.streams.NotificationListJSON;
import com.cynovan.cnnmoney.utils.CNNMoneyHttpUtils;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Runnable used for fetching and saving the notifications
 */
public class NotificationsAlertsRunnable implements Runnable {

    private static final String TAG = NotificationsAlertsRunnable.class.getSimpleName();
    /**
     * Context that supplies the shared preferences and the content resolver.
     */
    private Context cntx;
    private String url;

    public NotificationsAlertsRunnable(Context context) {
        cntx = context;
        url = url;
    }

    @Override
    public void run() {
        //extract url from shared pref
        String url = PreferenceManager.getDefaultSharedPreferences(cntx).getString("alerts", "");
        // With no stored alerts URL the default empty string comes back, no request is made and
        // only an error is logged.
        if (!url.equalsIgnoreCase("")) {
            //set the streams
            StringBuilder builder = new StringBuilder(url);
            // Uids of the my-streams entries marked for notification; this may be null or empty.
            String[] lstStreams = MyStreamsHelper.fetchMyStreamsToNotify();


            // The streams parameter is always appended, so with no uids the request ends in
            // "?streams=".
            builder.append("?streams=");
            if (null != lstStreams && lstStreams.length > 0) {
                List<String> lstUids = Arrays.asList(lstStreams);
                // Sorting gives the same query string for the same set of streams, whatever order
                // they were stored in.
                Collections.sort(lstUids);


                // Each uid is followed by a comma. For example, [b, a] sorts to a, b and builds
                // "?streams=a,b," before the trailing comma is removed below.
                for (int i = 0; i < lstUids.size(); i++)
                    builder.append(lstUids.get(i)).append(",");

                //remove the trailing ,
                builder.deleteCharAt(builder.lastIndexOf(","));
            }

            // A null result leaves the stored notifications untouched.
            JSONObject js = CNNMoneyHttpUtils.fetchJSON(builder.toString());
            if (null != js) {
                saveToDB(new NotificationListJSON(js));
            }

        } else {
            Log.e(TAG, "notifications error occurred");
        }

    }

    private void saveToDB(NotificationListJSON data) {
        // Null or invalid data writes nothing, so the old list survives.
        if (null != data && data.isValid()) {

            ArrayList<ContentProviderOperation> dbCommandList = new ArrayList<ContentProviderOperation>();

            // A delete with no selection clears every notification row. It goes first so that the
            // inserts after it in the same batch are not removed.
            dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_NOTIFICATION_LIST).build());

            for (int i = 0; i < data.getNotifications().length; i++) {
                final NotificationJSON js = data.getNotifications()[i];
                // Invalid entries are skipped while the table is still cleared, so they drop out
                // of the list.
                if (js.isValid()) {

                    ContentValues v = new ContentValues();
                    final String UID = js.getUid();

                    v.put(NotificationListTable.getColumnTimeStamp(), System.currentTimeMillis());
                    v.put(NotificationListTable.getColumnUid(), js.getUid());
                    v.put(NotificationListTable.getColumnTitle(), js.getTitle());
                    v.put(NotificationListTable.getColumnBody(), js.getBody());
                    v.put(NotificationListTable.getColumnStream(), js.getStream());
                    v.put(NotificationListTable.getColumnSent(), js.getSent());
                    v.put(NotificationListTable.getColumnUrl(), js.getUrl());
                    v.put(NotificationListTable.getColumnShare(), js.getShare());

                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_NOTIFICATION_LIST)
                            .withValues(v)
                            .build()
                    );


                    // Images are tied to the notification through the parent-uid column. Old ones
                    // are removed before the new set is inserted, so repeated fetches do not pile
                    // up copies.
                    if (js.getHasThumb() > 0) {
                        //clear images if present
                        String where = ImageStoreTable.getColumnParentUid() + "=? ";
                        String[] args = new String[]{UID};
                        dbCommandList.add(ContentProviderOperation.newDelete(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE).withSelection(where, args).build());

                        if (null != js.getThumbImage() && js.getThumbImage().getImageObjects().length > 0) {
                            //insert new set of images
                            String imageType = js.getThumbImage().getImageType();
                            // All images in the set share the one image type read above, and null
                            // image entries are skipped.
                            for (int j = 0; j < js.getThumbImage().getImageObjects().length; j++) {
                                ImageJSON.ImageObj imageObj = js.getThumbImage().getImageObjects()[j];
                                if (null != imageObj) {
                                    ContentValues vi = new ContentValues();
                                    vi.put(ImageStoreTable.getColumnParentUid(), UID);
                                    vi.put(ImageStoreTable.getColumnImageWidth(), imageObj.getWidth());
                                    vi.put(ImageStoreTable.getColumnImageHeight(), imageObj.getHeight());
                                    vi.put(ImageStoreTable.getColumnUrl(), imageObj.getUrl());
                                    vi.put(ImageStoreTable.getColumnImageType(), imageType);

                                    dbCommandList.add(ContentProviderOperation.newInsert(CNNMoneyStreamContentProvider.CONTENT_URI_IMAGE_STORE)
                                            .withValues(vi)
                                            .build()
                                    );

                                }//if ends
                            }//for j ends

                        }//if ends
                    }//if ends

                }//if ends

            }//for i ends


            try {
                // The batch is sent to the provider by its authority string, which has to match
                // the provider's declared authority for the operations to be applied.
                cntx.getContentResolver().applyBatch("com.cynovan.cnnmoney.data.db.CNNMoneyStreamContentProvider", dbCommandList);
                /**
                 * inform the cursor change in notification_list table
                 */
                cntx.getContentResolver().notifyChange(CNNMoneyStreamContentProvider.CONTENT_URI_NOTIFICATION_LIST, null, true);

            } catch (RemoteException e) {
                // On failure the error is only printed and no change notice goes out.
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }

        }//if ends

    }
}
