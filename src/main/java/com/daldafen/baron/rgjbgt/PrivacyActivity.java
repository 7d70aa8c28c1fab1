/*
 * Shows a privacy policy page in a WebView and opens MainActivity when it closes. The WebView and
 * its chrome handler come from two holders and are wired together in onCreate before the page is
 * loaded. The same chrome handler is read again in onRequestPermissionsResult to finish a pending
 * file pick after the answer to permission request 100 or 101. getResources is overridden so
 * resource lookups ignore the system font scale.
 */
package com.daldafen.baron.rgjbgt;

import privacy.PrivacyInitializer;
import privacy.PrivacyBackCallback;

import app.webview.WebChromeHandler;

import app.webview.PrivacyWebViewClient;

import shared.SharedState;

import lazy.LazyValue;

import checks.NullChecks;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;

import base.BaseActivity;

public final class PrivacyActivity extends BaseActivity {
    public final LazyValue webViewHolder = new LazyValue(new PrivacyInitializer(this, 0));

    /**
     * Read both when wiring the WebView and when a permission result arrives, so the permission
     * code reaches the handler holding the pending file callback.
     */
    public final LazyValue chromeClientHolder = new LazyValue(new PrivacyInitializer(this, 1));

    public String privacyUrl = "https://privacy.example/policy";

    public final WebView getWebView() {
        Object value = webViewHolder.getValue();
        NullChecks.checkNotNullValue(value, "getValue(...)");
        return (WebView) value;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        View rlOfflineRoot = findViewById(R.id.rl_offline_root);
        if (rlOfflineRoot != null) {
            rlOfflineRoot.setBackgroundColor(getColor(R.color.bg));
        }

        WebView webView = getWebView();
        // Both clients are attached before loadUrl below, so the first page load already runs
        // through them.
        webView.setWebViewClient(new PrivacyWebViewClient(this, privacyUrl));
        webView.setWebChromeClient((WebChromeHandler) chromeClientHolder.getValue());

        // create the shared state once, guarded by the singleton instance
        SharedState lock = SharedState.INSTANCE;
        // Double-checked: the outer test skips locking once the state exists, and the inner test
        // stops two threads that both saw null from each creating it.
        if (SharedState.state == null) {
            synchronized (lock) {
                if (SharedState.state == null) {
                    SharedState.state = SharedState.createState();
                }
            }
        }

        NullChecks.checkNotNullParameter(privacyUrl, "privacyUrl");

        getWebView().loadUrl(privacyUrl);

        getBackDispatcher().addCallback(this, new PrivacyBackCallback(this));

        ProgressBar progressBar = findViewById(R.id.progress);
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(getDrawable(R.drawable.pb_1));
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NullChecks.checkNotNullParameter(permissions, "permissions");
        NullChecks.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        WebChromeHandler chromeHandler = (WebChromeHandler) chromeClientHolder.getValue();

        // Only request codes 100 and 101 are acted on; for any other code position stays -1 and
        // the method does nothing more.
        Integer[] permissionsCodes = new Integer[]{100, 101};
        Integer code = requestCode;
        int position = -1;
        if (code == null) {
            for (int i = 0; i < permissionsCodes.length; i++) {
                if (permissionsCodes[i] == null) {
                    position = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < permissionsCodes.length; i++) {
                if (code.equals(permissionsCodes[i])) {
                    position = i;
                    break;
                }
            }
        }
        if (position >= 0) {
            // If the handler has no activity, nothing can be launched, so the result is dropped
            // and any pending callback is left as it is.
            BaseActivity activity = (BaseActivity) chromeHandler.activityRef.get();
            if (activity == null) {
                return;
            }
            // An empty result, as from an interrupted request, or a denial of the first permission
            // answers the page's file callback with null and clears it, so the page is not left
            // waiting.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ValueCallback valueCallback = chromeHandler.filePathCallback;
                if (valueCallback != null) {
                    valueCallback.onReceiveValue(null);
                }
                chromeHandler.filePathCallback = null;
                return;
            }
            // On a grant, and only while a file pick is still pending, code 100 opens the camera
            // directly and 101 opens a camera chooser.
            if (chromeHandler.filePathCallback != null) {
                if (requestCode == 100) {
                    chromeHandler.launchCamera(activity);
                } else {
                    chromeHandler.launchCameraChooser(activity);
                }
            }
        }
    }

    @Override
    public final Resources getResources() {
        // Copies the current configuration so the base one is left unchanged, then pins fontScale
        // to 1.0 so text sizes ignore the system font setting; a new configuration context is made
        // on every call.
        Configuration configuration = new Configuration(super.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        Resources resources = createConfigurationContext(configuration).getResources();
        NullChecks.checkNotNullValue(resources, "getResources(...)");
        return resources;
    }

    @Override
    public final void finish() {
        // Starting MainActivity before finishing means any call to finish, however triggered,
        // lands on the main screen.
        startActivity(new Intent(this, MainActivity.class));
        super.finish();
    }
}
