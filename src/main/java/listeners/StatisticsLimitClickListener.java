/*
 * Saves the value of the tapped logs option as the statistics limit preference. The tapped
 * position indexes adapter.options directly, so the list must show exactly that array.
 */
package listeners;

import android.view.View;
import android.widget.AdapterView;

import com.renneza.quatavo.activity.ActivityLogs;
import com.renneza.quatavo.utility.adapter.OptionsAdapter;

import billing.BaseActivity;

public final class StatisticsLimitClickListener implements AdapterView.OnItemClickListener {
    public final ActivityLogs activity;
    public final OptionsAdapter adapter;

    public StatisticsLimitClickListener(ActivityLogs activity, OptionsAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        BaseActivity activity = this.activity;
        // The value comes before the key "statistics_limit" in this call. Only the preference is
        // written, and the shown logs are not repopulated here.
        activity.preferences.putInt(adapter.options[position].value, "statistics_limit");
    }
}
