/*
 * Tests HttpUtil's fetching against a com.sun HttpServer bound to a free loopback port, started
 * before each test and stopped after it. answer() maps each request path to a fixed reply: text
 * encoded in KOI8-R with a declared charset, with only a media type, or with no Content-Type;
 * UTF-8 text; a 201 reply; redirects; and 404 for anything else. The tests check which charset
 * decodes a page, that redirects are followed, and which statuses give a body.
 */
package zalvolin.android.powersearch.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zalvolin.android.powersearch.AppTest;

/** HttpUtil against a small local http server; redirects lead to the stand-in's https page. */
public class HttpUtilTest extends AppTest {

    /**
     * The same text is sent in different encodings, so a page decoded with the wrong charset will
     * not equal it.
     */
    private static final String WORD = "привет мир";
    private static final Charset KOI8 = Charset.forName("KOI8-R");
    private static final String MARS = "https://wiki.example/wiki/Mars";

    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the chosen port back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // The request body is drained before replying, so the postForm requests are fully read.
        exchange.getRequestBody().readAllBytes();
        switch (exchange.getRequestURI().getPath()) {
            case "/koi": reply(exchange, 200, "text/html; charset=KOI8-R", WORD.getBytes(KOI8)); break;
            case "/plain": reply(exchange, 200, "text/html", WORD.getBytes(KOI8)); break;
            case "/bare": reply(exchange, 200, null, WORD.getBytes(KOI8)); break;
            case "/utf": reply(exchange, 200, "text/html; charset=UTF-8", WORD.getBytes(StandardCharsets.UTF_8)); break;
            case "/created": reply(exchange, 201, "text/plain; charset=UTF-8", "made\n".getBytes(StandardCharsets.UTF_8)); break;
            // These Location headers point to an absolute https URL, so the redirect crosses from
            // http to https; /hop uses a relative Location instead.
            case "/moved": exchange.getResponseHeaders().set("Location", MARS); reply(exchange, 301, null, new byte[0]); break;
            case "/found": exchange.getResponseHeaders().set("Location", MARS); reply(exchange, 302, null, new byte[0]); break;
            case "/hop": exchange.getResponseHeaders().set("Location", "/utf"); reply(exchange, 307, null, new byte[0]); break;
            default: reply(exchange, 404, "text/html; charset=UTF-8", "gone".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        // -1 declares an empty body; otherwise the exact length is sent.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void declaredCharsetWinsAndTheFallbackServesPagesThatDeclareNone() throws IOException {
        assertEquals(WORD, HttpUtil.getHtml(url("/koi")));
        // /utf declares UTF-8, and that declaration beats the KOI8-R fallback.
        assertEquals(WORD, HttpUtil.getHtmlCharset(url("/utf"), false, "KOI8-R"));
        // /plain names a media type but no charset, so the KOI8-R fallback decodes it.
        assertEquals(WORD, HttpUtil.getHtmlCharset(url("/plain"), true, "KOI8-R"));
        assertEquals(WORD, HttpUtil.getHtmlCharset(url("/bare"), true, "KOI8-R")); // no Content-Type at all
    }

    @Test
    public void redirectsAreFollowedAcrossSchemes() throws IOException {
        // The page is fetched directly first, to compare with what each redirect leads to.
        String page = HttpUtil.getHtml(MARS);
        assertTrue(page.contains("Mars"));
        assertEquals(page, HttpUtil.getHtml(url("/moved")));
        assertEquals(page, HttpUtil.getHtml(url("/found")));
        assertEquals(WORD, HttpUtil.getHtml(url("/hop")));
    }

    @Test
    public void onlyOkAndCreatedBodiesAreRead() throws IOException {
        // The body "made\n" comes back as "made", without the trailing newline.
        assertEquals("made", HttpUtil.getHtml(url("/created")));
        // A 404 body ("gone") is not returned; the result is an empty string.
        assertEquals("", HttpUtil.getHtml(url("/missing")));
        assertEquals("made", HttpUtil.postForm(url("/created"), Collections.singletonMap("q", "a b"),
                null, 201, null, null, 0, 0));
        // postForm on a 404, with 200 passed in that argument place, returns null rather than a
        // body.
        assertNull(HttpUtil.postForm(url("/missing"), Collections.singletonMap("q", "a b"),
                null, 200, null, null, 0, 0));
    }
}
