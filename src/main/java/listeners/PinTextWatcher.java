/*
 * Every edit of the PIN field, whether it comes from the pad or from typing, ends in a call to
 * ActivityAuthentication.processPinInput with the stored activity. The before-change and
 * during-change callbacks are empty, so only the finished text is acted on.
 */
package listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.renneza.quatavo.activity.ActivityAuthentication;

/** Hands every change of the PIN field to the PIN pad. */
public final class PinTextWatcher implements TextWatcher {
    public final ActivityAuthentication activity;

    public PinTextWatcher(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // processPinInput is static, so the activity is passed in explicitly.
        ActivityAuthentication.processPinInput(activity);
    }
}
