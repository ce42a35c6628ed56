/*
 * Shows a section heading in the search results. It reuses the auto-suggest row layout, writes the
 * card's company name in bold and hides the icon. It does not call the base bind and sets no
 * ticker, image load or click handling.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

public class SearchTitleCard extends BaseViewHolder {
    private static final String TAG = SearchTitleCard.class.getSimpleName();

    private CondensedRegularTextView streamName;
    private ImageView mainImage;

    public SearchTitleCard(ViewGroup v) {
        // Same CardView wrapping as the other search rows. The layout's ticker and indicator views
        // are never looked up, so they keep their layout defaults.
        super(new CardView(v.getContext()), v.getContext());

        View cardView = itemView;

        //inflate the actual view and add it to the card.
        //assign the items to variables within the inflated view.
        View view = View.inflate(getContext(), R.layout.auto_suggest, null);

        streamName = (CondensedRegularTextView) view.findViewById(R.id.auto_suggest_text);

        mainImage = (ImageView) view.findViewById(R.id.searchResult_icon);

        //format the layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((CardView) cardView).addView(view);
        cardView.setLayoutParams(params);
    }//end constructor

    @Override
    public void onBindViewHolder(BaseCard card) {
        streamName.setText(card.getCompanyName());
        streamName.setTypeface(Typeface.DEFAULT_BOLD);

        // The icon is hidden on every bind, so heading rows show text only.
        mainImage.setVisibility(View.GONE);
    }//end onBindViewHolder

}//end class
