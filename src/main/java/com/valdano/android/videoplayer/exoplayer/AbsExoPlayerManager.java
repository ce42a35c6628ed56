/*
 * Wraps an ExoPlayer instance behind the IPlayerManager contract, owning a SurfaceView and a
 * SubtitleLayout placed in a host container and exposing playback as a
 * MediaController.MediaPlayerControl. buildPlayer creates the player, seeds it with the saved
 * position and caption index, and starts a subclass-supplied AbsAsyncRendererBuilder. onRenderers
 * then stores the video and audio renderers, pushes the surface and prepares the player. Player,
 * load, codec and audio callbacks funnel into maybeReportPlayerState, onStateChanged and onError,
 * which turn them into the base class's content events. Lifecycle hooks save position, caption
 * index and volume, then release and rebuild the player, splitting show and hide between
 * start/stop or resume/pause by SDK level.
 */
package com.valdano.android.videoplayer.exoplayer;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.Util;
import com.valdano.android.util.Logger;
import com.valdano.android.videoplayer.CcFontType;
import com.valdano.android.videoplayer.IPlayerManager;
import com.valdano.android.videoplayer.KeyValueItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class AbsExoPlayerManager extends IPlayerManager implements
    SurfaceHolder.Callback, 
    ExoPlayer.Listener, 
    AudioCapabilitiesReceiver.Listener, 
    HlsSampleSource.EventListener,
    MediaCodecVideoTrackRenderer.EventListener,
    MediaCodecAudioTrackRenderer.EventListener,
    MetadataTrackRenderer.MetadataRenderer<List<Id3Frame>>, 
    TextRenderer, 
    AbsAsyncRendererBuilder.RenderersListener,
    MediaController.MediaPlayerControl, 
    ExtractorSampleSource.EventListener  {
	
  private static final String TAG = AbsExoPlayerManager.class.getName();
  protected static final String EXOPLAYER = "ExoPlayer";
  protected static final String EXOPLAYER_ERROR = "exoplayer_error";
  public static final String EXOPLAYER_LOAD_ERROR = "exoplayer_load_error";

  /**
   * Tracks the asynchronous renderer build: IDLE after a new player is created or after a failure,
   * BUILDING from init until onRenderers, and BUILT once the player has been prepared with
   * renderers.
   */
  private static final int RENDERER_BUILDING_STATE_IDLE = 1;
  private static final int RENDERER_BUILDING_STATE_BUILDING = 2;
  private static final int RENDERER_BUILDING_STATE_BUILT = 3;

  /**
   * Slot indices into the renderer array handed to onRenderers, also used as the type argument for
   * track queries; RENDERER_COUNT is the renderer count the player is created with.
   */
  public static final int TYPE_VIDEO = 0;
  public static final int TYPE_AUDIO = 1;
  public static final int TYPE_TEXT = 2;
  public static final int TYPE_METADATA = 3;
  public static final int RENDERER_COUNT = 4;
  private static final String USER_AGENT = "TurnerVideoPlayer";
  
  private boolean backgrounded;
  /**
   * Chooses in onHidden between releasing the player and keeping it running with video disabled.
   */
  private boolean enableBackgroundAudio;

  /**
   * True means the next buildPlayer must start a fresh renderer build; cleared after the builder's
   * init, set again on release and on every error, and isPrepared reports its inverse.
   */
  private boolean playerNeedsPrepare = true;
  private SurfaceView surfaceView;
  private SubtitleLayout subtitleView;

  private Surface surface;
  private ExoPlayer exoPlayer;
  private int rendererBuildingState;
  private TrackRenderer videoRenderer;
  private TrackRenderer audioRenderer;
  /**
   * Last values passed to onStateChanged, compared in maybeReportPlayerState to suppress repeats;
   * lastReportedPlayWhenReady is only updated while READY.
   */
  private int lastReportedPlaybackState;
  private boolean lastReportedPlayWhenReady;
  /**
   * Video track index saved while backgrounded and restored when returning to the foreground.
   */
  private int videoTrackToRestore;
  /**
   * Set once playback reaches READY with playWhenReady; start() uses it to choose between resume
   * and play events.
   */
  private boolean hasStartedPlayback;
  /**
   * Volume as a 0 to 1 fraction; setVolume(75) stores 0.75 and getVolume turns it back into 75.
   */
  private float volume = 1f;

  /**
   * Latest video format from onDownstreamFormatChanged, the source of bitrate, frame rate and
   * resolution; reset to null on every rebuild.
   */
  private Format videoFormat;
  private BandwidthMeter bandwidthMeter;
  private CodecCounters codecCounters;
  private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

  /**
   * Subclasses return the builder that assembles the renderers; buildPlayer calls init on it and
   * its results arrive through onRenderers or onRenderersError.
   */
  protected abstract AbsAsyncRendererBuilder buildRendererBuilder(String userAgent);

  private AbsAsyncRendererBuilder rendererBuilder;

  /**
   * Created in the constructor, so it is bound to the looper of the constructing thread.
   */
  private final Handler mainHandler;

  public AbsExoPlayerManager(Context context) {
    this(context, null);
  }
  
  public AbsExoPlayerManager(Context context, ViewGroup container) {
    super(context, container);
    this.mainHandler = new Handler();
  }
  
  @Override
  public void create(ViewGroup container, int bitrate) {
    // Installs the shared cookie manager as the process default only if another handler is in
    // place, registers for audio capability changes, then attaches the views to the container.
    super.create(container, bitrate);
    
    CookieHandler currentHandler = CookieHandler.getDefault();
    if (currentHandler != ExoPlayerUtils.defaultCookieManager) {
      CookieHandler.setDefault(ExoPlayerUtils.defaultCookieManager);
    }
    audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getContext(), this);
    audioCapabilitiesReceiver.register();
    updateVideoFrame(container);
  }
  
  @Override
  public boolean isAudioOnlyAvailable() {
    return false;
  }
  
  @Override
  public void playAudioOnly() {
    
  }
  
  @Override
  public void returnToDefaultVideoMode() {
    
  }
  
  @Override
  public boolean hasClosedCaptions() {
    return false;
  }
  
  @Override 
  public void enableClosedCaptions(boolean enableCC) {
    
  }
	
  @Override
  protected void setSurfaceViewVisibility(boolean visible) {
    if (surfaceView != null) {
      // GONE rather than INVISIBLE, so the hidden surface takes no layout space.
      surfaceView.setVisibility((visible ? View.VISIBLE : View.GONE));
      surfaceView.setZOrderMediaOverlay(true);
    }
  }
  
  @Override
  public void updateVideoFrame(ViewGroup container) {
    // Moves the views to a new container: the existing SurfaceView is detached from its old parent
    // and reused, while a new SubtitleLayout replaces the old one.
    if (surfaceView != null && surfaceView.getParent() != null
        && surfaceView.getParent() instanceof ViewGroup) {
      ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
    }

    if (surfaceView == null) {
      surfaceView = new SurfaceView(getContext());
    }

    surfaceView.getHolder().addCallback(this);
    
    if (subtitleView != null && subtitleView.getParent() != null && subtitleView.getParent() instanceof ViewGroup) {
      ((ViewGroup) subtitleView.getParent()).removeView(subtitleView);
    }
    this.container = container;
    subtitleView = new SubtitleLayout(getContext());
    // The surface is added before the subtitles so the subtitle layer is drawn above the video;
    // with a null container both views stay detached.
    if (container != null) {
      container.addView(surfaceView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      container.addView(subtitleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }

  @Override
  public MediaController.MediaPlayerControl getMediaPlayerControl() {
    return this;
  }
	
	@Override
	public double getContentDuration() {
		// Raw player duration in milliseconds; requires a live player.
		return exoPlayer.getDuration();
	}

	@Override
	public int getCurrentBitrate() {
		return videoFormat != null ? videoFormat.bitrate : 0;
	}

	@Override
	public float getCurrentFps() {
		return videoFormat != null ? videoFormat.frameRate : 0;
	}

	@Override
	public int[] getVideoResolution() {
		// Width and height of the latest video format, or null until a format has been reported.
		return videoFormat != null ? new int[] {videoFormat.width, videoFormat.height} : null;
	}
	
  @Override
  protected boolean buildPlayer() {
    // Proceeds only when the base class allows a build; on success the surface is attached and
    // true is returned.
    if (super.buildPlayer()) {
      if (exoPlayer == null) {
        // A new player gets four renderer slots with 1000 ms minimum buffer and 5000 ms minimum
        // rebuffer, and the saved caption index and position are applied before any renderers
        // exist.
        exoPlayer = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        exoPlayer.addListener(this);
        lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
        rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
        setSelectedClosedCaptioningIndex(getSavedCcIndex());
        exoPlayer.seekTo(getSavedPosition());
        playerNeedsPrepare = true;
      }
      if (playerNeedsPrepare) {
        // A rebuild stops a prepared player and cancels any pending builder, so a stale build
        // cannot deliver renderers into the new one.
        if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT) {
          exoPlayer.stop();
        }
        if (this.rendererBuilder != null) {
          this.rendererBuilder.cancel();
        }
        videoFormat = null;
        videoRenderer = null;
        audioRenderer = null;
        volume = 1f;
        rendererBuildingState = RENDERER_BUILDING_STATE_BUILDING;
        // Reporting here makes listeners see PREPARING, because getPlaybackState maps the BUILDING
        // state to it.
        maybeReportPlayerState();
        this.rendererBuilder = buildRendererBuilder(Util.getUserAgent(getContext(), USER_AGENT));
        this.rendererBuilder.init();
        playerNeedsPrepare = false;
      }
      // Attach the current surface.
      setSurface(surfaceView.getHolder().getSurface());
      return true;
    }
    return false;
  }

  @Override
  public String getPlayerType() {
    return EXOPLAYER;
  }

	@Override
	public String getPlayerVersion() {
		return "1.5.11";
	}
  
  @Override
  public void setCaptionStyle(float textSizeScaleRatio, int font) {
    // Caption text size is 0.0533 scaled by the ratio, so a ratio of 1.5 gives about 0.08; colors
    // and edges keep the defaults and only the typeface changes.
    subtitleView.setFractionalTextSize(0.0533f * textSizeScaleRatio);
    subtitleView.setStyle(new CaptionStyleCompat(
      CaptionStyleCompat.DEFAULT.foregroundColor,
      CaptionStyleCompat.DEFAULT.backgroundColor,
      CaptionStyleCompat.DEFAULT.windowColor,
      CaptionStyleCompat.DEFAULT.edgeType,
      CaptionStyleCompat.DEFAULT.edgeColor,
      getTypeface(font)));
  }
  
  // Maps a caption font setting to a system font family.
  private Typeface getTypeface(int font) {
    // Any font value not listed falls back to Typeface.DEFAULT.
    Typeface typeFace = Typeface.DEFAULT;
    switch(font) {
      case CcFontType.FontType.MONOSPACED_SERIF:
        typeFace = Typeface.create("serif-monospace", Typeface.NORMAL);
        break;
      case CcFontType.FontType.PROPORTIONAL_SERIF:
        typeFace = Typeface.create("serif", Typeface.NORMAL);	
        break;
      case CcFontType.FontType.MONOSPACED_SANS_SERIF:
        typeFace = Typeface.create("sans-serif-monospace", Typeface.NORMAL);	
        break;
      case CcFontType.FontType.PROPORTIONAL_SANS_SERIF:
        typeFace = Typeface.create("sans-serif", Typeface.NORMAL);
        break;
      case CcFontType.FontType.CASUAL:
        typeFace = Typeface.create("casual", Typeface.NORMAL);
        break;
      case CcFontType.FontType.CURSIVE:
        typeFace = Typeface.create("cursive", Typeface.NORMAL);
        break;
      case CcFontType.FontType.SMALL_SCAPS:
        typeFace = Typeface.create("sans-serif-smallcaps", Typeface.NORMAL);
        break;
      default:
        break;
    }
    return typeFace;
  }

  @Override
  public int getVolume() {
    return Math.round(volume * 100.0f);
  }
  
  @Override
  public void setVolume(int newVolume) {
    // The volume is stored even with no player or audio renderer; onRenderers later reapplies the
    // saved volume. The message is delivered asynchronously on the playback thread.
    volume = newVolume / 100.0f;
    if (exoPlayer != null) {
      if (audioRenderer != null) {
        exoPlayer.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, volume);
      }
    }
  }
  
  private List<String> getTracks(int type) {
    // One display name per track of the given type, built from each track's format; an empty list
    // when there is no player.
    List<String> trackNames = new ArrayList<String>();
    if (exoPlayer != null) {
      int track = exoPlayer.getTrackCount(type);
      
      for (int i = 0; i < track; i++) {
        trackNames.add(ExoPlayerUtils.buildTrackName(exoPlayer.getTrackFormat(type, i)));
      }
    }
    return trackNames;
  }
  
  public int getSelectedTrack(int type) {
    return exoPlayer != null ? exoPlayer.getSelectedTrack(type) : ExoPlayer.TRACK_DISABLED;
  }
  
  public void setSelectedTrack(int type, int index) {
    if (exoPlayer != null) {
      exoPlayer.setSelectedTrack(type, index);
    }
    // Disabling the text track also clears the cues on screen, even with no player.
    if (type == TYPE_TEXT && index < 0) {
      onCues(Collections.<Cue>emptyList());
    }
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
    pushSurface(false);
  }

  public int getPlaybackState() {
    // While renderers are being built the player itself is still idle, so PREPARING is reported
    // instead; outside that case a live player is required.
    if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILDING) {
      return ExoPlayer.STATE_PREPARING;
    }
    int playerState = exoPlayer.getPlaybackState();
    if (rendererBuildingState == RENDERER_BUILDING_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE) {
      // This is an edge case where the renderers are built, but are still being passed to the player's playback thread.
      return ExoPlayer.STATE_PREPARING;
    }
    return playerState;
  }

  private void maybeReportPlayerState() {
    // Calls onStateChanged only when either value differs; the fields are updated after the call,
    // so onStateChanged still sees the previous state when it compares.
    boolean playWhenReady = exoPlayer.getPlayWhenReady();
    int playbackState = getPlaybackState();
    if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
      onStateChanged(playWhenReady, playbackState);
      if (playbackState == ExoPlayer.STATE_READY) {
        lastReportedPlayWhenReady = playWhenReady;
      }
      lastReportedPlaybackState = playbackState;
    }
  }

  private void pushSurface(boolean blockForSurfacePush) {
    // A no-op until renderers exist; the blocking send waits until the playback thread has applied
    // the surface, used when the surface is going away.
    if (videoRenderer == null) {
      return;
    }
    if (blockForSurfacePush) {
      exoPlayer.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    } else {
      exoPlayer.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
    }
  }

  public void blockingClearSurface() {
    surface = null;
    pushSurface(true);
  }

  private void releasePlayer() {
    if (exoPlayer != null) {
      // Listeners are notified before teardown; the pending builder is cancelled, the player
      // released and dropped, and the next buildPlayer starts from scratch.
      onReleased();
      playerNeedsPrepare = true;
      lastReportedPlayWhenReady = false;
      if (this.rendererBuilder != null) {
        this.rendererBuilder.cancel();
        this.rendererBuilder = null;
      }
      exoPlayer.release();
      exoPlayer = null;
    }
  }

  private void onShown() {
    // Without a player it builds one and resumes only if the base class says so; an existing
    // player survived in the background, so only its video is restored.
    if (exoPlayer == null) {
      // Build the player, and resume playback if necessary.
      if (buildPlayer()) {
        exoPlayer.setPlayWhenReady(shouldResumePlayback());
      }
    } else {
      setBackgrounded(false);
    }
  }

  private void onHidden() {
    // Without background audio a playing player first reports a pause, then is released; otherwise
    // it keeps running with video disabled.
    if (!enableBackgroundAudio) {
      if(exoPlayer != null && exoPlayer.getPlayWhenReady()) {
        onContentPause();
      }
      releasePlayer();
    } else {
      setBackgrounded(true);
    }
  }

  public void setBackgrounded(boolean backgrounded) {
    // Repeated calls with the same value do nothing. Backgrounding saves and disables the video
    // track and clears the surface with a blocking call; foregrounding restores the saved track,
    // and surfaceCreated reattaches the surface.
    if (this.backgrounded == backgrounded) {
      return;
    }
    this.backgrounded = backgrounded;
    if (backgrounded) {
      videoTrackToRestore = getSelectedTrack(TYPE_VIDEO);
      setSelectedTrack(TYPE_VIDEO, ExoPlayer.TRACK_DISABLED);
      blockingClearSurface();
    } else {
      setSelectedTrack(TYPE_VIDEO, videoTrackToRestore);
    }
  }

  public void onStateChanged(boolean playWhenReady, int playbackState) {
    // Maps player states to content events; READY raises onPrepared whenever playWhenReady is
    // committed, and onBufferComplete only after BUFFERING.
    switch (playbackState) {
      case ExoPlayer.STATE_BUFFERING:
        onBufferStart();
        break;
      case ExoPlayer.STATE_READY:
        if (exoPlayer.isPlayWhenReadyCommitted()) {
          onPrepared();
        }
        if (lastReportedPlaybackState == ExoPlayer.STATE_BUFFERING) {
          onBufferComplete();
        }
        if (playWhenReady) {
          hasStartedPlayback = true;
          // Play versus resume depends on lastReportedPlayWhenReady: on the first start BUFFERING
          // then READY(true) reaches here with it still false, giving onContentPlay, while a stall
          // during playback READY(true), BUFFERING, READY(true) gives onContentResume.
          if (lastReportedPlaybackState == ExoPlayer.STATE_BUFFERING) {
            if (!lastReportedPlayWhenReady) {
              onContentPlay();
            } else {
              onContentResume();
            }
          }
        }
        break;
      case ExoPlayer.STATE_ENDED:
        onContentComplete();
        break;
      default:
        break;
    }
    Logger.d(TAG, "onStateChanged " + playbackState);
  }

  public void onError(Exception e) {
    // Errors without a code pass an empty code.
    onError(e, "");
  }

  public void onError(Exception e, String code) {
    // Forces the next buildPlayer to rebuild renderers, then hands the code and exception message
    // to the base class.
    playerNeedsPrepare = true;
    onError(code, e.getMessage());
  }

  Looper getPlaybackLooper() {
    // Requires a live player.
    return exoPlayer.getPlaybackLooper();
  }

  Handler getMainHandler() {
    return mainHandler;
  }

  // ExoPlayer.Listener implementation
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    maybeReportPlayerState();
  }

  @Override
  public void onPlayerError(ExoPlaybackException exception) {
    // Resets the build state so getPlaybackState no longer reports PREPARING from a build.
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    onError(exception, EXOPLAYER_ERROR);
  }

  @Override
  public void onPlayWhenReadyCommitted() {
    
  }
	
  // SurfaceHolder.Callback implementation
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Without a player the surface is taken from the holder when buildPlayer runs.
    if (exoPlayer != null) {
      setSurface(holder.getSurface());
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    // Do nothing.
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Blocking, so the renderer stops using the surface before the SurfaceView frees it.
    if (exoPlayer != null) {
      blockingClearSurface();
    }
  }

  // AudioCapabilitiesReceiver.Listener methods
  @Override
  public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
    // Rebuilds the whole player so the renderers match the new audio capabilities, carrying over
    // whether it was playing.
    if (exoPlayer == null) {
      return;
    }
    Logger.d(TAG, "onAudioCapabilitiesChanged");
    boolean wasPlaying = exoPlayer.getPlayWhenReady();
    releasePlayer();
    if(buildPlayer()) {
      exoPlayer.setPlayWhenReady(wasPlaying);
    }
    setBackgrounded(backgrounded);
  }
  
  @Override
  public boolean isPrepared() {
    return !playerNeedsPrepare;
  }
  
  @Override
	protected void prepareAndPlay() {
		// Any existing player is always discarded before building and starting a new one.
		releasePlayer();
		if(buildPlayer()) {
      exoPlayer.setPlayWhenReady(true);
    }
	}

  @Override
	public List<String> getClosedCaptioningItems() {
		// Closed-caption items map to text tracks and audio tracks to the audio slot, so indices
		// are player track indices.
		return getTracks(TYPE_TEXT);
	}
	
	@Override
	public int getSelectedClosedCaptioningIndex() {
		return getSelectedTrack(TYPE_TEXT);
	}
	
	@Override
	public void setSelectedClosedCaptioningIndex(int index) {
		setSelectedTrack(TYPE_TEXT, index);
	}

  @Override
	public List<String> getAudioTracks() {
		return getTracks(TYPE_AUDIO);
	}
	
	@Override
	public int getSelectedAudioTrack() {
		return getSelectedTrack(TYPE_AUDIO);
	}
	
	@Override
	public void setSelectedAudioTrack(int index) {
		setSelectedTrack(TYPE_AUDIO, index);
	}
  
  @Override
  public void onStart() {
    super.onStart();
    // From API 24 an activity can stay visible while paused in multi-window mode, so start and
    // stop drive show and hide there, and resume and pause below it.
    if (Util.SDK_INT > 23) {
      onShown();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (Util.SDK_INT <= 23) {
      onShown();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // State is saved on every pause, whatever the SDK, so a rebuilt player can restore position,
    // captions and volume; with no player the position saved is 0.
    setSavedPosition(getCurrentPosition());
    setSavedCcIndex(getSelectedClosedCaptioningIndex());
    setSavedVolume(getVolume());
    if (Util.SDK_INT <= 23) {
      onHidden();
    }
  }
  
  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT > 23) {
      onHidden();
    }
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    // Failures are logged rather than thrown.
    try {
      audioCapabilitiesReceiver.unregister();
      releasePlayer();
    } catch (Exception e) {
      Log.e(TAG, "Could not unregister AudioCapabilitiesReceiver or release Player", e);
    }
  }
  
  // HlsSampleSource.EventListener
  @Override
  public void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs) {
    // Only the video source id is tracked; a listener hears of the first format and of bitrate
    // changes, so 800000 to 800000 is silent while 800000 to 1200000 is reported. The format is
    // stored every time so frame rate and resolution stay current.
    if (sourceId == TYPE_VIDEO) {
      // Report only when the bitrate actually changes.
      if ( (videoFormat==null || (videoFormat.bitrate != format.bitrate) ) && playbackListener != null) {
        playbackListener.onBitrateChanged(getVideoUrl(), format.bitrate);
      }
      videoFormat = format;
    }
  }

  @Override
  public void onLoadCanceled(int sourceId, long bytesLoaded) {
    
  }

  @Override
  public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
    
  }
  
  @Override
  public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs) {
    
  }
  
  @Override
  public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
    
  }
  
  @Override
  public void onLoadError(int sourceId, IOException e) {
    // Load failures carry the load error code; the other codec and audio errors below use the
    // single-argument form with an empty code.
    onError(e, EXOPLAYER_LOAD_ERROR);
  }

  @Override
  public void onDrawnToSurface(Surface surface) {
    
  }
  
  @Override
  public void onDroppedFrames(int count, long elapsed) {
    
  }
  
  @Override
  public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    if (playbackListener != null) {
      // Forwards size and pixel aspect ratio; the unapplied rotation is not passed on.
      playbackListener.onDimensionsChange(width, height, pixelWidthHeightRatio);
    }
  }
  
  @Override
  public void onAudioTrackInitializationError(AudioTrack.InitializationException e) {
    onError(e);
  }
  
  @Override
  public void onAudioTrackWriteError(AudioTrack.WriteException e) {
    onError(e);
  }
  
  @Override
  public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    
  }
  
  @Override
  public void onCryptoError(MediaCodec.CryptoException e) {
    onError(e);
  }
  
  @Override
  public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
    
  }

  @Override
  public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException e) {
    onError(e);
  }
  
  // MetadataRenderer listener
  @Override
  public void onMetadata(List<Id3Frame> id3Frames) {
    // Collects key and value pairs: PRIV frames give their id and payload decoded as UTF-8, and
    // text information frames give their id and description. TXXX, GEOB and other frames are only
    // logged.
    List<KeyValueItem> metadata = new ArrayList<>();
    for (Id3Frame id3Frame : id3Frames) {
      if (id3Frame instanceof TxxxFrame) {
        TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
        Logger.i(TAG, String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id, txxxFrame.description, txxxFrame.value));
      } else if (id3Frame instanceof PrivFrame) {
        PrivFrame privFrame = (PrivFrame) id3Frame;
        Logger.i(TAG, String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
        String data = null;
        try {
          data = new String(privFrame.privateData, 0, privFrame.privateData.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          Logger.e(TAG, e.getMessage());
        }
        metadata.add(new KeyValueItem(privFrame.id, data));
      } else if (id3Frame instanceof GeobFrame) {
        GeobFrame geobFrame = (GeobFrame) id3Frame;
        Logger.i(TAG, String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s", geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
      } else if (id3Frame instanceof TextInformationFrame) {
        TextInformationFrame textInformationFrame = (TextInformationFrame) id3Frame;
        Logger.i(TAG, String.format("ID3 TimedMetadata %s: description=%s", textInformationFrame.id, textInformationFrame.description));
        metadata.add(new KeyValueItem(id3Frame.id, textInformationFrame.description));
      } else {
        Logger.i(TAG, String.format("ID3 TimedMetadata %s %s", id3Frame.id, id3Frame.getClass().toString()));
      }
    }
    // Listeners are called only when at least one pair was collected.
    if (metadata.size() > 0) {
      onTimedMetadata(metadata);
    }
  }
  
  // Text Renderer
  @Override
  public void onCues(List<Cue> cues) {
    if (subtitleView != null) {
      subtitleView.setCues(cues);
    }
  }

  // AbsAsyncRendererBuilder.RenderersListener
  @Override
  public void onRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
    // The player may have been released while the build ran; the renderers are then dropped and an
    // error reported.
    if (exoPlayer == null) {
      // The player may have been released while the renderers were being built.
      onError(new RuntimeException("Error building renderers."));
      return;
    }
    // Empty slots get a DummyTrackRenderer so prepare always receives a complete array.
    for (int i = 0; i < RENDERER_COUNT; i++) {
      if (renderers[i] == null) {
        renderers[i] = new DummyTrackRenderer();
      }
    }
    // Complete preparation.
    this.videoRenderer = renderers[TYPE_VIDEO];
    // Codec counters come from the video renderer if it is codec-based, otherwise from the audio
    // renderer, otherwise none.
    this.codecCounters = videoRenderer instanceof MediaCodecTrackRenderer
        ? ((MediaCodecTrackRenderer) videoRenderer).codecCounters
        : renderers[TYPE_AUDIO] instanceof MediaCodecTrackRenderer ? ((MediaCodecTrackRenderer) renderers[TYPE_AUDIO]).codecCounters : null;
    this.bandwidthMeter = bandwidthMeter;
    this.audioRenderer = renderers[TYPE_AUDIO];
    // The surface is pushed before prepare so the video renderer has its target when playback
    // begins; the volume is applied last, once the audio renderer is known.
    pushSurface(false);
    exoPlayer.prepare(renderers);
    rendererBuildingState = RENDERER_BUILDING_STATE_BUILT;
    setVolume(getSavedVolume());
  }

  @Override
  public void onRenderersError(Exception e) {
    // Drops the build state and reports it, so listeners leave PREPARING before the error arrives.
    rendererBuildingState = RENDERER_BUILDING_STATE_IDLE;
    maybeReportPlayerState();
    onError(e);
  }
  
  // MediaPlayerControl
  @Override
  public void start() {
    if (exoPlayer != null) {
      // A content event fires here only when paused at READY; otherwise onStateChanged raises it
      // when READY is reached.
      if(exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY && !exoPlayer.getPlayWhenReady()) {
        if (hasStartedPlayback) {
          onContentResume();
        } else {
          onContentPlay();
        }
      }
      exoPlayer.setPlayWhenReady(true);
    }
  }

  @Override
  public void pause() {
    if (exoPlayer != null) {
      // The pause event fires only if playback was requested.
      if (exoPlayer.getPlayWhenReady()) {
        onContentPause();
      }
      exoPlayer.setPlayWhenReady(false);
    }
  }

  @Override
  public int getDuration() {
    // An unknown duration of -1 falls back to the buffered position; values are cast to int
    // milliseconds.
    return exoPlayer != null ? (int) (exoPlayer.getDuration() == -1 ? exoPlayer.getBufferedPosition() : exoPlayer.getDuration()) : 0;
  }

  @Override
  public int getCurrentPosition() {
    Logger.d(TAG, "getCurrentPosition");
    return exoPlayer != null ? (int) exoPlayer.getCurrentPosition() : 0;
  }

  @Override
  public void seekTo(int milliseconds) {
    if (exoPlayer != null) {
      // The seek is reported before it is issued, so the current position is still the old one.
      onContentSeek(exoPlayer.getCurrentPosition(), milliseconds);
      exoPlayer.seekTo(milliseconds);
    }
  }

  @Override
  public boolean isPlaying() {
    // Reflects playWhenReady, so it is also true while buffering.
    return exoPlayer != null ? exoPlayer.getPlayWhenReady() : false;
  }

  @Override
  public int getBufferPercentage() {
    return exoPlayer != null ? exoPlayer.getBufferedPercentage() : 0;
  }

  @Override
  public boolean canPause() {
    return true;
  }

  @Override
  public boolean canSeekBackward() {
    return true;
  }

  @Override
  public boolean canSeekForward() {
    return true;
  }

  @Override
  public int getAudioSessionId() {
    throw new UnsupportedOperationException();
  }

  @Override
  public void reset() {
    
  }
}
