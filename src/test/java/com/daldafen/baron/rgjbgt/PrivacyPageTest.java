/*
 * Tests PrivacyActivity's WebView callbacks against a local HTTP server rather than the network.
 * The /policy context serves a small HTML page, or a 404 for paths ending in /missing. The /other
 * context counts requests and answers 204. Before each test, privacyUrl is pointed at the local
 * server before the activity is created. The tests then call the captured WebViewClient and chrome
 * client methods directly and inspect the shadows to see what was loaded or started.
 */
package com.daldafen.baron.rgjbgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPageTest {
    private HttpServer server;
    /**
     * Counts hits on /other, so a test can show the client never fetched that URL itself.
     */
    private final AtomicInteger otherRequests = new AtomicInteger();
    private PrivacyActivity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and url() reads the real port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/policy", exchange -> {
            // A context matches by path prefix, so /policy/missing also reaches this handler, and
            // the suffix selects the 404.
            boolean missing = exchange.getRequestURI().getPath().endsWith("/missing");
            byte[] body = "<p>policy</p>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // A length of -1 sends no body, which is why the write is skipped for the 404.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!missing) {
                    out.write(body);
                }
            }
        });
        server.createContext("/other", exchange -> {
            otherRequests.incrementAndGet();
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        ActivityController<PrivacyActivity> controller = Robolectric.buildActivity(PrivacyActivity.class);
        // privacyUrl is set on the created instance before setup() runs the lifecycle, so onCreate
        // already sees the local URL.
        controller.get().privacyUrl = url("/policy");
        activity = controller.setup().get();
        webView = activity.getWebView();
        // The client is taken from the shadow so tests can call its callbacks without loading real
        // pages.
        client = shadowOf(webView).getWebViewClient();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Builds a plain GET request that is not for the main frame, with only an Accept header of
     * text/html.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.singletonMap("Accept", "text/html"); }
        };
    }

    /**
     * Opening the game means the activity is finishing and the next started activity is
     * MainActivity.
     */
    private void assertGameOpened() {
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void finishedPageHidesTheSpinner() {
        client.onPageFinished(webView, activity.privacyUrl);
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
    }

    @Test
    public void privacyPageIsFetchedByStatus() throws Exception {
        // For privacyUrl the client fetches the page itself, splitting the Content-Type into mime
        // type "text/html" and encoding "utf-8".
        WebResourceResponse page = client.shouldInterceptRequest(webView, request(activity.privacyUrl));
        assertEquals("text/html", page.getMimeType());
        assertEquals("utf-8", page.getEncoding());
        assertEquals("<p>policy</p>", new String(page.getData().readAllBytes(), StandardCharsets.UTF_8));

        // Any other URL yields null, and the zero counter shows the client did not request it.
        assertNull(client.shouldInterceptRequest(webView, request(url("/other"))));
        assertEquals(0, otherRequests.get());

        // With the server stopped, the fetch fails and returns null, but the game is not opened;
        // only a 404 does that.
        server.stop(0);
        assertNull(client.shouldInterceptRequest(webView, request(activity.privacyUrl)));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void missingPageOpensTheGame() {
        assertNull(client.shouldInterceptRequest(webView, request(activity.privacyUrl + "/missing")));
        assertGameOpened();
    }

    @Test
    public void errorPageOffersRetry() {
        // An error for a URL other than privacyUrl loads no error page.
        client.onReceivedError(webView, request(url("/other")), null);
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());

        client.onReceivedError(webView, request(activity.privacyUrl), null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertFalse(page.data.contains("${"));
        assertTrue(page.data.contains("href=\"appreload://retry\""));

        // about:blank is loaded first so the last loaded URL can only be privacyUrl if the retry
        // link reloaded it.
        webView.loadUrl("about:blank");
        assertTrue(client.shouldOverrideUrlLoading(webView, request("appreload://retry")));
        assertEquals(activity.privacyUrl, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void linksGoWhereTheirSchemeSays() {
        ShadowActivity shadow = shadowOf(activity);
        // Returning false for https lets the WebView load the link itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.com/")));

        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@b.c")));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());

        // For an intent: URL whose package is not installed, the store details page for that
        // package is opened instead.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("intent://scan/#Intent;scheme=zxing;package=com.example.absent;end")));
        assertEquals("market://details?id=com.example.absent", shadow.getNextStartedActivity().getDataString());

        assertTrue(client.shouldOverrideUrlLoading(webView, request("accept://me#")));
        assertGameOpened();

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, yet
        // the call must still return true without throwing.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, request("zxing://scan")));
    }

    @Test
    public void backGoesThroughHistoryThenToTheGame() {
        // When there is history, back calls goBack once and stays on the page, and with no history
        // it opens the game.
        shadowOf(webView).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertGameOpened();
    }

    @Test
    public void popUpOpensOutside() {
        // The transport is sent in the message so onCreateWindow can hand back the pop-up WebView,
        // whose client sends links out through ACTION_VIEW with FLAG_ACTIVITY_NEW_TASK.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));

        WebView popUp = transport.getWebView();
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "https://example.com/ad"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/ad", view.getDataString());
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "zxing://scan"));
    }
}
