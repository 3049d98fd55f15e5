/*
 * Tests OK's signed and plain POSTs against two servers: the app's ApiServer through TestServer,
 * and a raw JDK HttpServer whose status, body and delay come from static volatile fields set per
 * call. send runs a request and records each callback as "ok:" plus JSON or "error:" plus the
 * message; call clears results, sends, and polls up to 5000 ms for the first outcome. The raw
 * server's fields are shared by all tests in the class, so tests that change code or delay set
 * them back.
 */
package com.ixletro.engine.netcallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldanix.luca.TestServer;
import com.caldanix.luca.activity.mine.MotherActivity;
import com.caldanix.luca.activity.pay.ProductVipActivity;
import com.caldanix.luca.api.ApiRequests;
import com.ixletro.engine.R;
import com.ixletro.engine.util.crypto.CryptoUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import apiserver.ApiServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OKTest {
    // A raw server on another port: answers `reply` with `code` after `delay` ms, keeps the request in `seen`.
    private static HttpServer raw;
    /**
     * Volatile because the server's handler thread reads these and writes seen while the test
     * thread sets and reads them.
     */
    private static volatile int code = 200;
    private static volatile long delay;
    private static volatile String reply = "";
    private static volatile String seen;
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startRaw() throws Exception {
        // Port 0 takes a free loopback port and backlog 0 uses the system default.
        raw = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        raw.createContext("/", ex -> {
            // seen joins the lower-cased headers, an "&" and the URL-decoded form body, so both
            // header and form parameters can be found with contains.
            seen = ex.getRequestHeaders().entrySet().toString().toLowerCase() + "&"
                    + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), UTF_8);
            try {
                // An interrupt is ignored and the reply is still sent.
                Thread.sleep(delay);
            } catch (InterruptedException e) {
            }
            byte[] b = reply.getBytes(UTF_8);
            // A length of -1 tells the JDK server there is no body, used for the empty reply;
            // otherwise the exact length is sent.
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        raw.start();
    }

    @AfterClass
    public static void stopRaw() {
        raw.stop(0);
    }

    private static String rawUrl() {
        return "http://127.0.0.1:" + raw.getAddress().getPort() + "/api";
    }

    private void send(OK ok) {
        ok.execute(new OK.ResultCallback() {
            public void onSuccess(boolean cache, JSONObject data) {
                results.add("ok:" + data.toJSONString());
            }

            public void onError(JSONObject data, String error) {
                results.add("error:" + error);
            }
        });
    }

    private String call(OK ok) throws Exception {
        results.clear();
        send(ok);
        TestServer.await(() -> !results.isEmpty(), 5000);
        return results.get(0);
    }

    private static OK post(String url) {
        return OK.signedPost(url, ApiRequests.getInstance().search());
    }

    @Test
    public void signedPostCarriesTokenAndCommonParamsAndReadsServerData() throws Exception {
        ApiServer server = TestServer.start();
        String token = TestServer.login(server);
        server.setCoins(token, 7);
        // r is "ok:" followed by JSON, so substring(3) drops the prefix before parsing.
        String r = call(post(ApiRequests.getApiUrl()));
        server.setCoins(token, 0);
        assertEquals(7, JSON.parseObject(r.substring(3)).getJSONObject("data").getIntValue("luca_bi"));

        // On the wire: the token header, the common params in the clear, sign and request encrypted.
        reply = CryptoUtils.encrypt("{\"code\":1}");
        assertEquals("ok:{\"code\":1}", call(post(rawUrl())));
        // seen is lower-cased, so header names and values are matched in lower case.
        assertTrue(seen, seen.contains("luca-appuid=[" + token + "]") && seen.contains("user-version=[luca 1.0]"));
        assertTrue(seen, seen.contains("&mobileostype=andorid&") && seen.contains("&terminal=1&"));
        assertTrue(seen, !seen.contains("search"));
    }

    @Test
    public void errorsReachOnErrorWithAMessage() throws Exception {
        TestServer.start();
        // A plain post built by hand with sign "0" is rejected by ApiServer as "bad sign".
        HashMap<String, String> badSign = new HashMap<>();
        badSign.put("sign", "0");
        badSign.put("request", ApiRequests.getInstance().getBuyVip().toString());
        assertEquals("error:bad sign", call(OK.post(ApiRequests.getApiUrl(), badSign)));
        // Correctly signed, but no login has happened in this test.
        assertEquals("error:not logged in", call(post(ApiRequests.getApiUrl())));

        String noData = "error:" + RuntimeEnvironment.getApplication().getString(R.string.net_no_data);
        String parse = "error:" + RuntimeEnvironment.getApplication().getString(R.string.data_parse_no);
        // Each row is status, body, expected result, and the body doubles as the assertion
        // message: an empty or HTML 200 gives net_no_data, encrypted non-JSON and a 502 with
        // non-JSON give data_parse_no, and a 500 with a msg field passes msg through.
        String[][] cases = {{"200", "", noData}, {"200", "<html>", noData},
                {"200", CryptoUtils.encrypt("oops"), parse}, {"500", "{\"msg\":\"down\"}", "error:down"},
                {"502", "oops", parse}};
        for (String[] c : cases) {
            code = Integer.parseInt(c[0]);
            reply = c[1];
            assertEquals(c[1], c[2], call(post(rawUrl())));
        }
        code = 200;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connect is refused.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertEquals("error:Failed to connect to /127.0.0.1:" + closed, call(post("http://127.0.0.1:" + closed + "/api")));
    }

    @Test
    public void cachedPostsToOneUrlKeepTheirOwnReplies() throws Exception {
        // One url with two request bodies: the second post gets its own reply n=2, and repeating
        // the first returns n=1 although the server now answers n=2, so the cache keys on more
        // than the url.
        reply = CryptoUtils.encrypt("{\"code\":1,\"n\":1}");
        assertEquals("ok:{\"code\":1,\"n\":1}", call(post(rawUrl()).cacheType(OK.CacheType.IF_NONE_CACHE_REQUEST)));
        reply = CryptoUtils.encrypt("{\"code\":1,\"n\":2}");
        OK other = OK.signedPost(rawUrl(), ApiRequests.getInstance().getBuyVip());
        assertEquals("ok:{\"code\":1,\"n\":2}", call(other.cacheType(OK.CacheType.IF_NONE_CACHE_REQUEST)));
        assertEquals("ok:{\"code\":1,\"n\":1}", call(post(rawUrl()).cacheType(OK.CacheType.IF_NONE_CACHE_REQUEST)));
    }

    @Test
    public void closingAScreenCancelsItsOwnPendingRequestsOnly() throws Exception {
        TestServer.start();
        reply = CryptoUtils.encrypt("{\"status\":1}");
        // A 300 ms delay keeps requests pending; destroying an unrelated MotherActivity must not
        // cancel the one sent while ProductVipActivity is open.
        delay = 300;
        ActivityController<ProductVipActivity> screen = Robolectric.buildActivity(ProductVipActivity.class).setup();
        results.clear();
        send(post(rawUrl()));
        Robolectric.buildActivity(MotherActivity.class).setup().destroy();
        TestServer.await(() -> !results.isEmpty(), 5000);

        results.clear();
        send(post(rawUrl()));
        // Destroying the screen that was open when the request went out is expected to cancel it,
        // so no callback arrives within 800 ms.
        screen.destroy();
        TestServer.settle(800);
        // Reset here so later tests get immediate replies.
        delay = 0;
        assertEquals("[]", results.toString());
    }
}
