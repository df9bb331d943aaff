/*
 * Tests the app's HttpHandler against a JDK HttpServer on a free loopback port. The server echoes
 * each request's path, Authorization and Cookie headers and body as JSON. Special paths change
 * that answer: a blank body, a Result-Code error with a URL-encoded message, a Set-Cookie, a gzip
 * body, a bodiless 204 and a 404. start creates the server fresh for each test, and stop calls
 * shutdownHttp on the handler before stopping the server.
 */
package com.quasadex.expert.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
    private HttpServer server;
    private String base;
    /**
     * Fully qualified because the JDK's HttpHandler interface is imported under the same simple
     * name.
     */
    private final com.quasadex.expert.server.HttpHandler handler = new com.quasadex.expert.server.HttpHandler();

    @Before
    public void start() throws Exception {
        // Port 0 lets the OS pick a free port, and base is read back from the bound address
        // afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                // The echo is built before the path checks, so /error, /cookie and /gzip still
                // carry it; a missing header shows as the text null through string concatenation.
                byte[] body = ("{\"path\":\"" + path + "\",\"auth\":\"" + ex.getRequestHeaders().getFirst("Authorization")
                        + "\",\"cookie\":\"" + ex.getRequestHeaders().getFirst("Cookie")
                        + "\",\"body\":\"" + new String(ex.getRequestBody().readAllBytes(), "utf-8") + "\"}").getBytes("utf-8");
                if (path.equals("/blank")) {
                    body = "  \n ".getBytes("utf-8");
                } else if (path.equals("/error")) {
                    ex.getResponseHeaders().set("Result-Code", "7");
                    ex.getResponseHeaders().set("errorMessage", URLEncoder.encode("印章不存在", "utf-8"));
                } else if (path.equals("/cookie")) {
                    ex.getResponseHeaders().set("Set-Cookie", "session=abc; Path=/");
                } else if (path.equals("/gzip")) {
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                    gzip.write(body);
                    gzip.close();
                    body = zipped.toByteArray();
                    ex.getResponseHeaders().set("Content-Encoding", "gzip");
                }
                // A length of -1 sends no body at all, so /empty answers 204 and closes the
                // exchange at once.
                if (path.equals("/empty")) {
                    ex.sendResponseHeaders(204, -1);
                    ex.close();
                    return;
                }
                // /missing sends the echo with 404; every other path sends 200 with the body's
                // exact byte length.
                ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
                OutputStream os = ex.getResponseBody();
                os.write(body);
                os.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        handler.shutdownHttp();
        server.stop(0);
    }

    @Test
    public void readsJsonTextAndStreamBodies() throws Exception {
        JSONObject json = (JSONObject) handler.doGet(base + "/seal", "t1");
        assertEquals("/seal", json.getString("path"));
        // The token given to doGet arrives as a Bearer Authorization header.
        assertEquals("Bearer t1", json.getString("auth"));
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("name", "张三"));
        JSONObject posted = (JSONObject) handler.doPost(base + "/post", form, "t2");
        assertEquals("/post", posted.getString("path"));
        // The form body arrives URL-encoded, so it is decoded before comparing.
        assertEquals("name=张三", URLDecoder.decode(posted.getString("body"), "utf-8"));
        // doGetString answers the raw text; its first 16 characters run from the opening brace
        // through the path field and its comma.
        assertEquals("{\"path\":\"/text\",", handler.doGetString(base + "/text").substring(0, 16));
        InputStream in = handler.doGetStream(base + "/stream");
        assertEquals('{', in.read());
        in.close();
    }

    @Test
    public void gzipAndBlankBodies() throws Exception {
        // The handler unzips the gzip body before parsing it, so the echoed path reads as usual.
        assertEquals("/gzip", ((JSONObject) handler.doGet(base + "/gzip", "t")).getString("path"));
        // A whitespace-only body gives null from doGet and an empty string from doGetString, so
        // the text is trimmed before use.
        assertNull(handler.doGet(base + "/blank", "t"));
        assertEquals("", handler.doGetString(base + "/blank"));
    }

    @Test
    public void keepsCookiesForTheNextRequest() throws Exception {
        handler.doGet(base + "/cookie", "t");
        // The Set-Cookie from /cookie comes back on the next request as the Cookie header, without
        // its Path attribute.
        assertEquals("session=abc", ((JSONObject) handler.doGet(base + "/next", "t")).getString("cookie"));
    }

    @Test
    public void mapsErrors() throws Exception {
        try {
            handler.doGet(base + "/missing", "t");
            fail();
        } catch (HttpException e) {
            // A 404 status becomes an HttpException carrying that code.
            assertEquals(404, e.getCode());
        }
        try {
            handler.doPost(base + "/error", new ArrayList<NameValuePair>(), "t");
            fail();
        } catch (ServerResponseException e) {
            // A Result-Code header turns a 200 into a ServerResponseException, with the code
            // parsed as a number and errorMessage URL-decoded.
            assertEquals(7, e.getCode());
            assertEquals("印章不存在", e.getMessage());
        }
        try {
            handler.doGet(base + "/empty", "t");
            fail();
        } catch (HttpException e) {
            // A 204 with no body is still an HttpException and keeps its code.
            assertEquals(204, e.getCode());
        }
        try {
            // The connection to port 1 is expected to fail, and the failure surfaces as an
            // HttpException with the handler's fixed network-error text.
            handler.doGet("http://127.0.0.1:1/closed", "t");
            fail();
        } catch (HttpException e) {
            assertEquals("出现网络错误，无法连接服务器", e.getMessage());
        }
    }
}
