/*
 * Builds the ExoPlayer track renderers for an HLS stream in two stages. First, init fetches the
 * playlist once. Then the callback, running on the main looper, turns it into video, audio, text
 * and ID3 metadata renderers and hands them to the player manager. The video chunk source caps
 * variant bitrates at the configured maximum, and separate audio and subtitle chunk sources are
 * built only when a master playlist lists such renditions. All sources share one load control,
 * bandwidth meter and timestamp adjuster provider. Subclasses supply only the data source, and
 * cancel stops any later callback from reaching the player manager.
 */
package com.valdano.android.videoplayer.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.HlsTrackSelector;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.hls.Variant;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;
import com.valdano.android.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsAsyncRendererBuilder implements ManifestFetcher.ManifestCallback<HlsPlaylist> {
    /**
     * Allocation unit for the shared allocator; the buffer budgets below are counted in these 64
     * KiB (65,536-byte) segments.
     */
    protected static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    /**
     * Main stream budget: 254 × 65,536 = 16,646,144 bytes, used by the source that feeds video,
     * ID3 metadata and any in-band audio and captions.
     */
    protected static final int MAIN_BUFFER_SEGMENTS = 254;
	/**
	 * Separate audio rendition budget: 54 × 65,536 = 3,538,944 bytes, used only when the master
	 * playlist lists audio renditions.
	 */
	private static final int AUDIO_BUFFER_SEGMENTS = 54;
    /**
     * Subtitle rendition budget: 2 × 65,536 = 131,072 bytes, used only when the master playlist
     * lists subtitle renditions.
     */
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    protected final Context context;
    protected final String userAgent;

    protected final AbsExoPlayerManager playerManager;
    
    private final HlsPlaylistParser parser;
    /**
     * Set by cancel; both manifest callbacks check it first, so a cancelled build never reaches
     * the player manager.
     */
    private boolean canceled;
    /**
     * Passed only to the video chunk source; a value of zero or below turns the cap off.
     */
    private final int maxBitrate;
    private final String url;

	/**
	 * Only stores the arguments and creates the parser; nothing is loaded until init is called.
	 */
	public AbsAsyncRendererBuilder(Context context, String userAgent, String url, int maxBitrate, AbsExoPlayerManager player) {
	    this.context = context;
	    this.userAgent = userAgent;
	    this.maxBitrate = maxBitrate;
	    playerManager = player;
	    this.url = url;
	    parser = new HlsPlaylistParser();
	}
	
	public Context getContext()
	{
		return context;
	}
	
	/**
	 * Starts a one-shot playlist load whose result arrives on the main looper through
	 * onSingleManifest or onSingleManifestError.
	 */
	public void init() {
        // The playlist request gets a null transfer listener, so its bytes are not reported to the
        // bandwidth meter that is created later for chunk loads.
        ManifestFetcher<HlsPlaylist> playlistFetcher = new ManifestFetcher<HlsPlaylist>(url,
                                                                                        buildDataSource(userAgent,
                                                                                                        null),
                                                                                        parser);
        playlistFetcher.singleLoad(Looper.getMainLooper(), this);
    }
	
	public void cancel() {
        // Does not touch the fetcher or its request; it only makes the callbacks return early.
        canceled = true;
    }
	
	@Override
    public void onSingleManifestError(IOException e) {
        if (canceled) {
            return;
        }

        // Playlist load failures are passed to the player manager instead of being thrown.
        playerManager.onRenderersError(e);
    }
	
	@Override
    public void onSingleManifest(HlsPlaylist manifest) {
        if (canceled) {
            return;
        }

        // Renderer events and the metadata and text outputs are delivered on the main thread
        // through this handler and its looper.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // One load control is shared by every sample source, so the main, audio and text buffers
        // all draw from a single allocator.
        LoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // A single provider is shared by all chunk sources, so segments from the main, audio and
        // subtitle playlists are adjusted onto the same timeline.
        PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();
        boolean hasSubtitles = false;
        boolean hasAudios = false;
        // A plain media playlist has no rendition lists, so both flags stay false and audio and
        // captions are read from the main stream.
        if (manifest instanceof HlsMasterPlaylist) {
            HlsMasterPlaylist masterPlaylist = (HlsMasterPlaylist) manifest;
            hasSubtitles = !masterPlaylist.subtitles.isEmpty();
            hasAudios = !masterPlaylist.audios.isEmpty();
        }

        // Build the video renderer (renderer index 0).
        DataSource dataSource = buildDataSource(userAgent, bandwidthMeter);
        // Only the main source is built as master (true) and given the bitrate cap; its track
        // selector is the default one built from the context.
        HlsChunkSource chunkSource = new CustomHlsChunkSource(true, dataSource, manifest,
                                                              DefaultHlsTrackSelector.newDefaultInstance(context),
                                                              bandwidthMeter, timestampAdjusterProvider, maxBitrate);
        // The trailing event source id is this renderer's index in the array.
        HlsSampleSource sampleSource = new HlsSampleSource(chunkSource, loadControl,
                                                           MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler,
                                                           playerManager, AbsExoPlayerManager.TYPE_VIDEO);
        // Per ExoPlayer's constructor, 5000 is the allowed joining time in milliseconds and 50 is
        // the dropped-frame count that triggers a listener report.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource,
                                                                                      MediaCodecSelector.DEFAULT,
                                                                                      MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                                                                                      5000, mainHandler,
                                                                                      playerManager, 50);
        // ID3 timed metadata is read from the same sample source as video, so it needs no buffer
        // of its own.
        MetadataTrackRenderer<List<Id3Frame>> id3Renderer = new MetadataTrackRenderer<List<Id3Frame>>(sampleSource,
                                                                                                      new Id3Parser(),
                                                                                                      playerManager,
                                                                                                      mainHandler.getLooper());

        // Build the audio renderer (renderer index 1).
        final MediaCodecAudioTrackRenderer audioRenderer;
        // Without audio renditions, audio is taken from the main stream's sample source, next to
        // the video.
        if (!hasAudios) {
            audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource,
                                                             MediaCodecSelector.DEFAULT, null, true,
                                                             mainHandler, playerManager,
                                                             AudioCapabilities.getCapabilities(context),
                                                             AudioManager.STREAM_MUSIC);
        } else {
            DataSource audioDataSource = buildDataSource(userAgent, bandwidthMeter);
            // Audio and subtitle chunk sources use the shorter constructor, so their maxBitrate
            // stays Integer.MAX_VALUE and every variant passes the filter.
            HlsChunkSource audioChunkSource = new CustomHlsChunkSource(false, audioDataSource, manifest,
            															DefaultHlsTrackSelector.newAudioInstance(),
                                                                        bandwidthMeter, timestampAdjusterProvider);
            HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl,
                                                                    AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                                                                    mainHandler, playerManager,
                                                                    AbsExoPlayerManager.TYPE_AUDIO);
            // With both sources, the renderer can play the audio muxed into the main stream or the
            // separate rendition; null means no DRM session manager.
            audioRenderer = new MediaCodecAudioTrackRenderer(new SampleSource[] { sampleSource, audioSampleSource },
                                                             MediaCodecSelector.DEFAULT,
                                                             null, true, mainHandler,
                                                             playerManager, AudioCapabilities.getCapabilities(context),
                                                             AudioManager.STREAM_MUSIC);
        }

        // Build the text renderer (renderer index 2).
        final TrackRenderer textRenderer;
        if (!hasSubtitles) {
            // Without subtitle renditions, closed captions are decoded as EIA-608 from the main
            // stream.
            textRenderer = new Eia608TrackRenderer(sampleSource, playerManager,
                                                   mainHandler.getLooper());
        } else {
            DataSource textDataSource = buildDataSource(userAgent, bandwidthMeter);
            HlsChunkSource textChunkSource = new CustomHlsChunkSource(false, textDataSource, manifest,
            															DefaultHlsTrackSelector.newSubtitleInstance(),
                                                                        bandwidthMeter, timestampAdjusterProvider);
            HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl,
                                                                   TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE,
                                                                   mainHandler, playerManager,
                                                                   AbsExoPlayerManager.TYPE_TEXT);
            textRenderer = new TextTrackRenderer(textSampleSource, playerManager,
                                                 mainHandler.getLooper());
        }

        // Invoke the callback; the timed metadata renderer takes index 3.
        TrackRenderer[] renderers = new TrackRenderer[AbsExoPlayerManager.RENDERER_COUNT];
        // Each renderer is stored at the index named by its TYPE_ constant, the same ids passed to
        // the sample sources as event source ids.
        renderers[AbsExoPlayerManager.TYPE_VIDEO] = videoRenderer;
        renderers[AbsExoPlayerManager.TYPE_AUDIO] = audioRenderer;
        renderers[AbsExoPlayerManager.TYPE_TEXT] = textRenderer;
        renderers[AbsExoPlayerManager.TYPE_METADATA] = id3Renderer;
        // The bandwidth meter handed over is the one fed by every chunk data source, so the player
        // manager sees live throughput.
        playerManager.onRenderers(renderers, bandwidthMeter);
    }

    /**
     * Called once by init with a null listener, then once per chunk source with the bandwidth
     * meter, so one to three more times per manifest.
     */
    protected abstract UriDataSource buildDataSource(String userAgent, TransferListener transferListener);
    
    
    /**
     * Success and failure callbacks with the same signatures that the builder calls on the player
     * manager.
     */
    interface RenderersListener {
        public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter);
        public void onRenderersError(Exception e);
    }
    
    /**
     * Chunk source that drops variants above a bitrate limit before the base class makes its
     * adaptive selection.
     */
    private static class CustomHlsChunkSource extends HlsChunkSource {
    	/**
    	 * The default keeps every variant when the constructor is not given a limit.
    	 */
    	private int maxBitrate = Integer.MAX_VALUE;
    	
		public CustomHlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist, HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider) {
			super(isMaster, dataSource, playlist, trackSelector, bandwidthMeter, timestampAdjusterProvider);
		}
		public CustomHlsChunkSource(boolean isMaster, DataSource dataSource, HlsPlaylist playlist, HlsTrackSelector trackSelector, BandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider, int maxBitrate) {
			this(isMaster, dataSource, playlist, trackSelector, bandwidthMeter, timestampAdjusterProvider);
			this.maxBitrate = maxBitrate;
		}
		
		/**
		 * Example: variants at 800,000, 2,000,000 and 4,000,000 with maxBitrate 2,500,000 keep the
		 * first two and log the third. A bitrate equal to the limit is kept, and a maxBitrate of 0
		 * keeps all.
		 */
		@Override
		public void adaptiveTrack(HlsMasterPlaylist masterPlaylist, Variant[] variants) {
			// filter out excessive bitrates
			List<Variant> filteredVariants = new ArrayList<Variant>();
			for(int i=0; i < variants.length; i++) {
				if(maxBitrate > 0 && variants[i].getFormat().bitrate > maxBitrate) Logger.d(CustomHlsChunkSource.class.getName(), String.format("filtering bitrate %d / %d", variants[i].getFormat().bitrate, maxBitrate));
				else filteredVariants.add(variants[i]);
			}
			// If every variant is above the limit, this throws rather than passing an empty array
			// to the base class.
			if(filteredVariants.size() == 0) throw new IllegalStateException("No tracks within specified bitrate range available.");
			
			super.adaptiveTrack(masterPlaylist, filteredVariants.toArray(new Variant[filteredVariants.size()]));
		}
	}
}
