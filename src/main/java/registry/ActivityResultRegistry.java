/*
 * Maps string keys to request codes, starts activities under those codes and routes each result
 * back to the key's observer. While no observer is set for a key, its latest result is held until
 * startObserving is called. Keys must be registered before launch, and results come in through
 * dispatchResult.
 */
package registry;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.HashMap;
import java.util.LinkedHashMap;

import result.RegistryObserver;

/**
 * Gives each registered key a request code, starts activities for it and hands their results to
 * the key's observer while it is started, or keeps them until it is.
 */
public final class ActivityResultRegistry {
    /**
     * Codes are this base plus the registration order: the first key gets 65536 and the second
     * gets 65537.
     */
    public static final int INITIAL_REQUEST_CODE = 0x10000;

    public final Activity activity;
    public final LinkedHashMap keyToLifecycleContainers = new LinkedHashMap();
    public final HashMap<String, Integer> keyToRequestCode = new HashMap<>();
    public final HashMap<Integer, String> requestCodeToKey = new HashMap<>();
    public final HashMap<String, RegistryObserver> keyToObserver = new HashMap<>();
    public final HashMap<String, ActivityResult> pendingResults = new HashMap<>();

    public ActivityResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public final void registerKey(String key) {
        // Registering the same key again keeps its first code.
        if (keyToRequestCode.containsKey(key)) {
            return;
        }
        int requestCode = INITIAL_REQUEST_CODE + keyToRequestCode.size();
        keyToRequestCode.put(key, requestCode);
        requestCodeToKey.put(requestCode, key);
    }

    public final void launch(String key, Intent intent) {
        // An unregistered key gives a null code here, and unboxing that null throws
        // NullPointerException.
        activity.startActivityForResult(intent, keyToRequestCode.get(key));
    }

    public final void startObserving(String key, RegistryObserver observer) {
        keyToObserver.put(key, observer);
        // Removing the held result, rather than just reading it, means each result is delivered
        // once.
        ActivityResult pending = pendingResults.remove(key);
        if (pending != null) {
            observer.deliver(pending.getResultCode(), pending.getData());
        }
    }

    public final void stopObserving(String key) {
        keyToObserver.remove(key);
    }

    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = requestCodeToKey.get(requestCode);
        if (key == null) {
            return false;
        }
        RegistryObserver observer = keyToObserver.get(key);
        if (observer != null) {
            observer.deliver(resultCode, data);
        } else {
            // put replaces any older held result, so only the latest result per key survives.
            pendingResults.put(key, new ActivityResult(resultCode, data));
        }
        return true;
    }
}
