package emoji;

import android.graphics.Typeface;

import java.util.concurrent.ThreadPoolExecutor;

import util.Helper;

/**
 * Hands the loaded font, or the failure, to the Helper and then shuts the executor down.
 */
public final class LoadCallback {
    public final Helper helper;
    public final ThreadPoolExecutor executor;

    public LoadCallback(Helper helper, ThreadPoolExecutor executor) {
        this.helper = helper;
        this.executor = executor;
    }

    public final void onLoaded(Typeface font) {
        // In finally, so the executor stops even when the Helper throws; tasks already queued
        // still run.
        try {
            helper.onLoaded(font);
        } finally {
            executor.shutdown();
        }
    }

    public final void onFailed(Throwable failure) {
        try {
            helper.onLoadFailed(failure);
        } finally {
            executor.shutdown();
        }
    }
}
