/*
 * Wraps an IntentSenderRequest in an intent under the INTENT_SENDER_REQUEST action and extra, and
 * returns the result intent and code together in androidx.activity.result.a_2.
 */
package result.contract;

import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.IntentSenderRequest;

public final class StartIntentSenderForResult extends ResultContract<IntentSenderRequest, androidx.activity.result.a_2> {
    @Override
    public final Intent createIntent(ComponentActivity context, Object input) {
        IntentSenderRequest request = (IntentSenderRequest) input;
        Intent intent = new Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", request);
        return intent;
    }

    @Override
    public final Object parseResult(Intent intent, int resultCode) {
        // No result code is filtered here, so a cancel still produces a wrapper.
        return new androidx.activity.result.a_2(intent, resultCode);
    }
}
