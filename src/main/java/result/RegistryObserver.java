/*
 * Lifecycle observer that connects one registry key to its callback. It sets itself as the key's
 * observer on ON_START and removes itself on ON_STOP, so results that arrive while stopped are
 * held by the registry. Those held results are delivered on the next start.
 */
package result;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import callback.ResultCallback;
import contract.StartActivityContract;
import registry.ActivityResultRegistry;

/**
 * Takes the results for its key while its lifecycle is started.
 */
public final class RegistryObserver implements LifecycleEventObserver {
    public final ActivityResultRegistry registry;
    public final String key;
    public final ResultCallback callback;
    public final StartActivityContract contract;

    public RegistryObserver(ActivityResultRegistry registry, String key, ResultCallback callback, StartActivityContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            // startObserving also delivers any result held for this key.
            registry.startObserving(key, this);
        } else if (event == Lifecycle.Event.ON_STOP) {
            registry.stopObserving(key);
        }
    }

    public final void deliver(int resultCode, Intent data) {
        // The contract wraps the code and the data in an ActivityResult before the callback reads
        // them.
        callback.onActivityResult(contract.parseResult(resultCode, data));
    }
}
