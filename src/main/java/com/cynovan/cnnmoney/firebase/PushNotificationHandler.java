/*
 * Turns an incoming push payload into a posted system notification. onReceive parses the Bundle
 * into a NotificationData, parses its id, and prepares two PendingIntents: a share chooser action
 * and a content intent that opens WebKitActivity. It then starts a sendNotification task. That
 * task builds the notification off the main thread and posts it through the lazily fetched
 * NotificationManager on the main thread. The handler fields cntx, nData, NOTIFICATION_ID,
 * contentIntent and shareIntent are shared state: onReceive writes them and the task reads them
 * later, so each new onReceive overwrites what a still-pending task will use.
 */
package com.cynovan.cnnmoney.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.widget.ShareActionProvider;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.data.service.CNNMoneyStreamImmediateService;
import com.cynovan.cnnmoney.ui.activities.WebKitActivity;
import com.microsoft.windowsazure.notifications.NotificationsHandler;

public class PushNotificationHandler extends NotificationsHandler {

    /**
     * The same id is passed to the builder and to the channel created in buildNotificationChannel,
     * so both must keep matching.
     */
    public static final String CHANNEL_ONE_ID = "com.cynovan.cnnmoney.CNNMoneyStreamApplication.ONE";
    public static final String CHANNEL_ONE_NAME = "Notifications";
    /**
     * Fetched lazily from cntx, so it can only be used after onReceive has set cntx.
     */
    private NotificationManager notifManager;
    private static final String TAG = PushNotificationHandler.class.getSimpleName();

    private Context cntx;
    private PendingIntent contentIntent;
    private NotificationData nData;
    /**
     * Parsed from the payload's "id". It is the request code of the content PendingIntent and the
     * id passed to notify, so a payload reusing an id replaces the earlier notification.
     */
    private int NOTIFICATION_ID = 0;
    private PendingIntent shareIntent;
    private ShareActionProvider mShareActionProvider;

    private NotificationManager getNotificationManager() {
        if(notifManager==null){
            notifManager = (NotificationManager)
                    cntx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

    public void notify(int notId, Notification notification) {
        NotificationManager notifManager = getNotificationManager();
        notifManager.notify(notId, notification);
    }

    /**
     * Maps the payload's "type" string to a style name; untyped matches the empty string sent when
     * "type" is missing.
     */
    public enum NOTIFICATION_TYPE {
        normal("normal"),
        big_text("big_text"),
        big_picture("big_picture"),
        inbox("inbox"),
        custom_view("custom_view"),
        untyped("");

        private final String type;

        private NOTIFICATION_TYPE(String name) {type = name;
        }

        /**
         * Linear scan over the constants comparing their strings, for example "inbox" gives inbox
         * and "" gives untyped. Any unknown name, or null, gives null.
         */
        public static NOTIFICATION_TYPE getType(String name) {
            for(NOTIFICATION_TYPE type : NOTIFICATION_TYPE.values())
                if(type.type.equals(name))
                    return type;

            return null;
        }
    }

    /**
     * Non-static inner class, so it can only be created through a handler instance; it reads every
     * field from the push Bundle once, in the constructor.
     */
    public class NotificationData {

        private static final String DEFAULT_NOTIFICATION_ID = "0";

        private String contentUrl;
        private String subtitle;
        private String title;
        private String messageId;
        private NOTIFICATION_TYPE type;
        private String image;
        private String message;
        private String[] multilines;
        private String idNotification;
        private String share;
        private String twitterId;

        public NotificationData(Bundle data) {

            // A missing "id" becomes "-1", so NOTIFICATION_ID becomes -1. A non-numeric id makes
            // the parseInt in onReceive throw before any intent or task is created.
            setIdNotification(data.getString("id", "-1"));
            String title = data.getString("title");
            // A missing or empty title falls back to the fixed app title, so the notification
            // always has a heading.
            if (title != null && !title.isEmpty()) {
                setTitle(title);
            } else {
                setTitle("CNN MoneyStream");
            }
            // The remaining keys default to "", so a missing key yields an empty string rather
            // than null.
            setSubtitle(data.getString("subtitle",""));
            setMessage(data.getString("message",""));
            setContentUrl(data.getString("url",""));
            setShare(data.getString("share_url",""));
            setImage(data.getString("image",""));
            // Stored as the enum via getType, so an unrecognised type string leaves the field
            // null.
            setType(data.getString("type",""));
            setTwitterId(data.getString("twitter_id", ""));
        }

        public String getTwitterId() {
            return twitterId;
        }

        public void setTwitterId(String twitterId) {
            this.twitterId = twitterId;
        }

        public String getContentUrl() {
            return contentUrl;
        }
        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }
        public String getSubtitle() {return subtitle;}
        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
        public String getTitle() {return title;}
        public void setTitle(String title) {
            this.title = title;
        }
        public String getMessageId() {return messageId;}
        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }
        public NOTIFICATION_TYPE getType() {return type;}
        public void setType(String type) {this.type = NOTIFICATION_TYPE.getType(type);}
        public String getImage() {return image;}
        public void setImage(String image) {this.image = image;}
        public String getShare() {return share;}
        public void setShare(String share) {this.share = share;}
        public String getMessage() {return message;}
        public void setMessage(String message) {this.message = message;}
        public String[] getMultilines() {return multilines;}
        public void setMultilines(String[] multilines) {this.multilines = multilines;}
        /**
         * Returns "0" when the id is null or empty, so the parseInt in onReceive gets a number in
         * those cases.
         */
        public String getIdNotification() {

            if (idNotification == null || idNotification.length() == 0) {
                return DEFAULT_NOTIFICATION_ID;
            }
            return idNotification;
        }
        public void setIdNotification(String idNotification) {this.idNotification = idNotification;}
    }

