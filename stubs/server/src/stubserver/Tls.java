package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Part of the stand-in server: its https, for the server side (the key store) and the client side
 * (trusting it). Robolectric puts Conscrypt first among the security providers when a test starts,
 * and the JDK's own TLS then fails, so each use takes the TLS of the provider in force at that time.
 */
final class Tls {

    private static KeyStore keys;
    private static KeyStore trust;
    private static char[] pass;
    private static final Map<String, SSLContext> contexts = new ConcurrentHashMap<>();

    private Tls() {
    }

    static void init(KeyStore keyStore, KeyStore trustStore, char[] password) {
        keys = keyStore;
        trust = trustStore;
        pass = password;
    }

    static SSLContext current(boolean server) {
        String provider = Security.getProvider("Conscrypt") != null ? "Conscrypt" : "SunJSSE";
        return contexts.computeIfAbsent(provider + server, k -> build(provider, server));
    }

    private static SSLContext build(String provider, boolean server) {
        try {
            SSLContext c = SSLContext.getInstance("TLS", provider);
            if (server) {
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(keys, pass);
                c.init(kmf.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                c.init(null, tmf.getTrustManagers(), null);
            }
            return c;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An SSLContext that hands every call to the current one. */
    static SSLContext context(final boolean server) {
        // Made with a null provider, so getProvider() returns null here, unlike a context from
        // SSLContext.getInstance.
        return new SSLContext(new SSLContextSpi() {
            // Does nothing: the key managers, trust managers and random source passed to init are
            // ignored, unlike a JDK SSLContext, where init installs them. This context keeps using
            // the stores given to Tls.init.
            @Override
            protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) throws KeyManagementException {
            }

            @Override
            protected SSLSocketFactory engineGetSocketFactory() {
                return socketFactory();
            }

            @Override
            protected SSLServerSocketFactory engineGetServerSocketFactory() {
                return current(server).getServerSocketFactory();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine() {
                return current(server).createSSLEngine();
            }

            @Override
            protected SSLEngine engineCreateSSLEngine(String host, int port) {
                return current(server).createSSLEngine(host, port);
            }

            @Override
            protected SSLSessionContext engineGetServerSessionContext() {
                return current(server).getServerSessionContext();
            }

            @Override
            protected SSLSessionContext engineGetClientSessionContext() {
                return current(server).getClientSessionContext();
            }

            @Override
            protected SSLParameters engineGetDefaultSSLParameters() {
                return current(server).getDefaultSSLParameters();
            }

            @Override
            protected SSLParameters engineGetSupportedSSLParameters() {
                return current(server).getSupportedSSLParameters();
            }
        }, null, "TLS") {
        };
    }

    /** The client's socket factory, handing every call to the current one. */
    static SSLSocketFactory socketFactory() {
        // createSocket(Socket, InputStream, boolean) is not passed on. It throws
        // UnsupportedOperationException, as the SSLSocketFactory base class does, unlike the
        // SunJSSE factory this may wrap.
        return new SSLSocketFactory() {
            private SSLSocketFactory delegate() {
                return current(false).getSocketFactory();
            }

            @Override
            public String[] getDefaultCipherSuites() {
                return delegate().getDefaultCipherSuites();
            }

            @Override
            public String[] getSupportedCipherSuites() {
                return delegate().getSupportedCipherSuites();
            }

            @Override
            public Socket createSocket() throws IOException {
                return delegate().createSocket();
            }

            @Override
            public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
                return delegate().createSocket(s, host, port, autoClose);
            }

            @Override
            public Socket createSocket(String host, int port) throws IOException {
                return delegate().createSocket(host, port);
            }

            @Override
            public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
                return delegate().createSocket(host, port, local, localPort);
            }

            @Override
            public Socket createSocket(InetAddress host, int port) throws IOException {
                return delegate().createSocket(host, port);
            }

            @Override
            public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
                return delegate().createSocket(host, port, local, localPort);
            }
        };
    }
}
