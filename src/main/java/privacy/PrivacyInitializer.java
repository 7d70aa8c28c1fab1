/*
 * Supplier that builds, on demand, one of two objects PrivacyActivity holds. Selector 0 finds the
 * layout's WebView and turns on JavaScript, DOM storage and multiple windows. Any other selector
 * builds a new WebChromeHandler for the activity.
 */
package privacy;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.daldafen.baron.rgjbgt.PrivacyActivity;
import com.daldafen.baron.rgjbgt.R;

import java.util.function.Supplier;

import app.webview.WebChromeHandler;

/**
 * Builds what PrivacyActivity holds lazily: selector 0 the layout's WebView, set up for the page,
 * selector 1 the chrome client.
 */
public final class PrivacyInitializer implements Supplier {
    public final PrivacyActivity activity;
    public final int selector;

    public PrivacyInitializer(PrivacyActivity activity, int selector) {
        this.activity = activity;
        this.selector = selector;
    }

    @Override
    public final Object get() {
        if (selector == 0) {
            // The layout must already be set on the activity, or findViewById returns null and the
            // getSettings call fails.
            WebView webView = activity.findViewById(R.id.web_view);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(true);
            return webView;
        }
        return new WebChromeHandler(activity);
    }
}
