// Stand-in for the app's own server: answers the calls the app makes from an in-memory
// store. The host names in the app's URLs reach it through the hosts file that the build writes from them (target/hosts, given as -Djdk.net.hosts.file).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Starts the server once per JVM: port 80 for http and 443 for https, with the certificate kept
 * in stubs/server.p12 (password "stubserver"), which this JVM is then made to trust.
 */
public final class StubServer {

    /** JVM-wide marker, so sandboxes with their own class loaders share one running server. */
    private static final String RUNNING = "stubserver.running";
    private static final String OUTBOX = "stubserver.outbox";
    private static final String CLIENT_SMS = "stubserver.clientsms";
    private static final String FEEDBACK = "stubserver.feedback";
    private static final String APP_VERSION = "stubserver.appversion";
    private static final String HOSTED = "stubserver.hosted";
    static final String STORE_PASSWORD = "stubserver";

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private static final Map<String, Handler> routes = new HashMap<String, Handler>();

    private StubServer() {
    }

    public static void start() {
        synchronized (System.getProperties()) {
            if (System.getProperties().get(RUNNING) != null) {
                trustOwnCertificate();
                return;
            }
            try {
                Accounts.register(routes);
                Videos.register(routes);
                Upload.register(routes);
                Social.register(routes);
                Pages.register(routes);
                Files.register(routes);
                Store.seed();
                ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "stubserver");
                        t.setDaemon(true);
                        return t;
                    }
                });
                HttpServer http = HttpServer.create(new InetSocketAddress(80), 64);
                http.createContext("/", StubServer::exchange);
                http.setExecutor(pool);
                SSLContext serverContext = SSLContext.getInstance("TLS");
                KeyStore ks = loadKeyStore();
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, STORE_PASSWORD.toCharArray());
                serverContext.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 64);
                https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
                https.createContext("/", StubServer::exchange);
                https.setExecutor(pool);
                // Started from a daemon thread, so the dispatcher threads are daemons too and the
                // server never keeps a finished JVM alive (main() waits on its own).
                Thread starter = new Thread(() -> {
                    http.start();
                    https.start();
                });
                starter.setDaemon(true);
                starter.start();
                starter.join();
                System.getProperties().put(RUNNING, Boolean.TRUE);
                trustOwnCertificate();
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start", e);
            }
        }
    }

    /** The texts of the log files that user/feedback received, oldest first. */
    public static List<String> feedbackLogs() {
        return new ArrayList<String>(feedbackList());
    }

    static List<String> feedbackList() {
        return shared(FEEDBACK, java.util.concurrent.CopyOnWriteArrayList::new);
    }

    /**
     * The object kept under name in the system properties, made on first use: shared across class
     * loaders, so only JDK types live there.
     */
    @SuppressWarnings("unchecked")
    private static <T> T shared(String name, java.util.function.Supplier<T> make) {
        synchronized (System.getProperties()) {
            Object o = System.getProperties().get(name);
            if (o == null) {
                o = make.get();
                System.getProperties().put(name, o);
            }
            return (T) o;
        }
    }

    /** The newest app version that user/checkversion announces; by default "1.0", the app's own. */
    public static void setAppVersion(String version) {
        System.getProperties().put(APP_VERSION, version);
    }

    static String appVersion() {
        Object o = System.getProperties().get(APP_VERSION);
        return o == null ? "1.0" : (String) o;
    }

    /** From now on getplayurl answers for this video with key (its ending names the platform) and url. */
    public static void hostElsewhere(String fid, String key, String url) {
        hosted().put(fid, key + "\n" + url);
    }

    static Map<String, String> hosted() {
        return shared(HOSTED, ConcurrentHashMap::new);
    }

    /** The verification code the server last "sent" to a phone number or mail address. */
    public static String sentCode(String to) {
        return outbox().get(to);
    }

    /** When on, getsendtype answers "mob_sms": the app sends and checks codes through its SMS SDK. */
    public static void useClientSms(boolean on) {
        if (on) {
            System.getProperties().put(CLIENT_SMS, Boolean.TRUE);
        } else {
            System.getProperties().remove(CLIENT_SMS);
        }
    }

    static boolean clientSms() {
        return System.getProperties().get(CLIENT_SMS) != null;
    }

    static Map<String, String> outbox() {
        return shared(OUTBOX, ConcurrentHashMap::new);
    }

    static File keyStoreFile() {
        String p = System.getProperty("stubserver.keystore");
        if (p != null) {
            return new File(p);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (; dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/server.p12");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server.p12 not found; set -Dstubserver.keystore");
    }

    private static KeyStore loadKeyStore() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(keyStoreFile());
        try {
            ks.load(in, STORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        return ks;
    }

    /**
     * Clients made after this trust the server's certificate: the default SSLContext, the default
     * socket factory of HttpsURLConnection, and (through javax.net.ssl.trustStore) any SSLContext
     * initialised with the default trust managers, as HttpClient's are.
     */
    private static void trustOwnCertificate() {
        try {
            String path = keyStoreFile().getAbsolutePath();
            System.setProperty("javax.net.ssl.trustStore", path);
            System.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadKeyStore());
            SSLContext client = SSLContext.getInstance("TLS");
            client.init(null, tmf.getTrustManagers(), null);
            SSLContext.setDefault(client);
            HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException("stub server certificate not trusted", e);
        }
    }

    // ---- one exchange ----

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = Req.read(ex);
            Handler h = routes.get(r.route);
            if (h == null && r.path.contains("/appdown/")) {
                h = routes.get("plain/appdown");
            }
            if (h == null && r.path.startsWith("/files/")) {
                h = routes.get("files");
            }
            if (h == null) {
                reply = r.path.contains("openapi/") ? Reply.json(Store.obj("code", 1, "result", 0,
                        "message", "未知接口", "data", "未知接口")) : Reply.notFound();
            } else {
                Object out;
                synchronized (Store.LOCK) {
                    out = h.handle(r);
                }
                reply = out instanceof Reply ? (Reply) out : Reply.json(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.json(Store.obj("code", 1, "result", 0, "message", "服务器错误", "data", "服务器错误"));
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : (reply.body.length == 0 ? -1 : reply.body.length));
        if (!head && reply.body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(reply.body);
            os.close();
        }
        ex.close();
    }

    /** A request: host, path, route ("group/name", the last two path segments) and parameters. */
    static final class Req {
        String method;
        String host;
        String path;
        String route;
        Map<String, String> headers = new HashMap<String, String>();
        /** Query, form and multipart text fields; names are trimmed (the app sends " &guid="). */
        Map<String, String> params = new LinkedHashMap<String, String>();
        /** Multipart file parts by field name (the first of a name wins). */
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        byte[] body = new byte[0];

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        int i(String name, int def) {
            try {
                return Integer.parseInt(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceAll(":\\d+$", "");
            r.path = ex.getRequestURI().getRawPath();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            String[] seg = r.path.replaceAll("/+$", "").split("/");
            r.route = seg.length >= 2 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : r.path;
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            String type = r.headers.get("content-type");
            if (type == null) {
                type = "";
            }
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(type, r.body, r);
            }
            return r;
        }

        private static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(k, "UTF-8").trim(), URLDecoder.decode(v, "UTF-8"));
            }
        }

        private static void parseMultipart(String type, byte[] body, Req r) {
            int b = type.indexOf("boundary=");
            if (b < 0) {
                return;
            }
            String boundary = type.substring(b + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) {
                boundary = boundary.substring(0, semi);
            }
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, start);
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next delimiter
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = attr(headers, "name");
                String filename = attr(headers, "filename");
                if (name != null) {
                    if (filename != null) {
                        if (!r.files.containsKey(name)) {
                            r.files.put(name, data);
                        }
                    } else {
                        r.params.put(name.trim(), new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
        }

        private static String attr(String headers, String key) {
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition")) {
                    continue;
                }
                for (String part : line.split(";")) {
                    String t = part.trim();
                    if (t.startsWith(key + "=")) {
                        return t.substring(key.length() + 1).replace("\"", "");
                    }
                }
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A reply; JSON replies are always status 200. */
    static final class Reply {
        int status = 200;
        String type;
        byte[] body;
        Map<String, String> headers = new LinkedHashMap<String, String>();

        static Reply of(String type, byte[] body) {
            Reply r = new Reply();
            r.type = type;
            r.body = body;
            return r;
        }

        static Reply json(Object o) {
            return of("application/json; charset=utf-8", Json.write(o).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return of("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply notFound() {
            Reply r = of("text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            r.status = 404;
            return r;
        }
    }

    /** A small JSON writer for maps, lists, strings, numbers, booleans and null. */
    static final class Json {
        static String write(Object o) {
            StringBuilder sb = new StringBuilder();
            write(o, sb);
            return sb.toString();
        }

        private static void write(Object o, StringBuilder sb) {
            if (o == null) {
                sb.append("null");
            } else if (o instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    string(String.valueOf(e.getKey()), sb);
                    sb.append(':');
                    write(e.getValue(), sb);
                }
                sb.append('}');
            } else if (o instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object e : (List<?>) o) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(e, sb);
                }
                sb.append(']');
            } else if (o instanceof Number || o instanceof Boolean) {
                sb.append(o);
            } else {
                string(o.toString(), sb);
            }
        }

        private static void string(String s, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    static List<Object> list() {
        return new ArrayList<Object>();
    }
}
