package contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Starts the given intent as it is and gives back the result code with its data.
 */
public final class StartActivityContract extends ActivityResultContract<Intent, ActivityResult> {
    public final int kind;

    public StartActivityContract(int kind) {
        this.kind = kind;
    }

    @Override
    public Intent createIntent(Context context, Intent input) {
        // The context is not used and the same Intent object is launched, so extras set on it
        // beforehand reach the started activity.
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        return new ActivityResult(resultCode, intent);
    }
}
