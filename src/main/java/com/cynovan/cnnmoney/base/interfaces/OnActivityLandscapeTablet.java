/*
 * Declares the callbacks an activity implements to say whether its screen is split and to handle
 * card and stream clicks.
 */
package com.cynovan.cnnmoney.base.interfaces;

import com.cynovan.cnnmoney.base.cards.BaseCard;

public interface OnActivityLandscapeTablet {
    public boolean isScreenSplit();

    public void handleMarketIndexCardClick(BaseCard baseCard);

    public void handleArticleCardClick(BaseCard baseCard);

    public void handleStreamClick(BaseCard baseCard);
}
