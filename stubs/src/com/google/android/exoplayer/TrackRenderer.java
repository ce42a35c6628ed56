// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer;

/**
 * A renderer of one track type. The stand-in renders nothing: a renderer only knows its source,
 * which tells the player the media's length and format, and keeps the messages sent to it.
 */
public abstract class TrackRenderer {

    /** The source whose media this renderer would render; null for none. */
    SampleSource getSource() {
        return null;
    }

    /** Takes a message sent through ExoPlayer.sendMessage (surface, volume). */
    void handleMessage(int messageType, Object message) {
    }
}
