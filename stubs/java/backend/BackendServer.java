// Stand-in for the app's backend, which can't be reached here: a small HTTP server on 127.0.0.1 (JDK
// com.sun.net.httpserver) with real state in memory. It answers by path whatever host the app's URL names:
// useAsProxy() points Java's standard proxy settings at it, so OkHttp sends every request here. HTTPS
// comes as a proxy tunnel (CONNECT): TLS ends here with the key of Java's standard javax.net.ssl.keyStore
// setting (the build makes one for the hosts the app names) and the plain request goes on to the server.
// The endpoints of each area are registered by AppApi, CustomerApi, RideApi, PayApi and HelpApi.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class BackendServer {

    /** One endpoint: answers a request with an object that is sent as JSON (or byte[] as it is). */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** A request as the app sends it: form fields, the JSON of field "data", uploaded files. */
    public static class Request {
        public String path;
        public final Map<String, String> form = new HashMap<>();
        public final List<byte[]> files = new ArrayList<>();
        public JsonObject header = new JsonObject();
        public JsonObject body = new JsonObject();

        public String header(String name) {
            return text(header, name);
        }

        public String body(String name) {
            return text(body, name);
        }

        private static String text(JsonObject o, String name) {
            return o != null && o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
        }
    }

    /** A customer: phone, login (openid and session), balance in fen, real name. */
    public static class Customer {
        public String phone;
        public String openid = UUID.randomUUID().toString().replace("-", "");
        public String session = UUID.randomUUID().toString().replace("-", "");
        public int balance;
        public String name = "";
        public String idNumber = "";
        /** Rides the bus reader took (buy orders), charges (recharge orders) and coupons, newest last. */
        public final List<Map<String, Object>> consumes = new ArrayList<>();
        public final List<Map<String, Object>> recharges = new ArrayList<>();
        public final List<Map<String, Object>> coupons = new ArrayList<>();

        public boolean isRealName() {
            return !name.isEmpty();
        }
    }

    private final HttpServer server;
    private final ServerSocket tunnels;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    /** Customers by phone. */
    public final Map<String, Customer> customers = new ConcurrentHashMap<>();
    /** Paths of the requests received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Paths of the requests to an endpoint that came as plain HTTP, not through a TLS tunnel. */
    public final List<String> cleartext = new CopyOnWriteArrayList<>();
    public final AppApi app;
    public final CustomerApi customer;
    public final RideApi ride;
    public final PayApi pay;
    public final HelpApi help;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        tunnels = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        app = new AppApi(this);
        customer = new CustomerApi(this);
        ride = new RideApi(this);
        pay = new PayApi(this);
        help = new HelpApi(this);
    }

    /** Starts a server with fresh state on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.server.start();
        Thread t = new Thread(s::acceptTunnels, "backend-tunnels");
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Points http.proxyHost/http.proxyPort (and https.* at its tunnels) here: every URL the app names reaches it. */
    public BackendServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        return this;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        try {
            tunnels.close();
        } catch (IOException ignored) {
        }
    }

    private void acceptTunnels() {
        while (!tunnels.isClosed()) {
            try {
                Socket client = tunnels.accept();
                new Thread(() -> tunnel(client)).start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    /** Answers a CONNECT, ends TLS and passes the bytes between the client and the HTTP server both ways. */
    private void tunnel(Socket client) {
        try (Socket c = client; Socket http = new Socket("127.0.0.1", port())) {
            InputStream in = c.getInputStream();
            for (int b, ends = 0; ends < 4 && (b = in.read()) != -1; ) {
                ends = b == (ends % 2 == 0 ? '\r' : '\n') ? ends + 1 : 0;
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket tls = (SSLSocket) tlsContext().getSocketFactory().createSocket(c, "127.0.0.1", c.getPort(), true);
            tls.setUseClientMode(false);
            Thread up = new Thread(() -> pass(tls, http));
            up.setDaemon(true);
            up.start();
            pass(http, tls);
        } catch (Exception closed) {
            // the client or the server went away
        }
    }

    /** TLS with the key of the javax.net.ssl.keyStore setting. */
    private static SSLContext tlsContext() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.keyStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.keyStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void pass(Socket from, Socket to) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException closed) {
            // the other side went away
        }
        try {
            from.close();
            to.close();
        } catch (IOException ignored) {
        }
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Makes a customer with the given phone (or returns the one there is). */
    public Customer addCustomer(String phone) {
        Customer c = customers.get(phone);
        if (c == null) {
            c = new Customer();
            c.phone = phone;
            customers.put(phone, c);
        }
        return c;
    }

    /** The customer whose openid and session the request's header carries, or null. */
    public Customer customerOf(Request r) {
        for (Customer c : customers.values()) {
            if (c.openid.equals(r.header("openid")) && c.session.equals(r.header("session"))) {
                return c;
            }
        }
        return null;
    }

    public static Map<String, Object> ok(Object body) {
        return answer("0000", "成功", body);
    }

    public static Map<String, Object> fail(String code, String desc) {
        return answer(code, desc, null);
    }

    /** The answer a request without a valid session gets. */
    public static Map<String, Object> expired() {
        return fail("1005", "登录已过期，请重新登录");
    }

    public static Map<String, Object> answer(String code, String desc, Object body) {
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("code", code);
        header.put("desc", desc);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("header", header);
        if (body != null) {
            m.put("body", body);
        }
        return m;
    }

    /** A JSON object written as key, value, key, value... */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** One page of a list: page numbers start at 1. */
    public static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            Request r = read(exchange);
            requests.add(r.path);
            Endpoint endpoint = endpoints.get(r.path);
            if (endpoint == null) {
                status = 404;
                out = ("no endpoint " + r.path).getBytes(StandardCharsets.UTF_8);
            } else {
                if (exchange.getRequestURI().isAbsolute()) {
                    cleartext.add(r.path);
                }
                Object answer = endpoint.answer(r);
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                    type = "application/octet-stream";
                } else {
                    out = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Request read(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.path = exchange.getRequestURI().getPath();
        byte[] bytes = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(r, bytes, "--" + type.substring(type.indexOf("boundary=") + 9));
        } else {
            String query = exchange.getRequestURI().getRawQuery();
            String text = new String(bytes, StandardCharsets.UTF_8);
            for (String s : new String[]{query, text}) {
                if (s == null || s.isEmpty()) {
                    continue;
                }
                for (String pair : s.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
        }
        String data = r.form.get("data");
        if (data != null && !data.isEmpty()) {
            JsonObject json = new JsonParser().parse(data).getAsJsonObject();
            if (json.has("header") && json.get("header").isJsonObject()) {
                r.header = json.getAsJsonObject("header");
            }
            if (json.has("body") && json.get("body").isJsonObject()) {
                r.body = json.getAsJsonObject("body");
            }
        }
        return r;
    }

    /** Splits a multipart body into its text fields and files. */
    private static void readMultipart(Request r, byte[] bytes, String boundary) {
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            int nameAt = head.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            String name = head.substring(nameAt + 6, head.indexOf('"', nameAt + 6));
            byte[] value = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                r.files.add(value);
            } else {
                r.form.put(name, new String(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
