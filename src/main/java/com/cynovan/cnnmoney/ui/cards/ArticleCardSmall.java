/*
 * Binds a small article card by reusing ArticleCard's binding, then sets the top margin of the
 * container view depending on whether the attribution row is visible. It also supplies the small
 * layout and the small loading placeholder.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.utils.DisplayUtils;

public class ArticleCardSmall extends ArticleCard {

    public ArticleCardSmall(ViewGroup parent) {
        super(parent);
        // Replaces the image size values inherited from ArticleCard, after its constructor has
        // run.
        imageHeight =450;
        imageWidth =800;
    }

    @Override
    public void onBindViewHolder(BaseCard card) {

        super.onBindViewHolder(card);

        // Both branches set the top margin on every bind, so a recycled holder never keeps the
        // margin from a previous article. A missing attribution row counts as hidden.
        if (itemView.findViewById(R.id.attr_container) != null &&
                itemView.findViewById(R.id.attr_container).getVisibility() == View.VISIBLE) {
            // Smaller top margin when the attribution row is shown
            ViewGroup vg = (ViewGroup) itemView.findViewById(R.id.container);
            if (vg != null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vg.getLayoutParams();
                // setMargins takes pixels, so this 5 is used as is, unlike the dp-converted value
                // in the other branch. Only the top margin changes.
                mlp.setMargins(mlp.leftMargin, 5, mlp.rightMargin, mlp.bottomMargin);
                vg.setLayoutParams(mlp);
            }
        }
        else {
            ViewGroup vg = (ViewGroup) itemView.findViewById(R.id.container);
            if (vg != null) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) vg.getLayoutParams();
                mlp.setMargins(mlp.leftMargin,
                        (int)DisplayUtils.dpToPx(getContext(), 10.0F),
                        mlp.rightMargin,
                        mlp.bottomMargin);
                vg.setLayoutParams(mlp);
            }
        }
    }

    @Override
    public @LayoutRes int getLayoutId() {
        return R.layout.card_stream_small;
    }

    @Override
    public @DrawableRes int getPlaceholderResource() {
        return R.drawable.placeholder_loading_image_small;
    }

}
