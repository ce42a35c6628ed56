// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

public final class HlsMediaPlaylist extends HlsPlaylist {
    /** Sum of the segment durations. */
    public final long durationUs;
    /** True while the playlist has no end tag (a live stream). */
    public final boolean live;

    public HlsMediaPlaylist(String baseUri, long durationUs, boolean live) {
        super(baseUri);
        this.durationUs = durationUs;
        this.live = live;
    }
}
