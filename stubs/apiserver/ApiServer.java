// Stand-in for the app's API server (the real one can't be had): a small working replacement on
// the JDK's HTTP server. It speaks the app's protocol (form fields "sign" and "request", AES/CBC/
// PKCS5 + Base64, sign = MD5 hex of the request JSON; reply = Base64 of the encrypted
// {"status":1,"msg":"","data":{...}}), dispatches on the request's "action", knows the user by the
// LUCA-APPUID header, and serves the about and terms pages itself. No android.* classes, so it also
// runs on a plain JVM: see main().
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

public final class ApiServer {

    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();

    private final HttpServer http;
    private final ExecutorService pool;
    private final ServerState state;
    private final byte[] key;
    private final byte[] iv;
    private final int port;

    private ApiServer(int port, String key, String iv) throws IOException {
        this.key = key.getBytes(StandardCharsets.UTF_8);
        this.iv = iv.getBytes(StandardCharsets.UTF_8);
        this.state = new ServerState();
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/page/", this::servePage);
        http.createContext("/", this::serveApi);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /**
     * Starts a server on 127.0.0.1:port (0 picks a free port) with the app's AES key and IV (16
     * characters each). A server already running on that port is returned as it is.
     */
    public static synchronized ApiServer start(int port, String key, String iv) {
        ApiServer running = port == 0 ? null : RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            ApiServer server = new ApiServer(port, key, iv);
            RUNNING.put(server.port, server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the API server on port " + port, e);
        }
    }

    public void stop() {
        synchronized (ApiServer.class) {
            if (RUNNING.get(port) == this) {
                RUNNING.remove(port);
            }
        }
        http.stop(0);
        pool.shutdownNow();
        state.shutdown();
    }

    public int port() {
        return port;
    }

    // ------------------------------------------------------------------ state hooks for tests and runs

    /** Makes a user as login does (new today) and returns its token, the LUCA-APPUID value. */
    public String createUser(String username) {
        return state.createUser(username);
    }

    public void setCoins(String token, int coins) {
        state.setCoins(token, coins);
    }

    public int coins(String token) {
        return state.coins(token);
    }

    /** true: VIP for 30 days from today (kept if already VIP); false: no VIP. */
    public void setVip(String token, boolean vip) {
        state.setVip(token, vip);
    }

    public boolean isVip(String token) {
        return state.isVip(token);
    }

    /** A user is "new" (no fortune yet) on the day it was made; false moves that day to yesterday. */
    public void setNewUser(String token, boolean isNew) {
        state.setNewUser(token, isNew);
    }

    /** The push id last uploaded by updatePush or login ("" if none). */
    public String pushId(String token) {
        return state.pushId(token);
    }

    /** The feedback kept by feedBack, oldest first: {id, user_id, type, message, contact, time}. */
    public java.util.List<JSONObject> feedback() {
        return state.feedback();
    }

    /** How long the reader waits before answering an ask (default 2000 ms). */
    public void setReaderDelay(long millis) {
        state.setReaderDelay(millis);
    }

    // ------------------------------------------------------------------ HTTP

    private void serveApi(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equalsIgnoreCase(ex.getRequestMethod()) && !"GET".equalsIgnoreCase(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                parseForm(query, params);
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JSONObject reply = answer(params, ex.getRequestHeaders().getFirst("LUCA-APPUID"), baseUrl(ex));
            send(ex, 200, "text/plain; charset=utf-8", encrypt(JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JSONObject reply = ServerState.error("server error: " + e);
            send(ex, 200, "text/plain; charset=utf-8", encrypt(JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(Map<String, String> params, String token, String baseUrl) {
        String request = decrypt(params.get("request"));
        String sign = decrypt(params.get("sign"));
        if (request == null) {
            return ServerState.error("bad request: no readable request field");
        }
        if (sign == null || !sign.trim().equalsIgnoreCase(ServerState.md5(request))) {
            return ServerState.error("bad sign");
        }
        JSONObject req;
        try {
            req = JSON.parseObject(request);
        } catch (Exception e) {
            req = null;
        }
        if (req == null) {
            return ServerState.error("bad request: not a JSON object");
        }
        return state.handle(req.getString("action"), req, token == null ? "" : token.trim(), baseUrl);
    }

    private void servePage(HttpExchange ex) throws IOException {
        readAll(ex.getRequestBody());
        String path = ex.getRequestURI().getPath();
        String name = path.substring("/page/".length());
        JSONObject page = name.contains("/") ? null : state.page(name);
        if (page == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(page.getString("title"))
                + "</title></head><body><h1>" + escape(page.getString("title")) + "</h1><p>"
                + escape(page.getString("body")) + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private String baseUrl(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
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

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Text fields of a multipart/form-data body. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> params) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + "boundary=".length()).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            String value = part.substring(headEnd + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            params.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ crypto

    /** Base64 (line breaks allowed) of AES/CBC/PKCS5 bytes, to text; null when it can't be read. */
    String decrypt(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            // A '+' that reached us unescaped in a form body reads back as a space.
            byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt the reply", e);
        }
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c;
    }

    // ------------------------------------------------------------------ standalone

    /**
     * Reads api_url, crypto_key and crypto_iv from the app's strings.xml (args[0], default
     * src/main/res/values/strings.xml), listens on api_url's port and blocks.
     */
    public static void main(String[] args) throws Exception {
        String path = args.length > 0 ? args[0] : "src/main/res/values/strings.xml";
        Map<String, String> strings = readStrings(new File(path));
        String url = strings.get("api_url");
        String key = strings.get("crypto_key");
        String iv = strings.get("crypto_iv");
        if (url == null || key == null || iv == null) {
            throw new IllegalStateException(path + " must define api_url, crypto_key and crypto_iv");
        }
        URI uri = new URI(url);
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        final ApiServer server = start(port, key, iv);
        System.out.println("API server stand-in listening on http://127.0.0.1:" + server.port() + " for " + url);
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }

    private static Map<String, String> readStrings(File file) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(file);
        NodeList list = doc.getElementsByTagName("string");
        Map<String, String> strings = new HashMap<>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            String value = e.getTextContent().trim();
            // Android string resources may quote or escape their text.
            if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            strings.put(e.getAttribute("name"), value.replace("\\'", "'").replace("\\\"", "\""));
        }
        return strings;
    }
}
