package app.textfield;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import app.breach.BreachListAdapter;
import app.util.ResultCallback;

import com.android.volley.Response;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFirstlaunch;
import com.renneza.quatavo.utility.view.MainButton;
import com.android.volley.VolleyError;

import java.util.List;

/**
 * One holder for several callbacks; what owner holds depends on the role. As the breach list's
 * observer of the manual breach checks it holds the BreachListAdapter, as the error listener of
 * the cloud sign-in it holds the ResultCallback, as the policy page's callback the onboarding
 * screen.
 */
public final class ErrorHandler implements Observer<List<WorkInfo>>, Response.ErrorListener {
    public final Object owner;

    public ErrorHandler(Object owner) {
        this.owner = owner;
    }

    // A finished check is no longer loading: its address's row is drawn again
    @Override
    public void onChanged(List<WorkInfo> workInfos) {
        BreachListAdapter adapter = (BreachListAdapter) owner;
        for (WorkInfo info : workInfos) {
            if (info.getState().isFinished()) {
                String mail = adapter.loadingMails.remove(info.getId());
                int index = mail == null ? -1 : adapter.mails.indexOf(mail);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ((ResultCallback) owner).onResult(false);
    }

    // Both policy boxes ticked: Agree becomes active
    public void onPolicyChanged(boolean accepted) {
        ActivityFirstlaunch activity = (ActivityFirstlaunch) owner;
        activity.actionButton.setMode(accepted ? MainButton.Mode.Blue : MainButton.Mode.Disabled, false);
        activity.actionButton.setText(activity.getString(R.string.global_agree));
        activity.actionButton.setEnabled(accepted);
    }
}
