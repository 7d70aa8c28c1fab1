/*
 * Fetches a font from a font provider on a background executor and reports a Typeface or a
 * Throwable to a LoadCallback. The executor field is read under lock just before the task is
 * queued, so it must be set before load is called. All work, including every check of the
 * provider's answer, runs on that executor thread.
 */
package emoji;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Fetches the requested font from its provider on the executor set under lock.
 */
public final class MetadataRepo implements MetadataLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontRequest request;
    public ThreadPoolExecutor executor;

    public MetadataRepo(Context context, FontRequest request) {
        this.context = context;
        this.request = request;
    }

    @Override
    public void load(LoadCallback callback) {
        ThreadPoolExecutor target;
        synchronized (lock) {
            // Only the read is inside the lock; the task itself is queued and run outside it.
            target = executor;
        }
        target.execute(() -> {
            try {
                FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, null, request);
                // The request status, the font list, the first font's own result code and the
                // built Typeface are checked in that order, and each check has its own message.
                // For example, a provider whose cursor has no rows passes the status check but
                // fails the second one with "empty result".
                if (result.getStatusCode() != FontsContractCompat.FontFamilyResult.STATUS_OK) {
                    throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
                }
                FontsContractCompat.FontInfo[] fonts = result.getFonts();
                if (fonts == null || fonts.length == 0) {
                    throw new RuntimeException("fetchFonts failed (empty result)");
                }
                if (fonts[0].getResultCode() != FontsContractCompat.Columns.RESULT_CODE_OK) {
                    throw new RuntimeException("fetchFonts result is not OK. (" + fonts[0].getResultCode() + ")");
                }
                Typeface font = FontsContractCompat.buildTypeface(context, null, fonts);
                if (font == null) {
                    throw new RuntimeException("Unable to open the emoji font.");
                }
                callback.onLoaded(font);
            } catch (Throwable t) {
                callback.onFailed(t);
            }
        });
    }
}
