/*
 * Robolectric tests for emoji font loading. Each test runs the loading task for a fresh Helper on
 * a one-thread executor, waits for that executor to shut down, and then checks the failure message
 * the Helper recorded. One test has no font provider on the device; the other registers a system
 * provider whose font query returns no rows.
 */
package app.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import androidx.core.provider.FontsContractCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import support.Holder;
import util.Helper;

@RunWith(RobolectricTestRunner.class)
public class EmojiFontTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Helper helper = new Helper();
    /**
     * Core size 0, at most one thread and an unbounded queue, so tasks run one at a time and the
     * idle thread ends after one second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    private void load() throws InterruptedException {
        new BackgroundTask(new Holder(context, 0), helper, executor, 1).run();
        // awaitTermination returns true only once the executor has been shut down and drained, so
        // the test fails if that has not happened within ten seconds.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
    }

    /** A font provider that has no font for any query. */
    public static final class NoFontProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The cursor has only the _ID column and no rows, so the query finds no font.
            return new MatrixCursor(new String[]{FontsContractCompat.Columns._ID});
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void deviceWithoutProviderFails() throws Exception {
        load();
        // With no provider registered, the load ends with this failure.
        assertEquals("EmojiCompat font provider not available on this device.", helper.failure.getMessage());
    }

    @Test
    public void systemProviderIsAskedForTheFont() throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName name = new ComponentName("com.example.fonts", NoFontProvider.class.getName());
        // The provider needs an authority, the system flag, a package signature and an intent
        // filter for LOAD_EMOJI_FONT. Without any one of these, createEmojiConfig would either
        // skip it or never find it.
        ProviderInfo provider = packages.addProviderIfNotPresent(name);
        provider.authority = "com.example.fonts";
        provider.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        packages.addOrUpdateProvider(provider);
        packages.getInternalMutablePackageInfo(name.getPackageName()).signatures = new Signature[]{new Signature("0102")};
        packages.addIntentFilterForProvider(name, new IntentFilter(Helper.LOAD_EMOJI_FONT));

        load();
        // The empty cursor yields an empty font array, which MetadataRepo reports with this
        // message.
        assertEquals("fetchFonts failed (empty result)", helper.failure.getMessage());
    }
}
