// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

import android.content.Context;

import java.util.List;

/** Offers the video variants as one adaptive track, or each audio or subtitle rendition as a fixed one. */
public final class DefaultHlsTrackSelector implements HlsTrackSelector {
    private static final int TYPE_DEFAULT = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_SUBTITLE = 2;

    private final int type;

    private DefaultHlsTrackSelector(int type) {
        this.type = type;
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        return new DefaultHlsTrackSelector(TYPE_DEFAULT);
    }

    public static DefaultHlsTrackSelector newAudioInstance() {
        return new DefaultHlsTrackSelector(TYPE_AUDIO);
    }

    public static DefaultHlsTrackSelector newSubtitleInstance() {
        return new DefaultHlsTrackSelector(TYPE_SUBTITLE);
    }

    @Override
    public void selectTracks(HlsMasterPlaylist playlist, Output output) {
        if (type == TYPE_DEFAULT) {
            if (!playlist.variants.isEmpty()) {
                output.adaptiveTrack(playlist, playlist.variants.toArray(new Variant[playlist.variants.size()]));
            }
            return;
        }
        List<Variant> renditions = type == TYPE_AUDIO ? playlist.audios : playlist.subtitles;
        for (Variant rendition : renditions) {
            output.fixedTrack(playlist, rendition);
        }
    }
}
