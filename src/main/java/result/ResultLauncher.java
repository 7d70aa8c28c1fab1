/*
 * Launches an activity under its key. The contract builds the intent (StartActivityContract passes
 * the input through unchanged), and the registry starts it with the key's request code, so the key
 * must be registered first.
 */
package result;

import android.content.Intent;

import contract.StartActivityContract;
import registry.ActivityResultRegistry;

public final class ResultLauncher {
    public final ActivityResultRegistry registry;
    public final String key;
    public final StartActivityContract contract;

    public ResultLauncher(ActivityResultRegistry registry, String key, StartActivityContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void launch(Intent input) {
        registry.launch(key, contract.createIntent(registry.activity, input));
    }
}
