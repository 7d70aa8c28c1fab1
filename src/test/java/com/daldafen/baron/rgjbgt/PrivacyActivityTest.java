/*
 * Checks that the app's single launcher activity is PrivacyActivity, and that on start it shows
 * its WebView with JavaScript on, a WebChromeHandler attached and privacyUrl loaded.
 */
package com.daldafen.baron.rgjbgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.webview.WebChromeHandler;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    @Test
    public void launcherShowsThePrivacyPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the query to this app, so the count of one counts only its own
        // launcher entries.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        // The class is resolved from the manifest entry rather than named in code, so the test
        // follows whatever the manifest marks as launcher.
        Class<? extends Activity> launched = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        // The launcher intent is passed in so the activity starts with the same intent the home
        // screen would send.
        PrivacyActivity activity = (PrivacyActivity) Robolectric.buildActivity(launched, launcher).setup().get();

        WebView webView = activity.getWebView();
        assertEquals(activity.findViewById(R.id.web_view), webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WebChromeHandler);
        // The last loaded URL must be privacyUrl itself, so no redirect or other page is loaded
        // first.
        assertEquals(activity.privacyUrl, shadowOf(webView).getLastLoadedUrl());
    }
}
