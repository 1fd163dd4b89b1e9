package listeners;

import android.view.View;

import com.renneza.quatavo.activity.ActivityAuthentication;

/** A digit key of the PIN pad: appends its digit while input is on and the PIN is not full. */
public final class PinKeyListener implements View.OnClickListener {
    public final ActivityAuthentication activity;
    public final String digit;

    public PinKeyListener(ActivityAuthentication activity, String digit) {
        this.activity = activity;
        this.digit = digit;
    }

    @Override
    public void onClick(View view) {
        if (activity.inputEnabled && activity.pinInput.length() < 4) activity.pinInput.append(digit);
    }
}
