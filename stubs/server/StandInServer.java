/*
 * Stand-in for the SDK's own ad server and its dispatcher (config) server, for tests and examples.
 * One HTTPS server on 127.0.0.1 (JDK only) that serves what its data files hold for the request
 * it gets, records every request, and makes its own certificate at start.
 *
 * Run by hand: java stubs/server/StandInServer.java 8443
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class StandInServer {

    /** System property read by Constants.WebService for the dispatcher base URL. */
    private static final String DISPATCHER_URL_PROPERTY = "bluestack.dispatcher.url";
    /** System property read by RequestBuilder and MNGRequestBuilder for the ad server URL. */
    private static final String ADSERVER_URL_PROPERTY = "bluestack.adserver.url";

    private static final String ALIAS = "stand-in";
    private static final char[] PASSWORD = "stand-in".toCharArray();
    // Constants.WebService: initUrl(route) = BASE + "v<version>/" + route,
    // eventUrl(appId) = BASE + "v<version>/event/" + appId
    private static final Pattern EVENT_PATH = Pattern.compile("/v[^/]+/event/[^/]+");
    // adrequestUrl(appId) = BASE + "v<version>/adrequest-adn/" + appId
    private static final Pattern ADREQUEST_PATH = Pattern.compile("/v[^/]+/adrequest-adn/[^/]+");
    private static final Pattern CONFIG_PATH = Pattern.compile("/v[^/]+/([^/]+)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    /** One request as the server saw it. */
    public record Request(String method, String path, String query, Map<String, List<String>> headers, String body) {

        /** The decoded value of the first query parameter with this name, or null. */
        public String param(String name) {
            if (query == null) {
                return null;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                if (key.equals(name)) {
                    return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
            return null;
        }
    }

    private final Path dataDir;
    private final HttpsServer server;
    private final ExecutorService executor;
    private final SSLContext clientContext;
    private final List<Request> requests = new ArrayList<>();

    /** Starts on a free port with the data under stubs/server/data. */
    public StandInServer() throws IOException {
        this(Path.of("stubs", "server", "data"), 0);
    }

    /** Starts on a free port with the given data directory. */
    public StandInServer(Path dataDir) throws IOException {
        this(dataDir, 0);
    }

    private StandInServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        try {
            KeyStore keyStore = makeKeyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, PASSWORD);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);

            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            trusted.load(null, null);
            trusted.setCertificateEntry(ALIAS, keyStore.getCertificate(ALIAS));
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trusted);
            clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);

            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot set up TLS for the stand-in server", e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** A key pair and self-signed certificate for 127.0.0.1/localhost, made by the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        Path dir = Files.createTempDirectory("stand-in-server");
        Path file = dir.resolve("server.p12");
        try {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "7", "-dname", "CN=localhost",
                    "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", file.toString(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(file)) {
                keyStore.load(in, PASSWORD);
            }
            return keyStore;
        } finally {
            Files.deleteIfExists(file);
            Files.deleteIfExists(dir);
        }
    }

    /** https://127.0.0.1:PORT/ */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** An SSLContext that trusts exactly this server's certificate. */
    public SSLContext sslContext() {
        return clientContext;
    }

    /** Makes HttpsURLConnection in this JVM trust this server, and accept 127.0.0.1/localhost as its host name. */
    public void installTrust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        final HostnameVerifier previous = HttpsURLConnection.getDefaultHostnameVerifier();
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) ->
                "127.0.0.1".equals(host) || "localhost".equals(host) || previous.verify(host, session));
    }

    /** Points the SDK's dispatcher and ad server settings at this server and trusts it. */
    public StandInServer useAsBackend() {
        System.setProperty(DISPATCHER_URL_PROPERTY, baseUrl());
        System.setProperty(ADSERVER_URL_PROPERTY, baseUrl());
        installTrust();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** A copy of every request seen so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The first request whose path matches the regular expression (find), waiting up to the timeout; null if none came. */
    public Request awaitRequest(String pathRegex, long timeoutMillis) throws InterruptedException {
        Pattern pattern = Pattern.compile(pathRegex);
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (requests) {
            while (true) {
                for (Request request : requests) {
                    if (pattern.matcher(request.path()).find()) {
                        return request;
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Headers headers = new Headers();
            headers.putAll(exchange.getRequestHeaders());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(method, path, exchange.getRequestURI().getRawQuery(), headers, body);
            synchronized (requests) {
                requests.add(request);
                requests.notifyAll();
            }

            Matcher config = CONFIG_PATH.matcher(path);
            if ("POST".equals(method) && EVENT_PATH.matcher(path).matches()) {
                // EventSender reads this header as a number; 0 makes it send stored events right away.
                exchange.getResponseHeaders().set("Event-Rsync-Interval", "0");
                send(exchange, 200, null);
            } else if ("POST".equals(method) && ADREQUEST_PATH.matcher(path).matches()) {
                // AnalyticsTracker reads this header as a number, as EventSender does its own.
                exchange.getResponseHeaders().set("Adrequest-Rsync-Interval", "0");
                send(exchange, 200, null);
            } else if ("GET".equals(method) && "/".equals(path) && request.param("s") != null) {
                // Ad request (RequestBuilder / MNGRequestBuilder): data/ads/<s>_<rt>.json, else data/ads/<s>.json
                String s = request.param("s");
                String rt = request.param("rt");
                Path file = null;
                if (SAFE_NAME.matcher(s).matches()) {
                    if (rt != null && SAFE_NAME.matcher(rt).matches()) {
                        file = dataDir.resolve("ads").resolve(s + "_" + rt + ".json");
                    }
                    if (file == null || !Files.isRegularFile(file)) {
                        file = dataDir.resolve("ads").resolve(s + ".json");
                    }
                }
                sendFileOr404(exchange, file);
            } else if ("GET".equals(method) && config.matches()
                    && !"event".equals(config.group(1)) && !"adrequest-adn".equals(config.group(1))) {
                // Dispatcher config: the route name is the app id -> data/config/<appId>.json
                String appId = config.group(1);
                Path file = SAFE_NAME.matcher(appId).matches() ? dataDir.resolve("config").resolve(appId + ".json") : null;
                if (file != null && Files.isRegularFile(file)) {
                    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    exchange.getResponseHeaders().set("Expires",
                            format.format(new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000)));
                }
                sendFileOr404(exchange, file);
            } else {
                // Impressions, click trackers and anything else: the file under data/content for /content/<name>, else empty.
                Path file = null;
                if (path.startsWith("/content/")) {
                    Path contentDir = dataDir.resolve("content").normalize();
                    Path candidate = contentDir.resolve(path.substring("/content/".length())).normalize();
                    if (candidate.startsWith(contentDir) && Files.isRegularFile(candidate)) {
                        file = candidate;
                    }
                }
                if (file != null) {
                    sendFileOr404(exchange, file);
                } else {
                    send(exchange, 200, null);
                }
            }
        }
    }

    private void sendFileOr404(HttpExchange exchange, Path file) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, null);
            return;
        }
        String name = file.getFileName().toString();
        byte[] bytes = Files.readAllBytes(file);
        String type = "application/octet-stream";
        if (name.endsWith(".json")) {
            type = "application/json";
        } else if (name.endsWith(".html")) {
            type = "text/html; charset=utf-8";
        } else if (name.endsWith(".js")) {
            type = "application/javascript";
        } else if (name.endsWith(".xml")) {
            type = "application/xml";
        } else if (name.endsWith(".png")) {
            type = "image/png";
        }
        if (!type.startsWith("image/") && !type.equals("application/octet-stream")) {
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{{BASE}}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        send(exchange, 200, bytes);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        if (body == null || body.length == 0 || "HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** java stubs/server/StandInServer.java [port]: serves stubs/server/data until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
        StandInServer standIn = new StandInServer(Path.of("stubs", "server", "data"), port);
        System.out.println(standIn.baseUrl());
    }
}
