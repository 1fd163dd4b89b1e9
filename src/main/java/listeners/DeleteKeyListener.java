package listeners;

import android.text.Editable;
import android.view.View;

import com.renneza.quatavo.activity.ActivityAuthentication;

/** The delete key of the PIN pad: removes the last digit while input is on. */
public final class DeleteKeyListener implements View.OnClickListener {
    public final ActivityAuthentication activity;

    public DeleteKeyListener(ActivityAuthentication activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Editable text = activity.pinInput.getText();
        if (activity.inputEnabled && text.length() > 0) text.delete(text.length() - 1, text.length());
    }
}
