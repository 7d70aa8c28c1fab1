/*
 * Serves as the WebView's chrome client for a BaseActivity. The constructor registers an
 * activity-result launcher, and ResultCallback, built with this handler, receives the launched
 * activity's result. File uploads run through that launcher: the WebView's callback and the camera
 * photo Uri are kept in fields so the result path can use them. New windows open in a fresh
 * WebView whose loads go to external apps, and permission requests are passed to the UI thread as
 * a BackgroundTask of kind 0.
 */
package app.webview;

import callback.ResultCallback;

import contract.StartActivityContract;

import registry.ActivityResultRegistry;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import result.LifecycleContainer;
import result.RegistryObserver;
import result.ResultLauncher;

import base.BaseActivity;

import compat.Permissions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public final class WebChromeHandler extends WebChromeClient {
    public final WeakReference activityRef;
    public final ResultLauncher fileChooserLauncher;
    /**
     * Overwritten on every file chooser call, so only the most recent request's callback is kept.
     */
    public ValueCallback filePathCallback;
    /**
     * Set before each camera launch, even when the user later picks a gallery file instead.
     */
    public Uri photoUri;

    public WebChromeHandler(BaseActivity activity) {
        this.activityRef = new WeakReference(activity);
        // Registers the file chooser result launcher with the activity's result registry.
        StartActivityContract contract = new StartActivityContract(2);
        ResultCallback callback = new ResultCallback(this);
        ActivityResultRegistry registry = activity.activityResultRegistry;
        // The per-activity counter makes each key unique; a counter value of 3 gives
        // "activity_rq#3".
        String key = "activity_rq#" + activity.nextLocalRequestCode.getAndIncrement();
        LifecycleRegistry lifecycle = activity.lifecycleRegistry;
        // Registration must happen before the activity reaches STARTED, so the handler has to be
        // built early, for example in onCreate.
        if (lifecycle.getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
            throw new IllegalStateException("LifecycleOwner " + activity + " is attempting to register while current state is " + lifecycle.getCurrentState() + ". LifecycleOwners must call register before they are STARTED.");
        }
        registry.registerKey(key);
        LinkedHashMap linkedHashMap = registry.keyToLifecycleContainers;
        LifecycleContainer container = (LifecycleContainer) linkedHashMap.get(key);
        // An existing container for the key is reused; otherwise a new one is bound to this
        // lifecycle. The observer is added to both the lifecycle and the container's list before
        // the container is stored back.
        container = container == null ? new LifecycleContainer(lifecycle) : container;
        RegistryObserver observer = new RegistryObserver(registry, key, callback, contract);
        container.lifecycle.addObserver(observer);
        container.observers.add(observer);
        linkedHashMap.put(key, container);
        this.fileChooserLauncher = new ResultLauncher(registry, key, contract);
    }

    public final boolean launchCamera(BaseActivity hostActivity) {
        try {
            // A fresh IMG_*.jpg file in the app's external Pictures folder receives the full-size
            // photo.
            File createTempFile = File.createTempFile("IMG_", ".jpg", hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            String authority = hostActivity.getPackageName() + ".provider";
            // The authority "<package>.provider" must match a FileProvider declared by the app, or
            // getUriForFile throws and this method returns false.
            Uri uriForFile = FileProvider.getUriForFile(hostActivity, authority, createTempFile);
            this.photoUri = uriForFile;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The "output" extra tells the camera app to write into the temp file instead of
            // returning a thumbnail.
            intent.putExtra("output", uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            this.fileChooserLauncher.launch(intent);
            return true;
        } catch (Exception ignored) {
            // Any failure, whether creating the file, building the URI or launching, yields false
            // without starting anything.
            return false;
        }
    }

    public final boolean launchCameraChooser(BaseActivity hostActivity) {
        try {
            File createTempFile = File.createTempFile("IMG_", ".jpg", hostActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            String authority = hostActivity.getPackageName() + ".provider";
            Uri uriForFile = FileProvider.getUriForFile(hostActivity, authority, createTempFile);
            this.photoUri = uriForFile;
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            intent.putExtra("output", uriForFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent intent2 = new Intent("android.intent.action.GET_CONTENT");
            intent2.addCategory("android.intent.category.OPENABLE");
            intent2.setType("image/*");
            Intent intent3 = new Intent("android.intent.action.CHOOSER");
            intent3.putExtra("android.intent.extra.INTENT", intent2);
            // The chooser's main choice is a gallery pick of any openable image, and the camera
            // capture appears as an extra initial option.
            intent3.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) new Intent[]{intent});
            this.fileChooserLauncher.launch(intent3);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        WebView webView2 = new WebView(webView.getContext());
        WebView.WebViewTransport webViewTransport = null;
        Object obj = message.obj;
        if (obj instanceof WebView.WebViewTransport) {
            webViewTransport = (WebView.WebViewTransport) obj;
        }
        if (webViewTransport != null) {
            webViewTransport.setWebView(webView2);
            // Delivers the new WebView to the page that opened the window before its client is
            // set.
            message.sendToTarget();
            webView2.setWebViewClient(new ExternalLinkClient(this));
        }
        return true;
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        WeakReference weakReference = this.activityRef;
        BaseActivity activity = (BaseActivity) weakReference.get();
        if (activity != null) {
            // The request is answered on the UI thread; if the activity is gone, it is dropped
            // unanswered.
            activity.runOnUiThread(new BackgroundTask(permissionRequest, this, activity, 0));
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, FileChooserParams fileChooserParams) {
        boolean handled;
        // Stored before any early return, so a later result, including one after a permission
        // prompt, can reach it.
        this.filePathCallback = valueCallback;
        WeakReference weakReference = this.activityRef;
        BaseActivity activity = (BaseActivity) weakReference.get();
        if (activity == null) {
            // false tells the WebView the chooser was not handled.
            return false;
        }
        if (fileChooserParams.isCaptureEnabled()) {
            if (Permissions.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                // Code 100 marks the capture path, the same code BackgroundTask uses. The chooser
                // path below uses 101, and both paths report the request as handled.
                activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 100);
                return true;
            } else {
                handled = launchCamera(activity);
            }
        } else if (Permissions.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            handled = true;
            activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 101);
        } else {
            handled = launchCameraChooser(activity);
        }
        return handled;
    }
}
