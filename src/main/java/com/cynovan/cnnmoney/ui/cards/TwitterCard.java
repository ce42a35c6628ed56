/*
 * Shows a single tweet inside a card. On bind it reads the card's tweet id as a Long and asks the
 * Twitter SDK's TweetUtils.loadTweet for it in the background. On success it puts a
 * CompactTweetView into the container. The fields TWEET_ID and isTweetLoaded are shared between
 * binding, the async callbacks and clearTweet. A callback whose captured id no longer matches
 * TWEET_ID is dropped, so a recycled or rebound holder never shows a stale tweet. clearTweet runs
 * on recycle, on load failure and on view-building errors, and resets both fields so the next bind
 * requests again.
 */
package com.cynovan.cnnmoney.ui.cards;

import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.cards.BaseCard;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.CompactTweetView;
import com.twitter.sdk.android.tweetui.LoadCallback;
import com.twitter.sdk.android.tweetui.TweetUtils;

/**
 * viewholder for twitter cards
 * <uses Twitter remote assets,
 * />
 */

public class TwitterCard extends ServerCardViewHolder{
    private static final String TAG = TwitterCard.class.getSimpleName();
    private LinearLayout tweetContainer;
    /**
     * Id of the tweet this holder is bound to or waiting for; null when nothing is bound, which
     * makes every pending callback ignore its result.
     */
    private Long TWEET_ID;
    /**
     * Becomes true only after a tweet view has been added; while it stays true a rebind sends no
     * new request until clearTweet resets it.
     */
    private boolean isTweetLoaded=false;
    public TwitterCard(ViewGroup parent) {
        super(new CardView(parent.getContext()), parent.getContext());
        // The inflated layout becomes the only child of the CardView created in the super call,
        // which serves as itemView.
        View v = ViewGroup.inflate(parent.getContext(), R.layout.card_twitter, null);

        tweetContainer = (LinearLayout) v.findViewById(R.id.container);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same dimension is used for all four margins; the int cast truncates, so 12.75px
        // becomes 12px.
        linearParams.setMargins((int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin),
                (int) getContext().getResources().getDimension(R.dimen.article_card_margin));
        ((CardView) itemView).addView(v);
        itemView.setLayoutParams(linearParams);
    }

    @Override
    public void onBindViewHolder(BaseCard card) {
        super.onBindViewHolder(card);

        if(card.getTweetId()!=null) {
            try {
                // A non-numeric id throws NumberFormatException, which is swallowed, so TWEET_ID
                // keeps whatever value it had before.
                TWEET_ID = Long.valueOf(card.getTweetId());
            }catch(NumberFormatException nfe){
            }

            if(TWEET_ID!=null && !isTweetLoaded) {
                // Captures the id at request time because TWEET_ID can change or be nulled before
                // the callback runs.
                final Long requestedId = TWEET_ID;
                TweetUtils.loadTweet(TWEET_ID, new LoadCallback<Tweet>() {
                    @Override
                    public void success(Tweet tweet) {
                        // Drops the result if the holder now waits for another tweet; after
                        // clearTweet, TWEET_ID is null, requestedId.equals(null) is false, and the
                        // method returns.
                        if (!requestedId.equals(TWEET_ID)) return;
                        try {
                            CompactTweetView tweetView = new CompactTweetView(getContext(), tweet, R.style.tw__TweetAction);
                            // Emptying the container first keeps at most one tweet view in slot 0,
                            // which clearTweet reads back.
                            tweetContainer.removeAllViews();
                            tweetContainer.addView(tweetView, 0);
                            isTweetLoaded = true;
                            Log.d(TAG," tweet: "+TWEET_ID+" title: "+mCard.getCardTitle());
                        }catch(IllegalStateException ise){
                            ise.printStackTrace();
                            Log.d(TAG," tweet error : "+ise.getMessage());
                            // Clearing on error resets the state so a later bind can try the same
                            // id again.
                            clearTweet();
                        }
                        catch(NullPointerException npe){
                            npe.printStackTrace();
                            Log.d(TAG," tweet error : "+npe.getMessage());
                            clearTweet();
                        }

                    }
                    @Override
                    public void failure(TwitterException exception) {
                        if (!requestedId.equals(TWEET_ID)) return;
                        Log.e(TAG, "Twitt failed to load : " + exception.toString());
                        clearTweet();
                    }
                });
            }
            initializeStreamAttribution(R.id.attr_container, R.id.attr_image, R.id.attr_text, R.drawable.chiclet_placeholder_400x400);
            if(itemView.findViewById(R.id.separator)!=null){
                itemView.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            }
        }else{
            TWEET_ID = null;
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        // Resetting here also nulls TWEET_ID, so a load still in flight for the old card is
        // ignored by the id check.
        clearTweet();

    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
    }

    /**
     * Nulls TWEET_ID and resets isTweetLoaded, in addition to emptying the container.
     */
    private void clearTweet() {
        CompactTweetView v = (CompactTweetView) tweetContainer.getChildAt(0);
        if (v != null) {
            v.invalidate();
        }
        tweetContainer.destroyDrawingCache();
        tweetContainer.removeAllViews();
        isTweetLoaded = false;
        TWEET_ID = null;
    }

}
