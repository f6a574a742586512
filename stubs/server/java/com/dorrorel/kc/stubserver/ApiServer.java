package com.dorrorel.kc.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The local stand-in of the app's web API (test code, never shipped in the app).
 * <p>
 * The app calls several hosts (two of them over HTTPS) and one fixed IP address. {@link #start()}
 * opens one port on 127.0.0.1 and sets the JVM's proxy settings so that every call the app makes
 * through HttpURLConnection (afinal, Volley's HurlStack, Picasso) arrives here:
 * <ul>
 * <li>plain HTTP comes as a proxy request (absolute URL) and is handed to a local HttpServer;</li>
 * <li>HTTPS comes as {@code CONNECT host:443}: the port answers "200 Connection established" and
 * pipes the tunnel to a local HttpsServer whose certificate (made with keytool at start) names the
 * HTTPS hosts; the JVM's trust store is set to one that also trusts it.</li>
 * </ul>
 * Requests are answered from routes keyed by method and path (optionally host), registered by the
 * {@link Endpoints} parts named in {@link #PARTS}. Image URLs without a route get a placeholder
 * PNG; anything else gets 404. Nothing is ever forwarded off this machine.
 * <p>
 * On its own: {@code java -cp <classes> com.dorrorel.kc.stubserver.ApiServer [port]} (0 or no
 * argument: a free port) prints the port it listens on.
 */
public final class ApiServer {

    /**
     * The parts of the API, found by class name in this package; a part whose class is not there
     * (yet) is skipped. Each is an {@link Endpoints} with a public no-argument constructor.
     */
    public static final String[] PARTS = {"CoreApi", "CarportApi", "ProductsApi", "CommunityApi", "AccountApi"};

    /**
     * Hosts the app calls over HTTPS; parts can add more with {@link #httpsHost(String)}.
     */
    private static final String[] HTTPS_HOSTS = {"www.autoforum.example", "www.register-app.example",
            "mi.carclub.example", "www.portal.example", "api.example"};

    /**
     * Set by the server to its port once it runs in this JVM (not an option: a marker), so that a
     * second class loader (another Robolectric sandbox) finds the running one instead of
     * starting another.
     */
    public static final String PORT_PROPERTY = "kc.stubserver.running.port";

    private static final String PASSWORD = "changeit";
    private static final String LOG_TAG = "[kc-stubserver] ";

    private static ApiServer sInstance;

    private final Map<String, ApiHandler> mRoutes = new ConcurrentHashMap<String, ApiHandler>();
    private final Set<String> mHttpsHosts = new LinkedHashSet<String>();
    private final List<String> mImageSuffixes = new ArrayList<String>();
    private final List<String> mImagePrefixes = new ArrayList<String>();
    private final InetAddress mLoopback = InetAddress.getLoopbackAddress();

    private ExecutorService mPool;
    private ServerSocket mFront;
    private HttpServer mHttp;
    private HttpsServer mHttps;
    private File mTrustStore;

    private ApiServer() {
        for (String host : HTTPS_HOSTS) {
            mHttpsHosts.add(host);
        }
        for (String suffix : new String[]{".png", ".jpg", ".jpeg", ".gif", ".bmp", ".webp"}) {
            mImageSuffixes.add(suffix);
        }
        for (String prefix : new String[]{"/images/", "/img/", "/pic/", "/upload/", "/uploads/"}) {
            mImagePrefixes.add(prefix);
        }
    }

    /*---------------------------------------------------------------- start */

    /**
     * Starts the server on a free port (once per JVM; later calls return the same port) and
     * routes this JVM's HTTP and HTTPS calls to it.
     */
    public static int start() {
        return start(0);
    }

    /**
     * As {@link #start()}, on the given port (0: a free one).
     */
    public static synchronized int start(int port) {
        if (sInstance != null) {
            return sInstance.port();
        }
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null && !running.isEmpty()) {
            return Integer.parseInt(running);
        }
        ApiServer server = new ApiServer();
        try {
            server.registerParts();
            server.open(port);
        } catch (Exception e) {
            server.close();
            throw new IllegalStateException("stand-in server did not start", e);
        }
        server.routeJvm();
        sInstance = server;
        return server.port();
    }

    /**
     * The server started in this class loader, or null (not started, or started by another
     * class loader of this JVM).
     */
    public static synchronized ApiServer instance() {
        return sInstance;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(port);
        System.out.flush();
        System.err.println(LOG_TAG + "proxy 127.0.0.1:" + port + ", HTTPS hosts " + sInstance.mHttpsHosts
                + ", trust store " + sInstance.mTrustStore + " (password " + PASSWORD + "), seed " + Seed.dir());
        new CountDownLatch(1).await();
    }

    /*---------------------------------------------------------------- registration */

    /**
     * Routes a GET (and HEAD) of this path, whatever the host.
     */
    public ApiServer get(String path, ApiHandler handler) {
        return route("GET", null, path, handler);
    }

    /**
     * Routes a GET of this path on this host only (for hosts that share a path).
     */
    public ApiServer get(String host, String path, ApiHandler handler) {
        return route("GET", host, path, handler);
    }

    /**
     * Routes a POST of this path, whatever the host.
     */
    public ApiServer post(String path, ApiHandler handler) {
        return route("POST", null, path, handler);
    }

    public ApiServer post(String host, String path, ApiHandler handler) {
        return route("POST", host, path, handler);
    }

    /**
     * Routes both GET and POST of this path.
     */
    public ApiServer any(String path, ApiHandler handler) {
        route("GET", null, path, handler);
        return route("POST", null, path, handler);
    }

    public ApiServer route(String method, String host, String path, ApiHandler handler) {
        mRoutes.put(key(method, host, path), handler);
        return this;
    }

    /**
     * Adds a host the app calls over HTTPS (only before the server opens, i.e. in register).
     */
    public ApiServer httpsHost(String host) {
        mHttpsHosts.add(host.toLowerCase(Locale.ROOT));
        return this;
    }

    /**
     * Paths under this prefix are images (placeholder PNG unless a route answers them).
     */
    public ApiServer imagePrefix(String prefix) {
        mImagePrefixes.add(prefix);
        return this;
    }

    private static String key(String method, String host, String path) {
        return method.toUpperCase(Locale.ROOT) + " " + (host == null ? "" : host.toLowerCase(Locale.ROOT)) + " " + path;
    }

    private void registerParts() throws Exception {
        for (String part : PARTS) {
            Class<?> type;
            try {
                type = Class.forName(ApiServer.class.getPackage().getName() + "." + part, true,
                        ApiServer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                continue;
            }
            ((Endpoints) type.getDeclaredConstructor().newInstance()).register(this);
        }
    }

    /*---------------------------------------------------------------- answering */

    public int port() {
        return mFront.getLocalPort();
    }

    /**
     * The trust store (PKCS12, password "changeit") that trusts the server's certificate.
     */
    public File trustStore() {
        return mTrustStore;
    }

    /**
     * Answers one request: its route, else a placeholder image for an image URL, else 404.
     */
    public ApiResponse dispatch(ApiRequest request) throws Exception {
        String method = request.method().equals("HEAD") ? "GET" : request.method();
        ApiHandler handler = mRoutes.get(key(method, request.host(), request.path()));
        if (handler == null) {
            handler = mRoutes.get(key(method, null, request.path()));
        }
        if (handler != null) {
            return handler.handle(request);
        }
        if (isImage(request.path())) {
            return ApiResponse.image(request.host() + request.path());
        }
        for (String other : new String[]{"GET", "POST"}) {
            if (mRoutes.containsKey(key(other, null, request.path()))
                    || mRoutes.containsKey(key(other, request.host(), request.path()))) {
                log("405 " + request);
                return ApiResponse.status(405, "Method Not Allowed");
            }
        }
        log("404 " + request);
        return ApiResponse.notFound();
    }

    private boolean isImage(String path) {
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : mImageSuffixes) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        for (String prefix : mImagePrefixes) {
            if (lower.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private HttpHandler exchangeHandler(final String scheme) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange, scheme);
            }
        };
    }

    private void serve(HttpExchange exchange, String scheme) throws IOException {
        ApiResponse response;
        String method = exchange.getRequestMethod();
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = exchange.getRequestHeaders().getFirst("Host");
                if (host != null && host.lastIndexOf(':') > host.lastIndexOf(']')) {
                    host = host.substring(0, host.lastIndexOf(':'));
                }
            }
            byte[] body = readAll(exchange.getRequestBody());
            ApiRequest request = new ApiRequest(method, scheme, host, uri.getPath(), uri.getRawQuery(),
                    exchange.getRequestHeaders(), body);
            response = dispatch(request);
        } catch (Throwable t) {
            log("500 " + method + " " + exchange.getRequestURI() + ": " + t);
            t.printStackTrace();
            response = ApiResponse.status(500, String.valueOf(t));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            boolean noBody = method.equalsIgnoreCase("HEAD") || response.body.length == 0;
            exchange.sendResponseHeaders(response.status, noBody ? -1 : response.body.length);
            if (!noBody) {
                OutputStream out = exchange.getResponseBody();
                out.write(response.body);
                out.flush();
            }
        } finally {
            exchange.close();
        }
    }

    /*---------------------------------------------------------------- sockets */

    private void open(int port) throws Exception {
        final AtomicInteger count = new AtomicInteger();
        mPool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "kc-stubserver-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });

        File dir = Files.createTempDirectory("kc-stubserver").toFile();
        File keyStore = new File(dir, "server.p12");
        mTrustStore = new File(dir, "trust.p12");
        makeKeyStore(keyStore);
        makeTrustStore(keyStore, mTrustStore);
        for (File file : new File[]{dir, keyStore, mTrustStore}) {
            file.deleteOnExit();
        }

        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);

        mHttp = HttpServer.create(new InetSocketAddress(mLoopback, 0), 50);
        mHttp.createContext("/", exchangeHandler("http"));
        mHttp.setExecutor(mPool);
        mHttp.start();

        mHttps = HttpsServer.create(new InetSocketAddress(mLoopback, 0), 50);
        mHttps.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        mHttps.createContext("/", exchangeHandler("https"));
        mHttps.setExecutor(mPool);
        mHttps.start();

        mFront = new ServerSocket();
        mFront.setReuseAddress(true);
        mFront.bind(new InetSocketAddress(mLoopback, port), 50);
        Thread acceptor = new Thread(this::acceptLoop, "kc-stubserver-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void close() {
        try {
            if (mFront != null) {
                mFront.close();
            }
        } catch (IOException ignored) {
        }
        if (mHttp != null) {
            mHttp.stop(0);
        }
        if (mHttps != null) {
            mHttps.stop(0);
        }
        if (mPool != null) {
            mPool.shutdownNow();
        }
    }

    private void acceptLoop() {
        while (!mFront.isClosed()) {
            final Socket client;
            try {
                client = mFront.accept();
            } catch (IOException e) {
                if (!mFront.isClosed()) {
                    log("accept failed: " + e);
                }
                continue;
            }
            mPool.execute(() -> relay(client));
        }
    }

    /**
     * Reads the request head a client sent to the proxy port. CONNECT (HTTPS) is answered here and
     * the tunnel is piped to the local HttpsServer; any other request is piped, head included, to
     * the local HttpServer.
     */
    private void relay(Socket client) {
        Socket local = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            byte[] head = readHead(in);
            if (head == null) {
                client.close();
                return;
            }
            String firstLine = new String(head, StandardCharsets.ISO_8859_1).split("\r?\n", 2)[0];
            if (firstLine.regionMatches(true, 0, "CONNECT ", 0, 8)) {
                local = new Socket(mLoopback, mHttps.getAddress().getPort());
                OutputStream out = client.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } else {
                local = new Socket(mLoopback, mHttp.getAddress().getPort());
                local.getOutputStream().write(head);
            }
            final Socket target = local;
            final AtomicInteger open = new AtomicInteger(2);
            mPool.execute(() -> pipe(in, target, client, target, open));
            pipe(local.getInputStream(), client, client, target, open);
        } catch (IOException e) {
            closeQuietly(client);
            closeQuietly(local);
        }
    }

    /**
     * Copies until end of stream, then half-closes the receiving socket; the second pipe to end
     * closes both sockets.
     */
    private static void pipe(InputStream in, Socket to, Socket a, Socket b, AtomicInteger open) {
        byte[] buffer = new byte[16 * 1024];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(a);
            closeQuietly(b);
        }
        if (open.decrementAndGet() == 0) {
            closeQuietly(a);
            closeQuietly(b);
        }
    }

    /**
     * The bytes up to and including the blank line after the headers, or null when the client
     * closed first.
     */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        int c;
        while ((c = in.read()) >= 0) {
            head.write(c);
            last4 = (last4 << 8) | c;
            if (last4 == 0x0d0a0d0a || (last4 & 0xffff) == 0x0a0a) {
                return head.toByteArray();
            }
            if (head.size() > 64 * 1024) {
                throw new IOException("request head too long");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /*---------------------------------------------------------------- certificate and JVM settings */

    private void makeKeyStore(File keyStore) throws IOException, InterruptedException {
        StringBuilder san = new StringBuilder("SAN=");
        for (String host : mHttpsHosts) {
            san.append(san.length() > 4 ? "," : "").append("dns:").append(host);
        }
        File keytool = new File(System.getProperty("java.home"), "bin" + File.separator + "keytool");
        List<String> command = new ArrayList<String>();
        command.add(keytool.isFile() ? keytool.getPath() : "keytool");
        for (String arg : new String[]{"-genkeypair", "-alias", "kc", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=kc", "-ext", san.toString(), "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD}) {
            command.add(arg);
        }
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 || !keyStore.isFile()) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /**
     * A trust store holding the JDK's default trusted certificates plus the server's own.
     */
    private static void makeTrustStore(File keyStore, File trustStore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keyStore)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        Certificate certificate = keys.getCertificate("kc");

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        File cacerts = new File(System.getProperty("java.home"),
                "lib" + File.separator + "security" + File.separator + "cacerts");
        try {
            KeyStore defaults = KeyStore.getInstance(cacerts, PASSWORD.toCharArray());
            for (Enumeration<String> aliases = defaults.aliases(); aliases.hasMoreElements(); ) {
                String alias = aliases.nextElement();
                if (defaults.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, defaults.getCertificate(alias));
                }
            }
        } catch (Exception e) {
            log("JDK trusted certificates not copied: " + e);
        }
        trust.setCertificateEntry("kc-stubserver", certificate);
        try (FileOutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
    }

    /**
     * Points this JVM's proxies at the server and makes its HTTPS clients trust it.
     */
    private void routeJvm() {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        // only the machine itself goes direct: every host of the app goes through the proxy
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        System.setProperty("javax.net.ssl.trustStore", mTrustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(PORT_PROPERTY, port);
        try {
            // the default SSL context may already exist (made before the properties were set)
            KeyStore trust = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(mTrustStore)) {
                trust.load(in, PASSWORD.toCharArray());
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            SSLContext clientContext = SSLContext.getInstance("TLS");
            clientContext.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(clientContext);
            HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());
        } catch (Exception e) {
            log("client trust not set: " + e);
        }
    }

    static void log(String message) {
        System.err.println(LOG_TAG + message);
    }
}
