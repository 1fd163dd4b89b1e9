/*
 * Passes the caller's Intent through unchanged as the launch intent, and wraps whatever comes
 * back, intent and result code, in androidx.activity.result.a_2 without checking the code.
 */
package result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;

public final class StartActivityForResult extends ResultContract<Intent, androidx.activity.result.a_2> {
    @Override
    public final Intent createIntent(ComponentActivity context, Object input) {
        Intent intent = (Intent) input;
        return intent;
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        return new androidx.activity.result.a_2(intent, resultCode);
    }
}
