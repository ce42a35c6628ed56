// Stand-in for Twitter Kit's tweet-ui (com.twitter.sdk.android.tweetui).
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.TwitterException;

public interface LoadCallback<T> {
    void success(T result);

    void failure(TwitterException exception);
}
