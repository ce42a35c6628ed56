/*
 * View holder for an article card. It shows a title, a "via" source line, a relative timestamp
 * that can be turned off, a main image, an optional HTML teaser, a share button and stream
 * attribution. Subclasses pick the layout through getLayoutId, which the constructor calls. They
 * pick the image placeholder through getPlaceholderResource, and they overwrite imageWidth and
 * imageHeight after this constructor returns but before any bind.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.analytics.KochavaManager;
import com.cynovan.cnnmoney.analytics.SegmentManager;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.cynovan.cnnmoney.ui.custom.HtmlTextView;
import com.cynovan.cnnmoney.utils.CNNMoneyDateTimeUtils;
import com.cynovan.cnnmoney.utils.CustomTagHandler;

/**
 * Card that shows an article
 */


public class ArticleCard
        extends ServerCardViewHolder {

    private static final String TAG = ArticleCard.class.getSimpleName();
    protected TextView nameTxtView;
    protected TextView srcTxtview;
    protected TextView timeStampTxtView;
    private ImageView mainImage;
    public Toolbar toolbar;
    protected int imageWidth;
    protected int imageHeight;
    private HtmlTextView teaserText;
    private String paragraph;
    private String customText;


    public ArticleCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());
        // getLayoutId is called during construction, so a subclass override applies before that
        // subclass's own fields are set. The overrides return constants, which keeps this working.
        View v = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        nameTxtView = (TextView) v.findViewById(R.id.name);
        srcTxtview = (TextView) v.findViewById(R.id.card_source);
        timeStampTxtView = (TextView) v.findViewById(R.id.card_timestamp);
        mainImage = ((ImageView) v.findViewById(R.id.main_image));
        toolbar = (Toolbar) v.findViewById(R.id.card_toolbar);

        if(toolbar!=null){

        }

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        // All four margins use article_card_margin, with the dimension's float value cut to an
        // int.
        linearParams.setMargins(
                 (int)getContext().getResources().getDimension(R.dimen.article_card_margin),
                 (int)getContext().getResources().getDimension(R.dimen.article_card_margin),
                 (int)getContext().getResources().getDimension(R.dimen.article_card_margin),
                 (int)getContext().getResources().getDimension(R.dimen.article_card_margin));

        ((CardView) itemView).addView(v);
        itemView.setLayoutParams(linearParams);
        
        // These are default main-image fetch sizes; each subclass's constructor replaces them.
        this.imageWidth = 800;
        this.imageHeight = 450;

        // The layout may lack html_text_view, in which case this is null and binding skips the
        // teaser.
        teaserText = (HtmlTextView)v.findViewById(R.id.html_text_view);

    }

    /**
     * Helper method that opens a share chooser for the article
     * @param title The title to be used as subject line and at the start of the shared text
     * @param url The article url to be included in the shared text
     */
    private void setShareIntent(String title, String url) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title, a space, then the URL; for example, "Stocks rise" and "u"
        // give "Stocks rise u".
        sharingIntent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        Intent.createChooser(sharingIntent, "Choose an app");
        getContext().startActivity(Intent.createChooser(sharingIntent, "Share using"));

        KochavaManager.getInstance().contentShare("content share");
        SegmentManager.getInstance().eventContentShare(title, url);
    }

    @Override
    public void onBindViewHolder(final BaseCard card) {
        super.onBindViewHolder(card);

        if(teaserText!=null){

            // The teaser is hidden first, so a card with a null or empty summary does not show an
            // earlier card's teaser.
            teaserText.setVisibility(View.GONE);
            String summary = card.getSummary();

            if(summary!=null&&!summary.equalsIgnoreCase("")){
                teaserText.setVisibility(View.VISIBLE);
                teaserText.setTextColor(Color.DKGRAY);
                teaserText.setTextSize(16);

                CustomTagHandler customTagHandler = new CustomTagHandler(getContext());

                // A line break is added inside each closing tag so paragraphs end with a blank
                // line and bullets with a newline; for example, "<paragraph>A</paragraph>" becomes
                // "<paragraph>A<br><br></paragraph>". The custom tag handler receives these tags.
                summary = summary.replace("</paragraph>", "<br><br></paragraph>")
                                 .replace("</bullet>", "<br></bullet>");

                teaserText.setText(Html.fromHtml(summary, null, customTagHandler));
            }
        }

        nameTxtView.setText(card.getCardTitle());

        // The literal string "null" is treated the same as a missing source.
        if (card.getSource() != null && !card.getSource().equalsIgnoreCase("null")) {
            srcTxtview.setText("via " + card.getSource());
        }

        if (card.getPublishedDate() != null && !card.getPublishedDate().equalsIgnoreCase("")) {
            // The label is the relative time from the parsed published date to the current time.
            long lStartTime = CNNMoneyDateTimeUtils.getPublishedDateFromString(card.getPublishedDate()).getTime();
            long lEndTime = CNNMoneyDateTimeUtils.getCurrentTime().getTime();
            timeStampTxtView.setText(CNNMoneyDateTimeUtils.getRelativeTime(lStartTime, lEndTime));
        }

        // toggle timestamp visibility
        if (card.getShowTimestamp()) {
            timeStampTxtView.setVisibility(View.VISIBLE);
        } else {
            timeStampTxtView.setVisibility(View.GONE);
        }

        // The main image is fetched only when the card has one; its URL is loaded either way,
        // falling back to the subclass placeholder.
        if (mCard.getHasMainImage())
            mCard.fetchOrFillMainImage(this.getContext(), mCard.getContentUid(), imageWidth, imageHeight);

        loadImageWithPlaceholder(this.getContext(), mCard.getMainUrl(), mainImage, getPlaceholderResource());

        // This requires card_toolbar to exist in the layout and to contain a share button.
        Button saveButton = (Button) toolbar.findViewById(R.id.share);
        saveButton.setTypeface(CNNMoneyStreamApplication.CNNSANS_DISPLAY_REGULAR);

        // The listener is replaced on each bind, so sharing uses the title and share URL of the
        // card bound at that moment.
        InstrumentationCallbacks.setOnClickListenerCalled(saveButton, new View.OnClickListener() {
            public void onClick(View v){
            setShareIntent(card.getCardTitle(), card.getShareUrl());
            }
        });

        // Show stream attribution
        this.initializeStreamAttribution(
                R.id.attr_container,
                R.id.attr_image,
                R.id.attr_text,
                R.drawable.chiclet_placeholder_400x400
        );
    }

    @LayoutRes
    public int getLayoutId() {
        return R.layout.card_stream;
    }

    @DrawableRes
    public int getPlaceholderResource() {
        return R.drawable.placeholder_loading_image;
    }
}
