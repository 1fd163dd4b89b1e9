/*
 * Handles the add-address button of the breach screen. Without the email input it opens the in-app
 * settings screen; otherwise it checks the typed address, adds it to the watched list and may
 * enqueue a breach check for it. The list, the recent check timestamps and the map of pending
 * checks all live on the activity's BreachListAdapter, and the list and the timestamps are written
 * to AppPreferences whenever they change.
 */
package ui;

import app.util.AndroidUtils;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.modules.breaches.BreachCheckWorker;
import com.renneza.quatavo.R;

import app.breach.BreachListAdapter;
import billing.AppPreferences;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class BreachCheckClickListener implements View.OnClickListener {
    public final ActivityBreaches activity;
    public final boolean showEmailInput;
    public final RecyclerView breachList;

    public BreachCheckClickListener(ActivityBreaches activity, boolean showEmailInput, RecyclerView breachList) {
        this.activity = activity;
        this.showEmailInput = showEmailInput;
        this.breachList = breachList;
    }

    @Override
    public void onClick(View view) {
        final ActivityBreaches activity = this.activity;
        final RecyclerView breachList = this.breachList;

        if (!showEmailInput) {
            activity.startActivityWithTransition(
                    new Intent(activity, SettingsInApp.class)
            );
            return;
        }

        String text = activity.searchField.getText().toString().trim();
        // An empty or non-matching entry only gets an error shown on the field; nothing is stored.
        if (text.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            activity.searchField.setError(activity.getString(R.string.breach_invalid_mail));
        } else if (activity.breachAdapter.mails.contains(text)) {
            activity.searchField.setError(activity.getString(R.string.breach_mail_already_watched));
        } else {
            AndroidUtils.hideKeyboard(activity);
            activity.searchField.clearFocus();
            activity.searchField.setError(null);

            // At most 2 addresses can be watched: with 0 or 1 already stored the new one is added,
            // and with 2 or more a toast reports the limit.
            if (activity.breachAdapter.mails.size() < 2) {
                activity.searchField.setText("");

                {
                    BreachListAdapter adapter = activity.breachAdapter;
                    ArrayList<String> mails = adapter.mails;
                    // New addresses go to index 0, so the newest address is always the first row.
                    mails.add(0, text);
                    AppPreferences storage = adapter.storage;
                    storage.putStringList("observed_mails", mails);

                    rateCheck:
                    {
                        final String ratePreference = "observed_checks";
                        int amount = 0;

                        // No new check when 4 of the last 5 checks ran within the past 30 minutes
                        ArrayList<Long> checkTimes = adapter.checkTimes;
                        // checkTimes is kept newest first, so this looks at up to the 5 most
                        // recent checks. For example, checks made 5, 10, 20 and 40 minutes ago
                        // count only 3, so a new check still runs. Reaching the limit skips the
                        // rest of this block, but the address stays added.
                        for (int i = 0; i < Math.min(checkTimes.size(), 5); i++) {
                            if (System.currentTimeMillis() - checkTimes.get(i) <= TimeUnit.MINUTES.toMillis(30L))
                                amount++;
                            if (amount >= 4) {
                                AndroidUtils.ToastHelper.showToast(
                                        adapter.context,
                                        adapter.context.getString(R.string.breach_too_many_checks)
                                );
                                break rateCheck;
                            }
                        }

                        checkTimes.add(0, System.currentTimeMillis());
                        // Only the 10 newest timestamps are kept; the oldest one, at the end of
                        // the list, is dropped.
                        if (checkTimes.size() > 10)
                            checkTimes.remove(checkTimes.size() - 1);

                        // The timestamps are stored as a single string, joined with a fixed
                        // separator, under observed_checks.
                        storage.preferences.edit().putString(ratePreference, TextUtils.join("‚‗‚", checkTimes)).apply();

                        // Enqueue a breach check for the new address
                        UUID loadingMail = BreachCheckWorker.enqueue(text);
                        // The worker id is mapped to the address so the adapter can tie a running
                        // check to its row; a null id records nothing.
                        if (loadingMail != null)
                            adapter.loadingMails.put(loadingMail, text);
                    }

                    int position = 0;
                    // Row 0 is the inserted address, and row 1 is the address that was on top
                    // before, which is refreshed because its position changed.
                    adapter.notifyItemRangeInserted(position, 1);
                    adapter.notifyItemChanged(1);

                    int amount = mails.size();
                    ActivityBreaches listener = adapter.listener;
                    listener.onListCleared();
                }

                // Scrolls so that the row just added is visible.
                breachList.scrollToPosition(0);
            } else {
                AndroidUtils.ToastHelper.showToast(
                        activity,
                        String.format(activity.getString(R.string.breach_mail_limit), String.valueOf(2))
                );
            }
        }
    }
}
