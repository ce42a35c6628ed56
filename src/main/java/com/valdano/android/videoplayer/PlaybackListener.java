/*
 * Callbacks that IPlayerManager raises for playback events, most keyed by the requested content
 * URL, and only when a listener is set. onContentStart receives duration, caption flags, bitrate,
 * frame rate and pixel size. onDimensionsChange is also called for ads, with their size and a
 * ratio of 1.
 */
package com.valdano.android.videoplayer;

import java.util.List;

public interface PlaybackListener {

    void onContentStart(
            String url,
            double streamDuration,
            boolean hasClosedCaptioning,
            boolean hasClosedCaptionEnabled,
            int bps,
            float fps,
            int videoPixelsX,
            int videoPixelsY
    );

    void onContentSeek(String url, long fromTime, long toTime);

	void onContentPause(String url);

    void onContentResume(int playerManagerTag);

	void onContentResume(String url);

	void onContentStop(String url);

    void onContentComplete(String url);

    void onContentBufferStart(String url);

    void onContentBufferComplete(String url);

	void onError(String url, String playerType, String what, String extra);

    void onBitrateChanged(String url, int bitrate);

    void onTimedMetadata(List<KeyValueItem> metadata);

	void onDimensionsChange(long videoWidth, long videoHeight, float pixelWidthHeightRatio);
}
