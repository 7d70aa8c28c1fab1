package app.webview;

import support.Holder;

import util.Helper;

import emoji.Loader;
import emoji.LoadCallback;
import emoji.MetadataLoader;
import emoji.MetadataRepo;

import android.app.Activity;
import android.content.Context;
import android.webkit.PermissionRequest;

import base.BaseActivity;

import compat.Permissions;

import java.util.concurrent.ThreadPoolExecutor;

public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object owner;
    public final Object payload;

    public BackgroundTask(Object obj, Object obj2, Object obj3, int i) {
        kind = i;
        target = obj;
        owner = obj2;
        payload = obj3;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                PermissionRequest request = (PermissionRequest) target;
                String[] resources = request.getResources();

                String videoCaptureResource = null;
                int length = resources.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        String resource = resources[i];
                        if ("android.webkit.resource.VIDEO_CAPTURE".equals(resource)) {
                            videoCaptureResource = resource;
                            break;
                        }
                        i++;
                    } else {
                        break;
                    }
                }

                if (videoCaptureResource != null) {
                    Activity activity = (BaseActivity) payload;
                    if (Permissions.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                        request.grant(new String[]{"android.webkit.resource.VIDEO_CAPTURE"});
                    } else {
                        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
                    }
                } else {
                    request.deny();
                }
                return;
            default:
                Holder holder = (Holder) target;
                Helper fontProvider = (Helper) owner;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) payload;
                try {
                    Context context = (Context) holder.value;
                    Loader provider = Helper.createEmojiConfig(context);
                    if (provider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    MetadataLoader metadataLoader = (MetadataLoader) provider.metadataLoader;
                    synchronized (((MetadataRepo) metadataLoader).lock) {
                        ((MetadataRepo) metadataLoader).executor = executor;
                    }
                    ((MetadataLoader) provider.metadataLoader).load(new LoadCallback(fontProvider, executor));
                    return;
                } catch (Throwable t) {
                    fontProvider.onLoadFailed(t);
                    executor.shutdown();
                    return;
                }
        }
    }
}
