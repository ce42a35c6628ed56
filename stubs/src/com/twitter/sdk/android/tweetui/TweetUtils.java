// Stand-in for Twitter Kit's tweet-ui (com.twitter.sdk.android.tweetui): there is no Twitter API to
// reach, so every load fails through the callback, once, on the main looper.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

public final class TweetUtils {

    private TweetUtils() {
    }

    public static void loadTweet(final long tweetId, final LoadCallback<Tweet> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failure(new TwitterException("Tweet " + tweetId + " could not be loaded: no Twitter API"));
            }
        });
    }
}
