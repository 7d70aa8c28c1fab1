/*
 * Drives the WebView that shows the privacy page. When the page finishes, or a load under the
 * privacy URL fails, the spinner is hidden and the web view shown; failures also get a bundled
 * HTML error page. Requests under the privacy URL are fetched through ConnectionHandler,
 * dispatched to a handler chosen by status code, and answered with ConnectionHandler's response.
 * Navigation is routed by scheme: intent links go to an installed app or the store, two custom
 * links finish the activity or retry, and other non-web schemes go to external apps.
 */
package app.webview;

import network.ConnectionHandler;

import support.Holder;

import handler.ResponseHandler;

import util.Helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldafen.baron.rgjbgt.PrivacyActivity;
import com.daldafen.baron.rgjbgt.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import ranges.IntProgression;
import ranges.IntRange;

import tuples.Pair;

import collections.MapHelpers;

import text.StringHelpers;

import urls.UrlHelper;

public final class PrivacyWebViewClient extends WebViewClient {
    /**
     * Held weakly so the client does not keep a finished activity alive; every use checks for
     * null.
     */
    public final WeakReference activityRef;
    public final ConnectionHandler connectionHandler;
    public final Holder errorPageLoader;
    public final String privacyUrl;

    public PrivacyWebViewClient(PrivacyActivity privacyActivity, String privacyUrl) {
        this.privacyUrl = privacyUrl;
        this.activityRef = new WeakReference(privacyActivity);
        this.connectionHandler = new ConnectionHandler(privacyActivity);
        this.errorPageLoader = new Holder(privacyActivity, 12);
    }

