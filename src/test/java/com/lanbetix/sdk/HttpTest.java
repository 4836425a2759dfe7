/*
 * Runs LDXHTTPClient and the SDK's HttpClient against a JDK HttpServer on a free local port, and
 * reads each result from the engine's HttpCallback. The server records the method, headers, body
 * and raw query of the latest request. It replies with "reply to " plus the path, except for
 * /empty, which sends no body, and /missing, which answers 404. Requests finish on other threads,
 * so callback waits for each numbered call, and the fields the handler writes are volatile.
 * Stopping the server inside a test makes later requests report -1.
 */
package com.lanbetix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.bellarex.app.LDXHTTPClient;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import host.Engine;
import host.HostStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** LDXHTTPClient and com.lanbetix.sdk.HttpClient against a server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {

    private HttpServer server;
    private String base;
    private volatile String method;
    private volatile Headers headers;
    private volatile byte[] body;
    private volatile String query;
    /**
     * Counts the HttpCallback calls already consumed. Each callback waits for the next one, so
     * results must be read in the order the requests were made.
     */
    private int calls;

    @Before
    public void start() throws Exception {
        HostStart.newProcess();
        // Port 0 lets the system pick a free port, and base is built from the port chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            body = exchange.getRequestBody().readAllBytes();
            query = exchange.getRequestURI().getRawQuery();
            String path = exchange.getRequestURI().getPath();
            byte[] reply = path.equals("/empty") ? new byte[0] : ("reply to " + path).getBytes();
            // A length of -1 tells HttpServer that no body follows, which is used for /empty.
            // Otherwise, the exact reply length is sent.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** The next HttpCallback's arguments, after the callback pointer. */
    private List<Object> callback(long pointer) throws InterruptedException {
        // Waits until HttpCallback has been called calls times and takes that call. Its first
        // argument is the pointer, and the next three are the body, a value and the status code.
        List<Object> call = Engine.await("HttpCallback", ++calls);
        assertEquals(pointer, call.get(0));
        return call.subList(1, 4);
    }

    private static List<Object> noBody(String value, int code) {
        return Arrays.asList(null, value, code);
    }

    @Test
    public void ldxGet() throws Exception {
        LDXHTTPClient.DoGetRequest(1, base + "/get?q=a%20b&r=c d", "Bearer abc");
        List<Object> reply = callback(1);
        assertArrayEquals("reply to /get".getBytes(), (byte[]) reply.get(0));
        assertEquals(Arrays.asList(null, 200), reply.subList(1, 3));
        assertEquals("Bearer abc", headers.getFirst("Authorization"));
        assertEquals("no-cache", headers.getFirst("Cache-Control"));
        // The raw query keeps %20 as sent and encodes the bare space in c d as %20.
        assertEquals("q=a%20b&r=c%20d", query);
    }

    @Test
    public void ldxSendRequest() throws Exception {
        // A null content type becomes form encoding, and Content-Length 7 is the byte count of
        // a=1&b=2.
        LDXHTTPClient.SendRequest(2, base + "/post", "POST", null, "a=1&b=2".getBytes());
        assertArrayEquals("reply to /post".getBytes(), (byte[]) callback(2).get(0));
        assertEquals("POST", method);
        assertArrayEquals("a=1&b=2".getBytes(), body);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
        assertEquals("7", headers.getFirst("Content-Length"));

        LDXHTTPClient.SendRequest(3, base + "/missing", "PUT", null, "x".getBytes());
        // A 404 still returns its body along with the code.
        List<Object> missing = callback(3);
        assertArrayEquals("reply to /missing".getBytes(), (byte[]) missing.get(0));
        assertEquals(404, missing.get(2));
        LDXHTTPClient.SendRequest(4, base + "/empty", "POST", null, "x".getBytes());
        // An empty reply gives a null body, not an empty array.
        assertEquals(noBody(null, 200), callback(4));
    }

    @Test
    public void ldxFailures() throws Exception {
        // An unparseable URL, a host with a space, a host with a 64-character label and a stopped
        // server all report null, null and -1.
        LDXHTTPClient.DoGetRequest(5, "not a url", null);
        assertEquals(noBody(null, -1), callback(5));
        LDXHTTPClient.SendRequest(6, "http://bad host/", "GET", null, null);
        assertEquals(noBody(null, -1), callback(6));
        LDXHTTPClient.DoGetRequest(13, "http://" + "a".repeat(64) + ".com/", null);
        assertEquals(noBody(null, -1), callback(13));
        server.stop(0);
        LDXHTTPClient.DoGetRequest(7, base + "/get", null);
        assertEquals(noBody(null, -1), callback(7));
    }

    @Test
    public void sdkGetAndPost() throws Exception {
        HttpClient.DoGetRequest(8, base + "/get");
        List<Object> reply = callback(8);
        assertArrayEquals("reply to /get".getBytes(), (byte[]) reply.get(0));
        assertEquals(200, reply.get(2));

        HttpClient.DoPostRequest(9, base + "/post", "name=a%20b&n=1");
        // HttpClient's post reports no body and an empty string as the value, even though the
        // server replied with text.
        assertEquals(noBody("", 200), callback(9));
        assertEquals("POST", method);
        assertArrayEquals("name=a%20b&n=1".getBytes(), body);
        assertEquals("application/x-www-form-urlencoded", headers.getFirst("Content-Type"));
    }

    @Test
    public void sdkDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The download is written under the cache directory's _gwtmp folder, and its path comes
        // back as the value argument.
        HttpClient.DoDownloadRequest(activity, 10, base + "/file");
        List<Object> reply = callback(10);
        File file = new File((String) reply.get(1));
        assertEquals(new File(activity.getCacheDir(), "_gwtmp"), file.getParentFile());
        assertArrayEquals("reply to /file".getBytes(), Files.readAllBytes(file.toPath()));
        assertEquals(200, reply.get(2));
    }

    @Test
    public void sdkFailures() throws Exception {
        HttpClient.DoGetRequest(11, "not a url");
        assertEquals(noBody(null, -1), callback(11));
        server.stop(0);
        HttpClient.DoPostRequest(12, base + "/post", "a=1");
        assertEquals(noBody(null, -1), callback(12));
    }
}
