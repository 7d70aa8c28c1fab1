package network;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import collections.MapHelpers;
import handler.ResponseHandler;
import ranges.IntRange;
import tuples.Pair;

/**
 * Fetches the privacy page itself: handlers by status code range, in order, then the body they
 * read as the WebView's response.
 */
public final class ConnectionHandler {
    /**
     * Weak, so a pending load does not keep the closed activity alive.
     */
    public final WeakReference activityRef;
    public final LinkedHashMap handlers;
    public byte[] body;
    public String mimeType;
    public String encoding;

    public ConnectionHandler(Activity activity) {
        this.activityRef = new WeakReference(activity);
        // Statuses outside 200–299 and 400–599 match neither handler.
        this.handlers = MapHelpers.mapOf(
                new Pair(new IntRange(200, 299, 1), new ResponseHandler(this, 0)),
                new Pair(new IntRange(400, 599, 1), new ResponseHandler(this, 1)));
    }

    public static HttpURLConnection openConnection(String url, WebResourceRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Copies only the method and headers from the WebView's request.
        connection.setRequestMethod(request.getMethod());
        for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }

    /**
     * Hands over what was read, once; null when nothing was, so the WebView loads the URL itself.
     */
    public final WebResourceResponse createResponse(WebView webView) {
        // Clearing body makes a second call return null; mimeType and encoding stay from the last
        // read.
        byte[] read = body;
        body = null;
        if (read == null) {
            return null;
        }
        return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(read));
    }
}
