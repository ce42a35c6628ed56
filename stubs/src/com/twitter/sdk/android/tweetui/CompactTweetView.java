// Stand-in for Twitter Kit's tweet-ui (com.twitter.sdk.android.tweetui): shows a tweet's text.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;

public class CompactTweetView extends TextView {

    public CompactTweetView(Context context, Tweet tweet, int styleResId) {
        super(context, null, 0, styleResId);
        setText(tweet.text);
    }
}
