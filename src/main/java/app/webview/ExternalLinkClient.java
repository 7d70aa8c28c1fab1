/*
 * Sends every link loaded in a popup WebView to an external app through a VIEW intent, so the
 * popup itself never displays pages.
 */
package app.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import base.BaseActivity;

public final class ExternalLinkClient extends WebViewClient {
    public final WebChromeHandler chromeHandler;

    public ExternalLinkClient(WebChromeHandler chromeHandler) {
        this.chromeHandler = chromeHandler;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Activity activity = (BaseActivity) chromeHandler.activityRef.get();
        if (activity != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("ExternalLinkClient", "No app for ".concat(url), e);
            }
        }
        // Returning true cancels the in-WebView load even when the activity is gone or no app
        // takes the link.
        return true;
    }
}
