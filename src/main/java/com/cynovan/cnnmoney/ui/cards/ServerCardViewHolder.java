package com.cynovan.cnnmoney.ui.cards;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

/**
 * Extends {@link BaseViewHolder} and adds special helper methods for when Server card-specific
 * functionality is needed.
 */
public class ServerCardViewHolder extends BaseViewHolder {


    /**
     * The item view and context are passed straight to BaseViewHolder.
     */
    public ServerCardViewHolder(View itemView, Context context) {
        super(itemView, context);
    }

    /**
     * Generic method for initializing the interactive view-container of a
     * Server Card, which is the Stream Attribution component.
     *
     * The container stays hidden unless the card has a stream attribution that can be resolved.
     *
     * @param attrContainerId IdRes of the attribution container
     * @param attrImageViewId IdRes of the attribution image ImageView
     * @param attrTextViewId IdRes of the attribution text TextView
     * @param placeholderDrawableId DrawableRes of the fallback placeholder image
     */
    protected void initializeStreamAttribution(
            @IdRes int attrContainerId,
            @IdRes int attrImageViewId,
            @IdRes int attrTextViewId,
            @DrawableRes int placeholderDrawableId) {

        final ViewGroup attributionContainer = (ViewGroup) itemView.findViewById(attrContainerId);
        if (attributionContainer != null) {
            // The container is hidden first, so a recycled view keeps no attribution from its
            // previous card when the new card has none or it cannot be resolved.
            attributionContainer.setVisibility(View.GONE);
        }

        // Requires mCard to be bound; an empty attribution string skips the lookup and leaves the
        // container hidden.
        if (attributionContainer != null && !TextUtils.isEmpty(mCard.getStreamAttribution())) {

            // Make sure the attribution card is loaded before reading it.
            mCard.fetchOrFillStreamAttribution(getContext(), mCard.getStreamAttribution());
            final BaseCard streamAttributionCard = mCard.getStreamAttributionCard();

            ImageView attributionImage = (ImageView) itemView.findViewById(attrImageViewId);
            TextView attributionText = (TextView) itemView.findViewById(attrTextViewId);

            // The container is shown only when the attribution card resolves.
            if (streamAttributionCard != null) {
                attributionContainer.setVisibility(View.VISIBLE);
                attributionText.setText(streamAttributionCard.getCardTitle());
                loadChickletImage(getContext(), streamAttributionCard.getThumbUrl(), attributionImage, placeholderDrawableId);
                InstrumentationCallbacks.setOnClickListenerCalled(attributionContainer, new View.OnClickListener() {
                    // This cast assumes the context is a CNNMoneyBaseTrackingActivity; in any
                    // other context a click throws ClassCastException.
                    @Override
                    public void onClick(View v) {
                        ((CNNMoneyBaseTrackingActivity) getContext()).startViewStreamActivity(streamAttributionCard);
                        SegmentManager.getInstance().eventStreamAttributionTap(streamAttributionCard.getUid(), streamAttributionCard.getCardTitle());
                    }
                });
            }
        }
    }


}
