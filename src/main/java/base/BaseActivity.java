/*
 * Activity base that sends each activity result to its own ActivityResultRegistry first, and lets
 * ComponentActivity handle only the request codes that registry does not know. It also exposes the
 * lifecycle registry, the back dispatcher and a counter for local request codes.
 */
package base;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.lifecycle.LifecycleRegistry;

import java.util.concurrent.atomic.AtomicInteger;

import registry.ActivityResultRegistry;

public class BaseActivity extends ComponentActivity {
    public final LifecycleRegistry lifecycleRegistry = (LifecycleRegistry) getLifecycle();
    public final ActivityResultRegistry activityResultRegistry = new ActivityResultRegistry(this);
    public final AtomicInteger nextLocalRequestCode = new AtomicInteger();

    public final OnBackPressedDispatcher getBackDispatcher() {
        return getOnBackPressedDispatcher();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // dispatchResult returns true once it has delivered or kept the result, so super runs only
        // for codes no key was registered under.
        if (!activityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
