// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer;

/**
 * The media a renderer reads. In the stand-in, prepare() loads what tells the media's length and
 * format (it may do I/O and runs off the main thread); the rest is read after it.
 */
public interface SampleSource {

    void prepare() throws Exception;

    /** Duration in ms, or -1 when unknown (live or unparsed media). */
    long getDurationMs();

    /** Reports the format of the media about to play to the source's listener, if it knows it. */
    void reportFormat();

    /** The video size reported for this media, or null if unknown. */
    int[] getVideoSize();
}
