package com.cynovan.cnnmoney.ui.custom;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.valdano.android.videoplayer.exoplayer.AbsAsyncRendererBuilder;
import com.valdano.android.videoplayer.exoplayer.AbsExoPlayerManager;
import com.valdano.android.videoplayer.exoplayer.ExoPlayerManager;

/**
 * Renderer builder for progressive files (mp4 and the like): there is no playlist to fetch, so the
 * renderers read one extractor sample source straight from the url.
 */
public class ExtractorRendererBuilder extends AbsAsyncRendererBuilder {

    /** 256 segments of 64 KiB: a 16 MiB buffer for the one stream. */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final String url;
    private boolean canceled;

    public ExtractorRendererBuilder(Context context, String userAgent, String url, int maxBitrate, ExoPlayerManager player) {
        super(context, userAgent, url, maxBitrate, player);
        this.url = url;
    }

    /**
     * Builds the renderers on the next turn of the main looper, where the player manager expects
     * them; a cancel before then drops them.
     */
    @Override
    public void init() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!canceled) {
                    buildRenderers();
                }
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        canceled = true;
    }

    private void buildRenderers() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url),
                buildDataSource(userAgent, bandwidthMeter), new DefaultAllocator(BUFFER_SEGMENT_SIZE),
                BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE, mainHandler, playerManager, 0);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler,
                playerManager, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                MediaCodecSelector.DEFAULT, null, true, mainHandler, playerManager,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
        TrackRenderer textRenderer = new TextTrackRenderer(sampleSource, playerManager, mainHandler.getLooper());

        // No timed metadata in a progressive file: the manager fills that slot with a dummy.
        TrackRenderer[] renderers = new TrackRenderer[AbsExoPlayerManager.RENDERER_COUNT];
        renderers[AbsExoPlayerManager.TYPE_VIDEO] = videoRenderer;
        renderers[AbsExoPlayerManager.TYPE_AUDIO] = audioRenderer;
        renderers[AbsExoPlayerManager.TYPE_TEXT] = textRenderer;
        playerManager.onRenderers(renderers, bandwidthMeter);
    }

    @Override
    protected UriDataSource buildDataSource(String userAgent, TransferListener transferListener) {
        return new DefaultUriDataSource(context, transferListener, userAgent);
    }
}