    @Override
    public void onPageFinished(WebView webView, String str) {
        // Runs on every finished load; if the activity is gone, nothing changes.
        super.onPageFinished(webView, str);
        Activity activity = (Activity) this.activityRef.get();
        if (activity != null) {
            View progressBar = activity.findViewById(R.id.progress_bar);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            View page = activity.findViewById(R.id.web_view);
            if (page != null) {
                page.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        String url = webResourceRequest.getUrl().toString();
        if (url.startsWith(this.privacyUrl)) {
            Activity activity = (Activity) this.activityRef.get();
            if (activity != null) {
                View progressBar = activity.findViewById(R.id.progress_bar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                View page = activity.findViewById(R.id.web_view);
                if (page != null) {
                    page.setVisibility(View.VISIBLE);
                }
                String html;
                // The template is read in full as UTF-8 from the app's assets, and
                // try-with-resources closes both the reader and the stream.
                try (InputStream stream = ((Activity) this.errorPageLoader.value).getAssets().open("error_page.html");
                     BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                    html = Helper.readText(reader);
                } catch (IOException e) {
                    // A missing or unreadable asset is rethrown unchecked, since this override
                    // cannot declare IOException.
                    throw sneakyThrow(e);
                }
                for (Object o : MapHelpers.mapOf(new Pair("title", "Connection Error"), new Pair("message", "Unable to load content. Please check your internet connection."), new Pair("buttonText", "Try Again"), new Pair("reloadScheme", "appreload://retry")).entrySet()) {
                    Map.Entry entry = (Map.Entry) o;
                    html = StringHelpers.replace(html, "${" + ((String) entry.getKey()) + "}", (String) entry.getValue());
                }
                // The base URL "about:error" keeps the error page separate from the privacy URL,
                // so loading it does not re-enter the privacy branches.
                webView.loadDataWithBaseURL("about:error", html, "text/html", "UTF-8", null);
            }
        }
    }

    @Override
    public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();
        // Only privacy URLs are fetched by the app itself; everything else goes to the default
        // handling below.
        if (url.startsWith(this.privacyUrl)) {
            HttpURLConnection connection = null;
            try {
                connection = ConnectionHandler.openConnection(url, webResourceRequest);
                int responseCode = connection.getResponseCode();
                Log.d("PrivacyUrlHandler", "URL: " + url + " Status Code: " + responseCode);
                // Pick the handler whose status code range contains the response code.
                Map.Entry match = null;
                Iterator iterator = this.connectionHandler.handlers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    IntProgression range = (IntRange) entry.getKey();
                    // The range check is inclusive at both ends: a 404 matches a 400..499 key
                    // because 404 <= 499 and 400 <= 404. If no range matches, or the matched value
                    // is null, no handler runs, but a response is still built.
                    if (responseCode <= range.last && range.first <= responseCode) {
                        match = entry;
                        break;
                    }
                }
                if (match != null) {
                    ResponseHandler value = (ResponseHandler) match.getValue();
                    if (value != null) {
                        value.handle(webView, connection);
                    }
                }
                // The return value is evaluated before the finally block, so createResponse runs
                // while the connection is still open.
                return this.connectionHandler.createResponse(webView);
            } catch (IOException e) {
                Log.e("PrivacyUrlHandler", "Error in handleRequest", e);
                // On an I/O failure the error is logged, and the WebView still gets
                // ConnectionHandler's response instead of an exception.
                return this.connectionHandler.createResponse(webView);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        // For URLs outside the privacy prefix, the WebViewClient default returns null, so the
        // WebView loads the resource itself.
        return super.shouldInterceptRequest(webView, webResourceRequest);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        String url = webResourceRequest.getUrl().toString();
        // Lazily initialises the shared helper value.
        UrlHelper lock = UrlHelper.instance;
        // The second null check inside the lock stops two threads that both saw null from each
        // creating an instance.
        if (UrlHelper.cached == null) {
            synchronized (lock) {
                if (UrlHelper.cached == null) {
                    UrlHelper.cached = UrlHelper.create();
                }
            }
        }
        if (url.startsWith("intent://")) {
            try {
                Activity activity = (Activity) this.activityRef.get();
                if (activity != null) {
                    Intent parseUri = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    parseUri.addCategory("android.intent.category.BROWSABLE");
                    // The component and selector are cleared, and BROWSABLE was added, so the
                    // parsed intent can resolve only to activities that accept browsable links,
                    // not to a component named in the URL.
                    parseUri.setComponent(null);
                    parseUri.setSelector(null);
                    String packageName = parseUri.getPackage();
                    if (packageName != null) {
                        boolean found = false;
                        try {
                            Activity activity2 = (Activity) this.activityRef.get();
                            if (activity2 != null) {
                                PackageManager packageManager = activity2.getPackageManager();
                                // GET_ACTIVITIES is requested only to test whether the package is
                                // installed; NameNotFoundException means it is not.
                                if (packageManager != null && packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES) != null) {
                                    Log.d("CustomWebViewClient", "Package found: ".concat(packageName));
                                    found = true;
                                }
                            }
                        } catch (PackageManager.NameNotFoundException ignored) {
                            // Not installed; fall back to the store below.
                        }
                        if (found) {
                            try {
                                activity.startActivity(parseUri);
                                return true;
                            } catch (ActivityNotFoundException ignored) {
                                // Installed, but nothing in it takes the link; fall back to the store.
                            }
                        }
                        // Reached when the package is missing or has no matching activity. The
                        // market link is tried first, and if no app handles market links, the web
                        // store page is opened.
                        try {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=".concat(packageName))));
                        } catch (ActivityNotFoundException ignored) {
                            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=".concat(packageName))));
                        }
                        // Returns true even after falling back to the store, so the WebView never
                        // tries to load the intent URL itself.
                        return true;
                    }
                }
            } catch (URISyntaxException e) {
                Log.e("CustomWebViewClient", "Parse Intent Uri error: ".concat(url), e);
            }
            // An intent URL without a package, a gone activity, or an unparsable URL all return
            // false, leaving the load to the WebView.
            return false;
        }
        // Only this exact string closes the privacy screen; it returns true even if the activity
        // is already gone.
        if (url.equals("accept://me#")) {
            Activity activity3 = (Activity) this.activityRef.get();
            if (activity3 == null) {
                return true;
            }
            activity3.finish();
            return true;
        } else if (url.startsWith("appreload://retry")) {
            webView.loadUrl(this.privacyUrl);
            return true;
        } else {
            // http and https return false and load in place. Any other scheme, such as mailto:, is
            // handed to an external app, and the load is cancelled whether or not an app exists.
            if (!url.startsWith("http://")) {
                if (!url.startsWith("https://")) {
                    Activity activity4 = (Activity) this.activityRef.get();
                    if (activity4 != null) {
                        try {
                            activity4.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            Log.e("CustomWebViewClient", "No app for ".concat(url), e);
                        }
                    }
                    return true;
                }
            }
            return false;
        }
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception escapes
        // without a throws clause; the return type only lets callers write "throw".
        throw (T) thrown;
    }
}
