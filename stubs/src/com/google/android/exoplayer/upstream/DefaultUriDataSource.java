// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.upstream;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** Reads a uri (http, https, file) with the given user agent, reporting the bytes to the listener. */
public final class DefaultUriDataSource implements UriDataSource {
    private final TransferListener listener;
    private final String userAgent;

    /**
     * context goes unused in this stub; the library reads asset and content uris with it, which
     * URL rejects.
     */
    public DefaultUriDataSource(Context context, TransferListener listener, String userAgent) {
        this.listener = listener;
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(String uri) throws IOException {
        URLConnection connection = new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("Response code " + code + " for " + uri);
            }
        }
        return new FilterInputStream(connection.getInputStream()) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                int read = super.read(b, off, len);
                if (read > 0 && listener != null) {
                    listener.onBytesTransferred(read);
                }
                return read;
            }
        };
    }
}
