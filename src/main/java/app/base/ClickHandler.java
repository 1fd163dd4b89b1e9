package app.base;

import android.view.View;

import com.renneza.quatavo.DeviceStatus;

/**
 * Runs when the purchase check that DeviceStatus starts has finished: the plan may have changed,
 * so the paid features are re-checked.
 */
public final class ClickHandler implements View.OnClickListener {
    public final Object owner;
    public final int id;
    public final Object extra;

    public ClickHandler(Object owner, int id, Object extra) {
        this.owner = owner;
        this.id = id;
        this.extra = extra;
    }

    @Override
    public void onClick(View view) {
        ((DeviceStatus) owner).refreshScreenProtection();
    }
}
