// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer;

/** A renderer with no track. */
public final class DummyTrackRenderer extends TrackRenderer {
}
