package stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Part of the stand-in server: the older screens ask markets.money.cynovan.com for paths that
 * begin with "//" (".com//services/api/mobile/..."), a request line the JDK HttpServer refuses.
 * The hosts file puts that host on 127.0.0.2, where this front passes each connection on to the
 * server on 127.0.0.1 (https untouched), folding a request path's leading "//" into "/".
 */
final class SlashFront {
    static final String ADDRESS = "127.0.0.2";

    private SlashFront() {
    }

    static void start() {
        listen(80, true);
        listen(443, false);
    }

    private static void listen(final int port, final boolean http) {
        ServerSocket bound = null;
        try {
            // like StubServer, wait while another JVM holds the port
            for (long end = System.currentTimeMillis() + 180000; bound == null; ) {
                try {
                    bound = new ServerSocket(port, 64, InetAddress.getByName(ADDRESS));
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("front on " + ADDRESS + ":" + port + " did not start", e);
        }
        final ServerSocket server = bound;
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                try {
                    Socket upstream = new Socket("127.0.0.1", port);
                    daemon(() -> pipe(client.getInputStream(), upstream.getOutputStream(), http, client, upstream));
                    daemon(() -> pipe(upstream.getInputStream(), client.getOutputStream(), false, client, upstream));
                } catch (IOException e) {
                    client.close();
                }
            }
        });
    }

    interface Io {
        void run() throws IOException;
    }

    private static void daemon(Io io) {
        Thread t = new Thread(() -> {
            try {
                io.run();
            } catch (IOException ignored) {
                // the connection closed
            }
        }, "stub-front");
        t.setDaemon(true);
        t.start();
    }

    /** Copies in to out; for http, at each request start the path's leading slashes become one. */
    private static void pipe(InputStream raw, OutputStream rawOut, boolean http, Socket a, Socket b) throws IOException {
        InputStream in = new BufferedInputStream(raw);
        OutputStream out = new BufferedOutputStream(rawOut);
        // 0: at a request line's method, 1: after its space, 2: in the rest of the request
        int state = http ? 0 : 2;
        int tail = 0;
        try {
            int c;
            while ((c = in.read()) != -1) {
                if (state == 1 && c == '/') {
                    in.mark(1);
                    while (in.read() == '/') {
                        in.mark(1);
                    }
                    in.reset();
                    state = 2;
                } else if (state == 0 && c == ' ') {
                    state = 1;
                } else if (state == 1) {
                    state = 2;
                }
                out.write(c);
                tail = (tail << 8 | c) & 0xFFFFFFFF;
                if (http && tail == 0x0D0A0D0A) {
                    state = 0;
                }
                if (in.available() == 0) {
                    out.flush();
                }
            }
            out.flush();
        } finally {
            a.close();
            b.close();
        }
    }
}
