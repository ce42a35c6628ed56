/*
 * Concrete builder that creates each data source as a DefaultUriDataSource from the stored
 * context, the given transfer listener and the user agent; playlist loading and renderer assembly
 * are all inherited.
 */
package com.valdano.android.videoplayer.exoplayer;

import android.content.Context;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.TransferListener;
import com.google.android.exoplayer.upstream.UriDataSource;

public class DefaultAsyncRendererBuilder extends AbsAsyncRendererBuilder {
	
	public DefaultAsyncRendererBuilder(Context context, String userAgent, String url, int maxBitrate, AbsExoPlayerManager player) {
		super(context, userAgent, url, maxBitrate, player);
	}
	
	@Override
	protected UriDataSource buildDataSource(String userAgent, TransferListener listener) {
		return new DefaultUriDataSource(getContext(), listener, userAgent);
	}
}
