/*
 * View holder for one stream row: a title, a thumbnail chiclet and an optional entitlement image,
 * plus a notifications switch when the host is ManageActivity. One constructor wraps
 * card_ad_stream in a new CardView. The other makes a caller-given layout the item view itself,
 * with wrap-content size and zero margins. Binding first resets the thumbnail and entitlement
 * image, then loads images for the new card. In manage mode, taps on the switch are written back
 * to the card and to the saved-streams helper.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.graphics.Typeface;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.activities.ManageActivity;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

/**
 * Base Card for use with Stream Preview and Manage Streams.
 */

public class AddStreamCard
        extends BaseViewHolder {

    private static final String TAG = AddStreamCard.class.getSimpleName();
    private CondensedRegularTextView nameTxtView;
    private RelativeLayout content_container;
    private int imageWidth;
    private int imageHeight;
    private int entlWidth;
    private int entlHeight;
    private ImageView thumbImage;
    private ImageView entitlementImage;
    private Switch notificationSwitch;
    /**
     * Set once in each constructor from the context type. It decides whether the switch is shown,
     * whether its listener is attached, and whether the entitlement image is loaded.
     */
    boolean isManage = false;


    public AddStreamCard(ViewGroup parent) {
        // The item view is a fresh CardView; the row layout is inflated without a parent and added
        // as its only child.
        super(new CardView(parent.getContext()), parent.getContext());
        View v = View.inflate(this.getContext(), R.layout.card_ad_stream, null);
        nameTxtView = (CondensedRegularTextView) v.findViewById(R.id.name);
        content_container = (RelativeLayout) v.findViewById(R.id.add_streams_container);
        nameTxtView.setTypeface(Typeface.DEFAULT);
        thumbImage = ((ImageView) v.findViewById(R.id.thumb_image));
        entitlementImage = ((ImageView) v.findViewById(R.id.entitlement_image));
        notificationSwitch = ((Switch) v.findViewById(R.id.notification_switch));
        if (this.getContext() instanceof ManageActivity) {
            notificationSwitch.setVisibility(View.VISIBLE);
            isManage = true;
        } else {
            notificationSwitch.setVisibility(View.GONE);
            isManage = false;
        }
        ((CardView) itemView).addView(v);
        // These sizes are passed to fetchOrFillThumbImage and fetchOrFillEntitlementImage when
        // binding.
        this.imageWidth = 100;
        this.imageHeight = 100;
        this.entlWidth = 115;
        this.entlHeight = 35;

    }

    public AddStreamCard(ViewGroup parent, @LayoutRes int viewId) {
        // The given layout becomes the item view. It must contain name, add_streams_container,
        // thumb_image and notification_switch, while entitlement_image may be absent, which is why
        // bind checks it for null.
        super(ViewGroup.inflate(parent.getContext(), viewId, null), parent.getContext());

        nameTxtView = (CondensedRegularTextView) itemView.findViewById(R.id.name);
        content_container = (RelativeLayout) itemView.findViewById(R.id.add_streams_container);
        nameTxtView.setTypeface(Typeface.DEFAULT);
        thumbImage = ((ImageView) itemView.findViewById(R.id.thumb_image));
        entitlementImage = ((ImageView) itemView.findViewById(R.id.entitlement_image));
        notificationSwitch = ((Switch) itemView.findViewById(R.id.notification_switch));
        if (this.getContext() instanceof ManageActivity) {
            notificationSwitch.setVisibility(View.VISIBLE);
            isManage = true;
        } else {
            notificationSwitch.setVisibility(View.GONE);
            isManage = false;
        }
        this.imageWidth = 100;
        this.imageHeight = 100;
        this.entlWidth = 115;
        this.entlHeight = 35;
        // This replaces any layout params from inflation with wrap-content in both directions and
        // no margins.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
                );
        linearParams.setMargins(0, 0, 0, 0);
        itemView.setLayoutParams(linearParams);
    }

    @Override
    public void onBindViewHolder(final BaseCard card) {

        super.onBindViewHolder(card);

        nameTxtView.setText(card.getCardTitle());
        // The thumbnail is reset to a placeholder before loading, so an image from an earlier
        // binding does not stay visible.
        thumbImage.setImageResource(R.drawable.chiclet_placeholder_400x400);
        if (entitlementImage != null) {
            entitlementImage.destroyDrawingCache();
            entitlementImage.setVisibility(View.GONE);
        }
        final String UID = card.getUid();
        if (isManage) {
            // Only the value 1 counts as notifications on; any other value shows the switch off.
            if (card.getNotifications() == 1) {
                notificationSwitch.setChecked(true);
            } else {
                notificationSwitch.setChecked(false);
            }

            // Each bind replaces the previous listener with one that captures the current card and
            // UID.
            notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean bChecked) {
                    // isPressed() filters out changes made in code, such as the setChecked calls
                    // above, so only a user's tap saves a change.
                    if (compoundButton.isPressed()) {
                        int isReceiveNotification = (bChecked) ? 1 : 0;
                        card.setNotifications(isReceiveNotification);
                        ((CNNMoneyBaseTrackingActivity) getContext()).getmMyStreamsHelper().updateMSObject(this, UID, isReceiveNotification);
                        KochavaManager.getInstance().alertSettingsChange(card.getCardTitle(), isReceiveNotification == 1);
                    }
                }
            });
        }
        // A data_only value of "true" (in any case) uses the markets placeholder with an empty
        // URL. Any other value, including null or empty, takes the thumbnail path.
        if (!TextUtils.isEmpty(card.getDataOnly()) && card.getDataOnly().equalsIgnoreCase("true")) {
            loadChickletImage(this.getContext(), "", thumbImage, R.drawable.markets_placeholder_chiclet_400x400);
        } else {
            // The thumbnail is fetched only when the card reports one, but its URL is loaded
            // either way, with the rounded placeholder as fallback.
            if (card.getHasThumbImage()) mCard.fetchOrFillThumbImage(this.getContext(), UID, imageWidth, imageHeight);
            loadChickletImage(this.getContext(), mCard.getThumbUrl(), thumbImage, R.drawable.placeholder_chicklet_rounded);
        }
        if (entitlementImage != null && card.getHasEntitlementImage())
            mCard.fetchOrFillEntitlementImage(this.getContext(), UID, entlWidth, entlHeight);
        if (!isManage && entitlementImage != null) loadImage(this.getContext(), mCard.getEntitlementUrl(), entitlementImage);

    }

    /**
     * Sets background color of RelativeLayout that contains cards
     */
    public void setBackgroundColor(int BACKGROUND) {
        content_container.setBackgroundColor(BACKGROUND);
    }
}
