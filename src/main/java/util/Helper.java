/*
 * Locates a system app that provides the emoji font and builds the request to load the font from
 * it. It also stores the Typeface or the Throwable that the load ends with. createEmojiConfig
 * queries content providers for LOAD_EMOJI_FONT and turns the first acceptable one into a
 * FontRequest wrapped in a Loader. onLoaded and onLoadFailed are called back with the outcome.
 */
package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.util.Log;

import androidx.core.provider.FontRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import emoji.Loader;
import emoji.MetadataRepo;

/**
 * Finds the device's emoji font and keeps what its loading ended with.
 */
public class Helper {
    public static final String LOAD_EMOJI_FONT = "androidx.content.action.LOAD_EMOJI_FONT";
    public static final String EMOJI_FONT_QUERY = "emojicompat-emoji-font";

    public Typeface font;
    public Throwable failure;

    /**
     * Reads the reader to its end in 8192-character chunks and joins them. The reader is left open
     * for the caller.
     */
    public static String readText(BufferedReader reader) throws IOException {
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[8192];
        for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }

    /**
     * The loader for the emoji font of the system app whose content provider answers
     * LOAD_EMOJI_FONT, or null when the device has none.
     */
    public static Loader createEmojiConfig(Context context) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // Providers are found by the intent action they answer, not by package name.
        List<ResolveInfo> providers = packageManager.queryIntentContentProviders(new Intent(LOAD_EMOJI_FONT), 0);
        for (ResolveInfo resolveInfo : providers) {
            ProviderInfo provider = resolveInfo.providerInfo;
            // A provider is skipped when its info is missing or its app is not a system app.
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            // The provider package's signatures become the certificate set that the font request
            // checks the provider against. They form one set, wrapped in a singleton list.
            Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
            List<byte[]> certificates = new ArrayList<>();
            for (Signature signature : signatures) {
                certificates.add(signature.toByteArray());
            }
            FontRequest request = new FontRequest(provider.authority, provider.packageName, EMOJI_FONT_QUERY, Collections.singletonList(certificates));
            // The loop returns on the first acceptable provider, so later matches are never used.
            return new Loader(new MetadataRepo(context, request));
        }
        // Reached when no provider matched or every match was skipped.
        return null;
    }

    public void onLoaded(Typeface font) {
        this.font = font;
    }

    public void onLoadFailed(Throwable failure) {
        this.failure = failure;
        // The failure is kept in the field as well as logged, so callers can read it after the
        // load ends.
        Log.e("Helper", "Emoji font not loaded", failure);
    }
}
