/*
 * Displays a stream chiclet with a title, a thumbnail, an optional entitlement image, a follow
 * indicator with a highlighted border and, for draggable streams, delete and remove marks.
 * Constructors chain down to the layout constructor, and those taking a ChickletFilterManager
 * register the card with it; execute(uid) is the callback that refreshes the card. Binding reads
 * follow state from MyStreamsHelper and loads images, fetching the thumbnail and entitlement
 * images at set sizes when the card has them. Follow state applies only to browse_stream and
 * onboard_stream cards, and the marks only to stream_dragable cards.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.config.CNNMoneyStreamConfiguration;
import com.cynovan.cnnmoney.ui.custom.MyStreamsIndicator;
import com.cynovan.cnnmoney.utils.CNNMoneyAdapter.BaseViewHolder;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilter;
import com.cynovan.cnnmoney.utils.CNNMoneyIntercepting.ChickletFilterManager;
import com.cynovan.cnnmoney.utils.MyStreamsHelper;

public class BrowseStreamCard extends BaseViewHolder implements ChickletFilter {

    private static final String TAG = BrowseStreamCard.class.getSimpleName();

    /**
     * Field initializers run after the super constructor, so itemView exists here. Any of these
     * views is null when the inflated layout lacks its id.
     */
    private TextView nameTxtView = (TextView) itemView.findViewById(R.id.name);
    private ImageView thumbImage = (ImageView) itemView.findViewById(R.id.thumb_image);
    protected RelativeLayout mThumbImageContainer =
            (RelativeLayout)itemView.findViewById(R.id.thumb_container);

    protected MyStreamsIndicator type = (MyStreamsIndicator) itemView.findViewById(R.id.type);
    private ImageView deleteMark = (ImageView) itemView.findViewById(R.id.delete_mark);
    private ImageView removeMark = (ImageView) itemView.findViewById(R.id.remove_mark);
    private ImageView entitlementImage = (ImageView) itemView.findViewById(R.id.entitlement_image);
    private @DrawableRes int mDefaultDrawable;
    private ChickletFilterManager filterManager;
    /**
     * Size passed when fetching the thumbnail; square by default and through setImageSize.
     */
    private int imageHeight = 400;
    private int imageWidth = 400;
    private int entlWidth = 115;
    private int entlHeight = 35;

    public BrowseStreamCard(ViewGroup parent,ChickletFilterManager filterManager) {
        this(parent);
        this.filterManager=filterManager;
        this.type = (MyStreamsIndicator) itemView.findViewById(R.id.type);
        imageHeight = 400;
        imageWidth = 400;
        if (this.filterManager!=null){
            this.filterManager.setFilter(this);
        }
    }

    /**For a custom layout*/
    public BrowseStreamCard(ViewGroup parent, @LayoutRes int layoutId, ChickletFilterManager filterManager) {
        this(parent, layoutId);
        this.filterManager=filterManager;
        this.type = (MyStreamsIndicator) itemView.findViewById(R.id.type);
        imageHeight = 400;
        imageWidth = 400;
        if (this.filterManager!=null){
            this.filterManager.setFilter(this);
        }
    }

    public BrowseStreamCard(ViewGroup parent, @LayoutRes int layoutId) {
        // Inflated without a parent, so itemView gets its layout params here, with one integer
        // resource used for all four sides.
        super(View.inflate(parent.getContext(), layoutId, null), parent.getContext());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin),
                getContext().getResources().getInteger(R.integer.stream_container_card_margin));
        this.itemView.setLayoutParams(params);

        setDefaultSourceImage(R.drawable.chiclet_placeholder_400x400);
    }

    /**The default square layout*/
    public BrowseStreamCard(ViewGroup parent) {
        this(parent, R.layout.card_browse_stream);
    }

    /**
     * Keeps the thumbnail square: setImageSize(200) requests 200 by 200.
     */
    protected void setImageSize(int size) {
        imageHeight = size;
        imageWidth= imageHeight;
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        nameTxtView.setText(card.getCardTitle());

        String uid = card.getUid();

        // Follow state is set before the images load; it changes nothing for types other than
        // browse_stream and onboard_stream.
        initCheckedState();

        // Draggable stream cards show their delete or remove mark and, if the layout has one, the
        // entitlement image.
        if (CNNMoneyStreamConfiguration.CARD_TYPE.stream_dragable.name().equals(card.getCardType())){
            handleShowDisplayMark();
            if (entitlementImage != null) {
                entitlementImage.setVisibility(View.VISIBLE);
            }
        }

        // A dataOnly value of "true", in any case, skips the thumbnail fetch and shows the markets
        // placeholder with an empty URL. An empty or any other value takes the normal thumbnail
        // path.
        if (!TextUtils.isEmpty(card.getDataOnly())&&card.getDataOnly().equalsIgnoreCase("true")){
            loadChickletImage(getContext(), "", thumbImage, R.drawable.markets_placeholder_chiclet_400x400);
        }
        else {
            if (card.getHasThumbImage()) {
                mCard.fetchOrFillThumbImage(getContext(), uid, imageWidth, imageHeight);
            }

            // The thumbnail URL is read after the fetch call, with mDefaultDrawable as the
            // fallback image.
            loadChickletImage(getContext(), mCard.getThumbUrl(), thumbImage, mDefaultDrawable);
        }

        // Entitlement image
        if (card.getHasEntitlementImage()) {
            mCard.fetchOrFillEntitlementImage(getContext(), uid, entlWidth, entlHeight);
        }

        // The entitlement image loads for every card type whose layout has the view, not only
        // draggable ones.
        if (entitlementImage != null) {
            loadImage(getContext(), mCard.getEntitlementUrl(), entitlementImage);
        }
    }

    protected void setDefaultSourceImage(@DrawableRes int resId) {
        mDefaultDrawable = resId;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Refreshes the follow indicator; BrowseCategoryCard calls this with true right after a
        // stream tap.
        setCheckedState();
    }

    @Override
    public void execute(String uid) {
        // A null uid is ignored. A matching uid refreshes the follow state, while draggable cards
        // refresh their marks for any uid.
        if (uid!= null){
            if (mCard!=null) {
                if (mCard.getUid().equals(uid)) {
                    setCheckedState();
                }
                if (mCard.getCardType().equalsIgnoreCase(CNNMoneyStreamConfiguration.CARD_TYPE.stream_dragable.name())) {
                    handleShowDisplayMark();
                }
            }
        }
    }

    /**
     * Set checked or unchecked state based on the follow status of a stream.
     * This is called at initial state and not when clicked.
     */
    public void initCheckedState() {
        // A followed stream gets the selected border and a set indicator. An unfollowed one gets
        // no background, so a recycled view loses an old border.
        if (mCard.getCardType().equalsIgnoreCase(CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name())||
                mCard.getCardType().equalsIgnoreCase(CNNMoneyStreamConfiguration.CARD_TYPE.onboard_stream.name())
                ) {
            if (type != null) {
                type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));
            }
            if (mThumbImageContainer!=null){
                if (MyStreamsHelper.isMyStreamByUID(mCard.getUid())){
                    mThumbImageContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.chicklet_border_selected));
                }
                else {
                    mThumbImageContainer.setBackground(null);
                }
            }
        }
    }

    /**
     * Set checked or unchecked state based on the follow status of a stream.
     */
    public void setCheckedState() {
        // Same checks as initCheckedState, but called after a tap or a filter callback instead of
        // on bind.
        if (mCard.getCardType().equalsIgnoreCase(CNNMoneyStreamConfiguration.CARD_TYPE.browse_stream.name())||
                mCard.getCardType().equalsIgnoreCase(CNNMoneyStreamConfiguration.CARD_TYPE.onboard_stream.name())
                ) {
            if (type != null) {
                type.setState(MyStreamsHelper.isMyStreamByUID(mCard.getUid()));
            }
            if (mThumbImageContainer!=null){
                if (MyStreamsHelper.isMyStreamByUID(mCard.getUid())){
                    mThumbImageContainer.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.chicklet_border_selected));
                }
                else {
                    mThumbImageContainer.setBackground(null);
                }
            }
        }
    }

    private void handleShowDisplayMark() {
        // filterManager must be set here. In delete mode exactly one mark shows: removeMark for a
        // card already marked deleted, deleteMark otherwise. Outside delete mode both are hidden.
        if (filterManager.isVisibleDelete()) {
            deleteMark.setVisibility(mCard.isDeleted() ? View.GONE : View.VISIBLE);
            removeMark.setVisibility(mCard.isDeleted() ? View.VISIBLE : View.GONE);
        } else {
            deleteMark.setVisibility(View.GONE);
            removeMark.setVisibility(View.GONE);
        }
    }


    /**return true if mark to remove, else will mark to add*/
    public boolean handleClickMark() {
        // Outside delete mode the flag is left alone and its current value returned. For example,
        // in delete mode with deleted false, the flag becomes true, removeMark shows and true is
        // returned.
        if (filterManager.isVisibleDelete()) {
            mCard.setDeleted(!mCard.isDeleted());
            deleteMark.setVisibility(mCard.isDeleted() ? View.GONE : View.VISIBLE);
            removeMark.setVisibility(mCard.isDeleted() ? View.VISIBLE : View.GONE);
        }

        return mCard.isDeleted();
    }
}
