package privacy;

import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;

import com.daldafen.baron.rgjbgt.PrivacyActivity;

/**
 * Back goes back in the page's history while it can, else leaves the screen.
 */
public final class PrivacyBackCallback extends OnBackPressedCallback {
    public final PrivacyActivity activity;

    public PrivacyBackCallback(PrivacyActivity activity) {
        // Enabled from the start, so it takes every back press while registered.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        WebView webView = activity.getWebView();
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.finish();
        }
    }
}
