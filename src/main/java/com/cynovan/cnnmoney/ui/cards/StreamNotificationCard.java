/*
 * Renders one stream row with a title, body, timestamp, thumbnail and an optional entitlement
 * badge. The constructor inflates the layout and finds the views. It also fixes `isManage` for the
 * holder's lifetime, based on whether the hosting context is a `ManageActivity`. Each
 * `onBindViewHolder` call refills the row from a card. In manage mode, the bind also wires the
 * notification switch, so a user toggle writes 1 or 0 back to the card and to the activity's
 * streams helper under the card's uid. The sizes set in the constructor are passed to the image
 * fetches: 100 by 100 for the thumbnail and 115 by 35 for the badge.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.activities.ManageActivity;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;

public class StreamNotificationCard extends BaseViewHolder {
    private static final String TAG = StreamNotificationCard.class.getSimpleName();
    private TextView nameTxtView;
    private TextView bodyTxtView;
    private TextView timeStampTxtView;
    private ImageView thumbImage;
    private ImageView type;
    private ImageView entitlementImage;
    private RelativeLayout content_container;
    /**
     * Points at the card from the latest bind; the switch listener and the image fetches read it
     * during that bind.
     */
    private BaseCard _card;
    private Switch notificationSwitch;
    private int imageWidth;
    private int imageHeight;
    private int entlWidth;
    private int entlHeight;
    /**
     * Set once in the constructor and never changed afterwards. It decides whether the switch is
     * wired and whether the entitlement badge may appear.
     */
    boolean isManage = false;

    public StreamNotificationCard(ViewGroup parent) {
        super(ViewGroup.inflate(parent.getContext(), R.layout.card_stream_notification, null), parent.getContext());
        nameTxtView = (TextView) itemView.findViewById(R.id.name);
        bodyTxtView = (TextView) itemView.findViewById(R.id.body);
        content_container = (RelativeLayout) itemView.findViewById(R.id.add_streams_container);
        thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
        entitlementImage = (ImageView) itemView.findViewById(R.id.entitlement_image);
        notificationSwitch = (Switch) itemView.findViewById(R.id.notification_switch);
        timeStampTxtView = (TextView) itemView.findViewById(R.id.card_timestamp);

        // Only a `ManageActivity` host shows the switch; any other context hides it with GONE, so
        // it takes no space.
        if (getContext() instanceof  ManageActivity){
            notificationSwitch.setVisibility(View.VISIBLE);
            isManage = true;
        }else {
            notificationSwitch.setVisibility(View.GONE);
            isManage = false;
        }

        // Set Recyclerview margins programmatically
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearParams.setMargins(0, 0, 0, 0);
        itemView.setLayoutParams(linearParams);
        // These pixel sizes are handed to `fetchOrFillThumbImage` and
        // `fetchOrFillEntitlementImage` on each bind.
        imageWidth = 100;
        imageHeight = 100;
        entlWidth = 115;
        entlHeight = 35;
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        _card = card;

        final String _uid = _card.getUid();

        // With a title the body gets 2 lines, and without one it gets 3, so the body takes over
        // the line the title would use.
        if (!card.getCardTitle().isEmpty()){
            nameTxtView.setText(card.getCardTitle());
            nameTxtView.setVisibility(View.VISIBLE);
            bodyTxtView.setMaxLines(2);
        }else{
            nameTxtView.setText("");
            nameTxtView.setVisibility(View.GONE);
            bodyTxtView.setMaxLines(3);
        }

        bodyTxtView.setText(card.getBody());

        // Set default chicklets
        thumbImage.setImageResource(R.drawable.chiclet_placeholder_400x400);

        // Holders are recycled, so the badge is hidden at the start of every bind and shown again
        // only by the check further down.
        if(entitlementImage != null) entitlementImage.destroyDrawingCache();

        if(entitlementImage != null) entitlementImage.setVisibility(View.GONE);

        if (isManage){

            // Only a notifications value of exactly 1 checks the switch; 0 or any other value
            // leaves it off.
            if (card.getNotifications() == 1){

                notificationSwitch.setChecked(true);

            }else{

                notificationSwitch.setChecked(false);

            }

            // The `setChecked` call above runs while the previous bind's listener is still
            // attached. The `isPressed` test keeps that programmatic change, and this bind's own,
            // from writing to a card; only a real tap gets through.
            notificationSwitch.setOnCheckedChangeListener(
                    new Switch.OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged( CompoundButton buttonView, boolean isChecked) {
                            if(buttonView.isPressed()) {
                                int notificationState;
                                if(isChecked){
                                    notificationState = 1;
                                }else{
                                    notificationState = 0;
                                }
                                // The new state goes to the in-memory card first and is then
                                // persisted through the helper, keyed by the uid captured at bind
                                // time.
                                card.setNotifications(notificationState);
                                ((CNNMoneyBaseTrackingActivity)getContext()).getmMyStreamsHelper().updateMSObject (this,_uid,notificationState);
                            }
                        }
                    }
            );
        }
        // The label is the relative time between the published date and now, both in epoch
        // milliseconds. It is skipped when the date is null or empty.
        if (card.getPublishedDate()!= null && !
                card.getPublishedDate().equalsIgnoreCase("")){
            long lStartTime = CNNMoneyDateTimeUtils.getPublishedDateFromString(card.getPublishedDate()).getTime();
            long lEndTime   = CNNMoneyDateTimeUtils.getCurrentTime().getTime();
            timeStampTxtView.setText(CNNMoneyDateTimeUtils.getRelativeTime(lStartTime,lEndTime));
        }


        // The thumbnail is fetched only when the card says it has one. The `loadChickletImage`
        // call below still runs either way, with the rounded placeholder as its fallback.
        if(_card.getHasThumbImage()) mCard.fetchOrFillThumbImage(getContext(), _card.getUid(), imageWidth, imageHeight);

        loadChickletImage(getContext(), mCard.getThumbUrl(), thumbImage, R.drawable.placeholder_chicklet_rounded);

        // The badge is never shown in manage mode, even when the card has an entitlement image.
        if(!isManage && _card.getHasEntitlementImage()) {
            entitlementImage.setVisibility(View.VISIBLE);

            mCard.fetchOrFillEntitlementImage(getContext(), _card.getUid(), entlWidth, entlHeight);
         }

        if(entitlementImage != null) loadImage(getContext(), mCard.getEntitlementUrl(), entitlementImage);
    }
    public void setBackgroundColor (int backgroundColor){
        content_container.setBackgroundColor(backgroundColor);
    }
}
