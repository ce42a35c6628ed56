// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

import java.io.IOException;

public interface HlsTrackSelector {

    interface Output {
        void adaptiveTrack(HlsMasterPlaylist playlist, Variant[] variants);

        void fixedTrack(HlsMasterPlaylist playlist, Variant variant);
    }

    void selectTracks(HlsMasterPlaylist playlist, Output output) throws IOException;
}
