/*
 * Shows one search suggestion row inside a CardView. The constructor inflates the auto-suggest
 * layout once and keeps references to its child views. Each bind then writes the company name and
 * ticker, shows or hides the icon by card type, fetches and loads the thumbnail, and sets the
 * stream indicator. The indicator's click asks the hosting activity to add or remove the stream,
 * then reads membership again so the indicator matches the new state.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.ui.custom.MyStreamsIndicator;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyArrayUtil;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class SearchCard extends BaseViewHolder {
    private static final String TAG = SearchCard.class.getSimpleName();

    private CondensedRegularTextView streamName;
    private ImageView mainImage;
    private TextView streamTicker;
    private MyStreamsIndicator type;

    private int imageWidth, imageHeight;

    public SearchCard(ViewGroup v) {
        // The row is wrapped in a new CardView built from the parent's context. The parent is used
        // only for that context, and the inflated layout is attached to this card, not to the
        // parent.
        super(new CardView(v.getContext()), v.getContext());

        View cardView = itemView;
        //inflate the actual view and add it to the card.
        //assign the items to variables within the inflated view.
        View view = View.inflate(getContext(), R.layout.auto_suggest, null);

        streamName = (CondensedRegularTextView) view.findViewById(R.id.auto_suggest_text);

        mainImage = (ImageView) view.findViewById(R.id.searchResult_icon);

        streamTicker = (TextView) view.findViewById(R.id.auto_suggest_symbol);

        type = (MyStreamsIndicator) view.findViewById(R.id.type);

        //format the layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((CardView) cardView).addView(view);
        // MATCH_PARENT width with WRAP_CONTENT height makes the row span the list and take the
        // height of its content.
        cardView.setLayoutParams(params);

        // This fixed 100 by 100 size is passed to the thumbnail fetch on every bind.
        imageWidth = 100;
        imageHeight = 100;
    }//end constructor

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);

        streamName.setText(card.getCompanyName());
        streamTicker.setText(card.getTicker());

        // The card type string decides icon visibility: stream results show it, symbol and market
        // results hide it. Any other type leaves visibility as the previous bind of this reused
        // holder left it.
        switch (CNNMoneyStreamConfiguration.CARD_TYPE.fromString(card.getCardType())) {
            case search_stream_card:
                mainImage.setVisibility(View.VISIBLE);
                break;
            case search_symbol_card:
            case search_market_card:
                mainImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The thumbnail is fetched and loaded even when the icon has just been hidden.
        mCard.fetchOrFillThumbImage(getContext(),mCard.getUid(),imageWidth,imageHeight);

        loadChickletImage(getContext(), mCard.getThumbUrl(),mainImage, R.drawable.placeholder_chicklet_rounded);

        // The indicator shows whether the card's uid is already one of the user's streams.
        type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));

        InstrumentationCallbacks.setOnClickListenerCalled(type, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof CNNMoneyBaseTrackingActivity) {
                    CNNMoneyBaseTrackingActivity activity = (CNNMoneyBaseTrackingActivity) getContext();
                    // Reference: search streamButton
                    activity.handleAddAndRemoveStreams(card, "search", "no value set", CNNMoneyArrayUtil.getInteractionToAddAndRemoveStream("stream button"), "search");
                    // Membership is read again after the add/remove call so the indicator follows
                    // the change. If the context is not a CNNMoneyBaseTrackingActivity, the click
                    // does nothing.
                    type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));
                }
            }
        });
    }//end onBindViewHolder

}//end class
