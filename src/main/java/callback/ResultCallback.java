/*
 * Turns a finished file-pick or camera activity into the single answer that the WebView's pending
 * file request expects. It reads that request from the shared WebChromeHandler and clears it
 * there.
 */
package callback;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.webview.WebChromeHandler;

/**
 * Answers the page's file request with the picked file, or the camera's photo, or null when
 * cancelled, and then clears it.
 */
public final class ResultCallback implements ActivityResultCallback<ActivityResult> {
    public final WebChromeHandler chromeHandler;

    public ResultCallback(WebChromeHandler chromeHandler) {
        this.chromeHandler = chromeHandler;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        ValueCallback valueCallback = chromeHandler.filePathCallback;
        // A null callback means the page has already been answered, so any later result for the
        // same launch is dropped.
        if (valueCallback == null) {
            return;
        }
        Uri[] uris = null;
        if (result.getResultCode() == Activity.RESULT_OK) {
            Uri uri = result.getData() != null ? result.getData().getData() : null;
            if (uri == null) {
                // The camera writes to the photo URI handed over in advance and returns no data,
                // so that URI is the fallback.
                uri = chromeHandler.photoUri;
            }
            if (uri != null) {
                uris = new Uri[]{uri};
            }
        }
        // Null answers a cancel or an empty result.
        valueCallback.onReceiveValue(uris);
        chromeHandler.filePathCallback = null;
    }
}
