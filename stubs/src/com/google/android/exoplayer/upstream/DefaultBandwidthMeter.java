// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.upstream;

/** Counts the bytes the data sources report; gives no estimate, since the stand-in loads no media. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
    private long bytesTransferred;

    @Override
    public synchronized void onBytesTransferred(int bytes) {
        bytesTransferred += bytes;
    }

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
