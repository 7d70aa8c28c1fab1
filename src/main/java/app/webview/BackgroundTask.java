/*
 * Runs one deferred piece of work whose kind picks the branch, with the three untyped slots cast
 * differently in each branch. Kind 0 answers a WebView permission request, granting video capture
 * only once the app holds camera permission. Any other kind starts emoji metadata loading on a
 * supplied executor and reports failures to the helper.
 */
package app.webview;

import support.Holder;

import util.Helper;

import emoji.Loader;
import emoji.LoadCallback;
import emoji.MetadataLoader;
import emoji.MetadataRepo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.PermissionRequest;

import base.BaseActivity;

import compat.Permissions;

import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object owner;
    public final Object payload;

    public BackgroundTask(Object target, Object owner, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Each slot cast depends on kind, so a caller must pass objects that match the branch or a
        // ClassCastException follows.
        switch (kind) {
            case 0:
                PermissionRequest request = (PermissionRequest) target;
                String[] resources = request.getResources();

                String videoCaptureResource = null;
                for (String resource : resources) {
                    if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                        videoCaptureResource = resource;
                        break;
                    }
                }

                // Only video capture is ever granted, even if the page also asked for other
                // resources; a request without a video capture entry is denied.
                if (videoCaptureResource != null) {
                    Activity activity = (BaseActivity) payload;
                    if (Permissions.checkSelfPermission(activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                        request.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
                    } else {
                        // Without camera permission the system prompt is shown with request code
                        // 100, and the WebView request is not answered in this call.
                        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
                    }
                } else {
                    request.deny();
                }
                return;
            default:
                Holder holder = (Holder) target;
                Helper helper = (Helper) owner;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) payload;
                try {
                    Context context = (Context) holder.value;
                    Loader loader = Helper.createEmojiConfig(context);
                    if (loader == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    MetadataLoader metadataLoader = loader.metadataLoader;
                    // The executor is set under the repository's lock before load starts, so
                    // loading uses the supplied pool.
                    synchronized (((MetadataRepo) metadataLoader).lock) {
                        ((MetadataRepo) metadataLoader).executor = executor;
                    }
                    metadataLoader.load(new LoadCallback(helper, executor));
                    return;
                } catch (Throwable t) {
                    helper.onLoadFailed(t);
                    executor.shutdown();
                    return;
                }
        }
    }
}
