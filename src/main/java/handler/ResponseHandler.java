/*
 * Acts on one HTTP response for ConnectionHandler, as selected by kind. Kind 0 reads the whole
 * body and splits the Content-Type header into a MIME type and a charset, then stores all three on
 * the owner for createResponse to hand over. Any other kind finishes the activity if the activity
 * is still alive.
 */
package handler;

import android.app.Activity;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import network.ConnectionHandler;

/**
 * kind 0 reads the body and its content type for the response; kind 1 leaves the screen.
 */
public final class ResponseHandler {
    public final ConnectionHandler owner;
    public final int kind;

    public ResponseHandler(ConnectionHandler owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    public final void handle(WebView webView, HttpURLConnection connection) throws IOException {
        if (kind == 0) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Try-with-resources closes the stream even if a read fails. The 8192-byte chunks are
            // appended until read returns -1.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            String contentType = connection.getContentType();
            String mimeType = null;
            String encoding = null;
            if (contentType != null) {
                // For example, "text/html; charset=UTF-8" gives the MIME type "text/html" and the
                // encoding "UTF-8". The charset= prefix is matched in any case, but its value is
                // kept as written, and a later charset part overrides an earlier one. A missing
                // header leaves both values null.
                String[] parts = contentType.split(";");
                mimeType = parts[0].trim();
                for (int i = 1; i < parts.length; i++) {
                    String part = parts[i].trim();
                    if (part.toLowerCase().startsWith("charset=")) {
                        encoding = part.substring("charset=".length());
                    }
                }
            }
            owner.mimeType = mimeType;
            owner.encoding = encoding;
            owner.body = out.toByteArray();
        } else {
            // The reference is weak, so the activity may already have been collected; in that case
            // nothing happens.
            Activity activity = (Activity) owner.activityRef.get();
            if (activity != null) {
                // finish is posted with runOnUiThread, so it runs on the UI thread whichever
                // thread calls handle.
                activity.runOnUiThread(activity::finish);
            }
        }
    }
}
