package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.LayoutRes;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.CNNMoneyBaseTrackingActivity;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.data.gson.Promo;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

public class StreamPromoCard extends BaseViewHolder {
    private static final String TAG = ArticleCard.class.getSimpleName();

    private TextView nameTxtView;
    /**
     * Set to 800 by 450 in the constructor; protected so subclasses can read them.
     */
    protected int imageWidth;
    protected int imageHeight;

    public StreamPromoCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());

        // Inflate the content part of the card
        View contentView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        nameTxtView = (TextView) contentView.findViewById(R.id.name);

        // Set Recyclerview margins programmatically
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The single `article_card_margin` dimension is applied to the left, top, right and bottom
        // alike.
        linearParams.setMargins((int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin));
        ((CardView) itemView).addView(contentView);
        itemView.setLayoutParams(linearParams);

        imageWidth = 800;
        imageHeight = 450;

    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        itemView.setOnClickListener(null);
        super.onBindViewHolder(card);

        // Show attribution card only if the stream is valid
        ViewGroup attributionContainer = (ViewGroup)   itemView.findViewById(R.id.attr_content_container);

        // Hidden by default on every bind; only `updateCard` makes the section visible again.
        attributionContainer.setVisibility(View.GONE);

        Promo data = mCard.fetchOrFillPromoDataSet(getContext());

        if (data != null) {
            // The attribution lookup uses the stream named in the promo data, so it only runs when
            // the promo data exists.
            BaseCard streamAttributionCard  = mCard.fetchOrFillStreamAttribution(getContext(),data.getStream());

            // The attribution is shown only when a stream card is found and its title is not
            // empty.
            if(streamAttributionCard != null && !TextUtils.isEmpty(streamAttributionCard.getCardTitle()))
                updateCard(attributionContainer, data);
             else if (attributionContainer != null)
                attributionContainer.setVisibility(View.GONE);
        }
        else if (attributionContainer != null)
                attributionContainer.setVisibility(View.GONE);
    }

    private void updateCard(ViewGroup attributionContainer, Promo data) {

        final ImageView attributionImage = (ImageView) itemView.findViewById(R.id.attr_image);
        ViewGroup attributionSubheaderContainer = (ViewGroup) itemView.findViewById(R.id.subheader);
        TextView attributionText = (TextView) itemView.findViewById(R.id.attr_text);
        ImageView rightArrow = (ImageView) itemView.findViewById(R.id.right_arrow);

        // `updateCard` reads the attribution card back from the bound card instead of taking the
        // one found in `onBindViewHolder`. If that lookup comes back null, the section stays
        // hidden.
        final BaseCard streamAttributionCard = mCard.getStreamAttributionCard();

        if(streamAttributionCard != null) {

            attributionContainer.setVisibility(View.VISIBLE);

            // Show subtitle only if it's available
            nameTxtView.setText(data.getHeadline());

            // A body that is empty or is the literal text "null" hides the whole subheader row.
            if (!TextUtils.isEmpty(data.getBody()) &&
                    !data.getBody().equalsIgnoreCase("null")) {
                attributionText.setText(data.getBody());
                attributionSubheaderContainer.setVisibility(View.VISIBLE);
            } else {
                attributionSubheaderContainer.setVisibility(View.GONE);
            }

            // The thumbnail is the attribution stream's image, not the promo's, with the square
            // chiclet as the placeholder.
            loadChickletImage(getContext(), streamAttributionCard.getThumbUrl(), attributionImage, R.drawable.chiclet_placeholder_400x400);

            // Click target is the attribution stream, captured per bind; cards without attribution
            // have their listener cleared at the start of each bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((CNNMoneyBaseTrackingActivity) getContext()).startViewStreamActivity(streamAttributionCard);
                }
            });
        }
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.card_stream_promo_small;
    }
}
