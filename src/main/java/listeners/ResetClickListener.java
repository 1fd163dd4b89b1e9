/*
 * Toggles the PIN dots and swaps the label text in one tap, using the first digit view's
 * visibility as the current state.
 */
package listeners;

import android.view.View;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityAuthentication;

/** The label under the PIN: shows or hides the digits typed so far. */
public final class ResetClickListener implements View.OnClickListener {
    public final ActivityAuthentication activity;

    public ResetClickListener(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // digitView1 stands for all the dots. If it is GONE, all dots are shown and the label
        // becomes auth_label_delete; otherwise they are hidden and it becomes auth_label_creation.
        boolean hidden = activity.digitView1.getVisibility() == View.GONE;
        activity.setDotsVisibility(hidden ? View.VISIBLE : View.GONE);
        activity.actionLabel.setText(hidden ? R.string.auth_label_delete : R.string.auth_label_creation);
    }
}
