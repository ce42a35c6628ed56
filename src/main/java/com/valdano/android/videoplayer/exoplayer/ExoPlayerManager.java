/*
 * Player manager that chooses the renderer builder. An optional factory set beforehand gets the
 * first chance, and a default builder using the manager's video URL and maximum bitrate is the
 * fallback.
 */
package com.valdano.android.videoplayer.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;

public class ExoPlayerManager extends AbsExoPlayerManager
{
	
	private AbsAsyncRendererBuilderFactory mAbsAsyncRendererBuilderFactory;
	
	public ExoPlayerManager(Context context)
	{
		super(context);
	}
	
	public ExoPlayerManager(Context context, ViewGroup holder)
	{
		super(context, holder);
	}
	
	/**
	 * Takes effect the next time a renderer builder is requested; passing null restores the
	 * default builder.
	 */
	public void setAbsAsyncRendererBuilderFactory(AbsAsyncRendererBuilderFactory factory)
	{
		mAbsAsyncRendererBuilderFactory = factory;
	}
	@Override
	protected AbsAsyncRendererBuilder buildRendererBuilder(String userAgent)
	{
		return getRendererBuilder(userAgent);
	}
	
	private AbsAsyncRendererBuilder getRendererBuilder(String userAgent)
    {
        Uri contentUri = Uri.parse(getVideoUrl());
        AbsAsyncRendererBuilder builder = null;
        
        if(mAbsAsyncRendererBuilderFactory != null)
        {
        	builder = mAbsAsyncRendererBuilderFactory.build(contentUri, userAgent, this);
        }
        
        // The default builder is used when the factory is unset or returns null. The factory
        // receives the URL parsed as a Uri, while the default builder takes the raw string.
        return builder == null ? new DefaultAsyncRendererBuilder(getContext(), userAgent, getVideoUrl(), getMaxBitrate(), this) : builder;
    }
	
	public interface AbsAsyncRendererBuilderFactory
	{
		 AbsAsyncRendererBuilder build(Uri contentUri, String userAgent, ExoPlayerManager exoPlayerManager);
	}

}