    /**
     * Builds the notification in doInBackground, where buildNotification may fetch a bitmap, then
     * posts it in onPostExecute on the main thread.
     */
    private class sendNotification extends AsyncTask<PushNotificationHandler.NotificationData, Void, Notification>{

        private PushNotificationHandler mNotificationHandler;

        public sendNotification(PushNotificationHandler mHandler) {
            this.mNotificationHandler = mHandler;
        }

        @Override
        protected Notification doInBackground(PushNotificationHandler.NotificationData... params) {
            // Builds from the handler's nData field, not from params, so it uses whatever payload
            // onReceive stored last.
            Notification mBuilder = buildNotification();
            // Add defaults for light, vibrate, ringtone
            mBuilder.defaults |= Notification.DEFAULT_LIGHTS;
            mBuilder.defaults |= Notification.DEFAULT_VIBRATE;
            mBuilder.defaults |= Notification.DEFAULT_SOUND;
            // Alert only once
            mBuilder.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            return mBuilder;
        }

        @Override
        protected void onPostExecute(Notification mBuilder) {
            super.onPostExecute(mBuilder);
            try {
                // Reads NOTIFICATION_ID at post time. Any exception from posting is printed and
                // dropped, so a failure only loses this one notification.
                mNotificationHandler.notify(NOTIFICATION_ID, mBuilder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceive(Context context, Bundle bundle) {

        // Set first because getNotificationManager, the intent builders and buildNotification all
        // use cntx.
        cntx = context;
        nData = new NotificationData(bundle);
        NOTIFICATION_ID = Integer.parseInt(nData.getIdNotification());
        // Both PendingIntents are created here, before the task starts, because buildNotification
        // reads them from the fields.
        shareIntent = getPendingShareIntent(context, nData);
        // FLAG_CANCEL_CURRENT with the notification id as request code cancels any earlier content
        // intent with the same id, so a tap always carries the latest payload's extras.
        contentIntent = PendingIntent.getActivity(context,
                NOTIFICATION_ID, createIntent(context, nData), PendingIntent.FLAG_CANCEL_CURRENT);
        final sendNotification sendNotificationTask =  new sendNotification(this);
        sendNotificationTask.execute(nData);
    }

    /**
     * Only on API 26 and above, where a notification without a channel is not shown; on older
     * versions this does nothing. It is called on every build.
     */
    public void buildNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    CHANNEL_ONE_ID, CHANNEL_ONE_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(CHANNEL_ONE_NAME);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.enableVibration(true);
            // Alternating wait and vibrate durations in milliseconds, starting with a 100 ms
            // delay.
            mChannel.setVibrationPattern(
                    new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

            getNotificationManager().createNotificationChannel(mChannel);
        }
    }

    private Notification buildNotification() {

        // Defaults to BigTextStyle, so long messages expand, with the launcher icon as the large
        // icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx, CHANNEL_ONE_ID)
                .setContentTitle(nData.getTitle())
                .setContentText(nData.getMessage())
                .setAutoCancel(true)
                .setSound(getSound())
                .setSmallIcon(R.drawable.ic_cnn_badge)
                .setLargeIcon(BitmapFactory.decodeResource(cntx.getResources(), R.drawable.ic_launcher))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(nData.getMessage()).setBigContentTitle(nData.getTitle()))
                .setContentIntent(contentIntent);

        // Ensures the channel exists before the notification is built and posted.
        buildNotificationChannel();

        // With a non-empty image whose bitmap loads, BigPictureStyle replaces the big-text style
        // and the bitmap replaces the large icon. If the bitmap comes back null, the big-text
        // layout is kept.
        if (nData.getImage() != null && !nData.getImage().equalsIgnoreCase("")) {
            Bitmap res = CNNMoneyStreamImmediateService.getBitmap(cntx, nData.getImage());
            if (res != null) {
                NotificationCompat.BigPictureStyle notiStylePic = new NotificationCompat.BigPictureStyle().bigPicture(res);
                notiStylePic.setBigContentTitle(nData.getTitle());
                notiStylePic.setSummaryText(nData.getMessage());
                builder.setStyle(notiStylePic);
                builder.setLargeIcon(res);
            }
        }
        builder.setChannelId(CHANNEL_ONE_ID);
        // Adds the "share" button, which fires the chooser-less ACTION_SEND intent built in
        // getPendingShareIntent.
        builder.addAction(R.drawable.ic_share_black_18dp, "share", shareIntent);
        return builder.build();
    }

    /**
     * The request code is the current time truncated to int, so successive share PendingIntents
     * differ and FLAG_CANCEL_CURRENT does not cancel one that belongs to an earlier notification.
     */
    private PendingIntent getPendingShareIntent(Context cntx, NotificationData data) {

        Intent i = createShareIntent(data);
        PendingIntent pIntent =
                PendingIntent.getActivity(cntx, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_CANCEL_CURRENT);
        //Set up share action provider.
        if (mShareActionProvider == null) {
            mShareActionProvider = new android.support.v7.widget.ShareActionProvider(cntx);
        }
        // Set the share intent.
        mShareActionProvider.setShareIntent(i);
        return pIntent;
    }

    private Uri getSound() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }

    /**
     * Uses a fixed title extra. The message is sent both as "message" and as "title_tag", and
     * "uid" carries the id string as returned by getIdNotification.
     */
    private Intent createIntent(Context cntx, NotificationData data) {

        Intent mainIntent = new Intent(cntx, WebKitActivity.class);
        mainIntent.putExtra("message", data.getMessage());
        mainIntent.putExtra("title", "CNN MoneyStream");
        mainIntent.putExtra("url", data.getContentUrl());
        mainIntent.putExtra("shareUrl", data.getShare());
        mainIntent.putExtra("title_tag", data.getMessage());
        mainIntent.putExtra("subsection", "push notification");
        mainIntent.putExtra("isNotification", true);
        mainIntent.putExtra("uid", data.getIdNotification());

        return mainIntent;
    }

    /**
     * The text is the title, a space, then the share URL. With title "Markets up" and no
     * share_url, it is "Markets up " followed by nothing.
     */
    private Intent createShareIntent(NotificationData data) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, data.getTitle());
        sharingIntent.putExtra(Intent.EXTRA_TEXT, data.getTitle() + " " + data.getShare());
        return sharingIntent;
    }
}
