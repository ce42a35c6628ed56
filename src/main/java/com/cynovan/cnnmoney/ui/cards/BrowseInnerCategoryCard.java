/*
 * Shows an inner-category tile in a category list: a CardView wrapping an inflated layout with a
 * title, a thumbnail and a type icon. Binding takes only the title from the card; the thumbnail
 * and icon are fixed drawables, so every inner category looks the same apart from its name.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.custom.ChickletImageView;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;

public class BrowseInnerCategoryCard extends BaseViewHolder {

    private static final String TAG = BrowseInnerCategoryCard.class.getSimpleName();

    private CondensedRegularTextView nameTxtView;
    private ChickletImageView thumbView;
    private ImageView type;
    private View container;

    public BrowseInnerCategoryCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());

        View myItemView = this.itemView;

        // Inflated without a parent, then added to the CardView itemView below.
        container = View.inflate(getContext(), R.layout.card_browse_inner_category, null);

        nameTxtView = (CondensedRegularTextView) container.findViewById(R.id.name);
        thumbView = (ChickletImageView) container.findViewById(R.id.thumb_image);
        type = (ImageView) container.findViewById(R.id.type);



        // We already created our own container; why not reuse it.
        ((CardView) this.itemView).addView(container);
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        nameTxtView.setText(card.getCardTitle());
        // Fixed images, set again on every bind.
        thumbView.setImageResource(R.drawable.chiclet_placeholder_400x400);
        type.setImageResource(R.drawable.category_right);
    }
}
