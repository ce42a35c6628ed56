package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the web servers the app calls (every host in stubs/server/hosts). One JDK
 * HttpServer on 127.0.0.1:80 and one HttpsServer on 127.0.0.1:443 hand each request to the handler
 * registered for its Host header and the longest matching path prefix. The JVM resolves the hosts
 * through -Djdk.net.hosts.file=stubs/server/hosts; for https, start() makes a self-signed key store
 * with keytool (its names are the hosts of that file) and trusts it.
 */
public final class StubServer {

    public static final File ROOT = new File(System.getProperty("stubserver.root", "stubs/server"));
    public static final File DATA = new File(ROOT, "data");
    private static final String RUNNING = "stubserver.running";
    private static final String PASS = "changeit";
    private static final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    private StubServer() {
    }

    /**
     * Starts both servers once per JVM and registers every handler; later calls return at once.
     * While another JVM holds the ports (another test run), it waits for them up to three minutes.
     */
    public static synchronized void start() {
        if (System.getProperty(RUNNING) != null) {
            return;
        }
        try {
            SSLContext ssl = makeTls();
            HttpServer http = null;
            HttpsServer https = null;
            for (long end = System.currentTimeMillis() + 180000; https == null; Thread.sleep(500)) {
                try {
                    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 64);
                    https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 64);
                } catch (BindException e) {
                    if (http != null) {
                        http.stop(0);
                        http = null;
                    }
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            StreamApi.register();
            OldNewsApi.register();
            for (HttpServer s : new HttpServer[]{http, https}) {
                s.createContext("/", StubServer::dispatch);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
            }
            System.setProperty(RUNNING, "true");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /**
     * Sends requests for host whose path starts with pathPrefix to handler.
     */
    public static void route(String host, String pathPrefix, HttpHandler handler) {
        routes.put(host.toLowerCase() + pathPrefix, handler);
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase();
        if (host.indexOf(':') > 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        String key = host + ex.getRequestURI().getPath();
        HttpHandler best = null;
        int bestLen = -1;
        for (Map.Entry<String, HttpHandler> e : routes.entrySet()) {
            if (key.startsWith(e.getKey()) && e.getKey().length() > bestLen) {
                best = e.getValue();
                bestLen = e.getKey().length();
            }
        }
        try {
            if (best == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                best.handle(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void sendJson(HttpExchange ex, JsonElement json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The decoded query parameters; a repeated name keeps its values joined with ",".
     */
    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                params.merge(name, value, (a, b) -> a + "," + b);
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    public static byte[] data(String name) throws IOException {
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    public static JsonObject json(String name) throws IOException {
        return JsonParser.parseString(new String(data(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /**
     * A key store made by keytool for every host of the hosts file, and the trust store that
     * trusts it, set as the JVM's default for https.
     */
    private static SSLContext makeTls() throws Exception {
        Set<String> hosts = new LinkedHashSet<>();
        for (String line : Files.readAllLines(new File(ROOT, "hosts").toPath())) {
            String[] parts = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < parts.length; i++) {
                hosts.add("dns:" + parts[i]);
            }
        }
        File dir = Files.createTempDirectory("stubserver").toFile();
        File keys = new File(dir, "server.p12");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stand-in server", "-ext", "SAN=" + String.join(",", hosts),
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASS, "-keypass", PASS)
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyStore ts = KeyStore.getInstance("PKCS12");
        ts.load(null, null);
        ts.setCertificateEntry("stub", ks.getCertificate("stub"));
        File trust = new File(dir, "trust.p12");
        try (OutputStream out = new FileOutputStream(trust)) {
            ts.store(out, PASS.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");

        Tls.init(ks, ts, PASS.toCharArray());
        SSLContext.setDefault(Tls.context(false));
        HttpsURLConnection.setDefaultSSLSocketFactory(Tls.socketFactory());
        return Tls.context(true);
    }
}
