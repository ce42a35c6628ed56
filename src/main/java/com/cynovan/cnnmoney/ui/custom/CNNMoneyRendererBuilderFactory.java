/*
 * Picks an ExoPlayer renderer builder for a video URI. The content type is inferred from the URI's
 * last path segment: TYPE_OTHER gets an ExtractorRendererBuilder, and any other type gets the
 * DefaultAsyncRendererBuilder. Both use the manager's context and maximum bitrate.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer.util.Util;
import com.valdano.android.videoplayer.exoplayer.AbsAsyncRendererBuilder;
import com.valdano.android.videoplayer.exoplayer.DefaultAsyncRendererBuilder;
import com.valdano.android.videoplayer.exoplayer.ExoPlayerManager;

public class CNNMoneyRendererBuilderFactory implements ExoPlayerManager.AbsAsyncRendererBuilderFactory{

    /**
     * {@inheritDoc}
     */
    @Override
    public AbsAsyncRendererBuilder build(Uri contentURI, String userAgent, ExoPlayerManager manager) {
        return getRendererBuilder(contentURI, userAgent, manager);
    }

    private AbsAsyncRendererBuilder getRendererBuilder(Uri contentUri, String userAgent, ExoPlayerManager exoPlayerManager) {
        AbsAsyncRendererBuilder builder;
        // Passing an empty extension means the type always comes from the URI's path.
        switch (inferContentType(contentUri, "")) {
            case Util.TYPE_OTHER:
                builder = new ExtractorRendererBuilder(exoPlayerManager.getContext(), userAgent,
                        contentUri.toString(), exoPlayerManager.getMaxBitrate(), exoPlayerManager);
                break;
            default:
                builder = new DefaultAsyncRendererBuilder(exoPlayerManager.getContext(), userAgent,
                        contentUri.toString(), exoPlayerManager.getMaxBitrate(), exoPlayerManager);
                break;
        }
        return builder;
    }

    private static int inferContentType(Uri uri, String fileExtension) {
        // A non-empty extension would be checked in place of the path, with a dot added in front,
        // e.g. "m3u8" is checked as ".m3u8".
        String lastPathSegment = !TextUtils.isEmpty(fileExtension) ? "." + fileExtension
                : uri.getLastPathSegment();
        return Util.inferContentType(lastPathSegment);
    }
}
