/*
 * Drives update checks for a BaseActivity. The constructor loads the update URL and ignored
 * version codes from default preferences, creates a Volley queue and schedules a periodic
 * WorkManager job. checkForUpdates gates a request on the URL, the callback's permission and rate
 * limits, then sends a GET answered by UpdateCheckCallback or UpdateErrorListener. Each path that
 * sends no request calls onComplete when a callback exists.
 */
package app.updater;

import status.StatusMessage;

import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.messaging.UpdateCheckCallback;

import billing.BaseActivity;

import com.renneza.module.updater.PSUpdaterWorker;
import com.renneza.quatavo.R;

import app.util.AndroidUtils;

import hooks.UpdateCallback;



import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class UpdateManager {
    public final UpdaterPrefs prefsHolder;
    public final UpdateCallback callback;
    public final ArrayList<String> ignoredVersionCodes;
    public final BaseActivity context;
    public final RequestQueue requestQueue;
    public final String updateUrl;

    public UpdateManager(BaseActivity baseActivity, UpdateCallback callback) {
        prefsHolder = new UpdaterPrefs(baseActivity);
        SharedPreferences prefs = prefsHolder.prefs;
        // An empty URL, which is the default, makes checkForUpdates skip the request.
        this.updateUrl = prefs.getString("module_updater_url", "");
        this.context = baseActivity;
        this.callback = callback;
        this.requestQueue = Volley.newRequestQueue(baseActivity);
        // An empty stored string splits into an empty array, so the list starts empty.
        this.ignoredVersionCodes = new ArrayList(Arrays.asList(TextUtils.split(prefs.getString("ignore_version_codes", ""), "‚‗‚")));

        try {
            WorkManager scheduler = WorkManager.getInstance(baseActivity);
            Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
            // The job runs every 72 hours after a 24-hour initial delay, only with a network
            // connection, under one unique name so repeated construction does not stack jobs.
            PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(PSUpdaterWorker.class, 72L, TimeUnit.HOURS);
            builder.setConstraints(constraints);
            builder.addTag("tag-ps-updater-worker");
            PeriodicWorkRequest workRequest = builder.setInitialDelay(24L, TimeUnit.HOURS).build();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(baseActivity);
            String str = sharedPreferences.getString("ps-updater-worker", null);

            // Re-enqueue the periodic work once whenever the stored marker differs
            if (str == null || !str.equals("8cc42eac-9a90-44d0-93f5-af09dfb55cc1")) {
                scheduler.enqueueUniquePeriodicWork("ps-updater-worker", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, workRequest);
                sharedPreferences.edit().putString("ps-updater-worker", "8cc42eac-9a90-44d0-93f5-af09dfb55cc1").apply();

            } else {
                // KEEP leaves an already scheduled job and its timing untouched; this request is
                // used only if no job exists yet.
                scheduler.enqueueUniquePeriodicWork("ps-updater-worker", ExistingPeriodicWorkPolicy.KEEP, workRequest);
            }
        } catch (Throwable th) {
            // Scheduling failures are only printed, so construction still succeeds.
            th.printStackTrace();
        }
    }

    public final void checkForUpdates(boolean fromUser, boolean isSettingEnabled) {
        String url = this.updateUrl;
        if (!url.isEmpty() && this.callback != null && this.callback.isAllowed()) {
            UpdaterPrefs prefs = this.prefsHolder;
            if (fromUser) {
                // Throttle manual checks: stop once three of the last five fell within ten minutes
                String[] split = TextUtils.split(prefs.prefs.getString("update_last_check_list", ""), "‚‗‚");
                ArrayList<Long> arrayList = new ArrayList();
                for (String str : split) {
                    arrayList.add(Long.parseLong(str));
                }
                int recent = 0;
                for (int index = 0; index < Math.min(arrayList.size(), 5); index++) {
                    if (System.currentTimeMillis() - arrayList.get(index) <= TimeUnit.MINUTES.toMillis(10L)) {
                        recent++;
                    }
                    if (recent >= 3) {
                        AndroidUtils.ToastHelper.showToast(this.context, this.context.getString(R.string.update_too_many_checks));
                        this.callback.onComplete();
                        return;
                    }
                }
                // A blocked check is not recorded; an allowed one is put at the front, and the
                // list is capped at ten by dropping the oldest.
                arrayList.add(0, Long.valueOf(System.currentTimeMillis()));
                if (arrayList.size() > 10) {
                    arrayList.remove(arrayList.size() - 1);
                }
                prefs.prefs.edit().putString("update_last_check_list", TextUtils.join("‚‗‚", arrayList)).apply();
            } else if (!isSettingEnabled) {
                // An automatic check with the setting off is skipped within ten minutes of the
                // time UpdateCheckCallback stamped. The default 0 or a negative difference from a
                // clock set back lets it run.
                long currentTimeMillis = System.currentTimeMillis() - prefs.prefs.getLong("update_last_check", 0);
                if (currentTimeMillis >= 0 && currentTimeMillis < TimeUnit.MINUTES.toMillis(10)) {
                    this.callback.onComplete();
                    return;
                }
            }
            JSONObject jSONObject = new JSONObject();
            // fromUser is passed on to both listeners, so toasts and dialog behaviour
            // follow manual checks.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, updateUrl, jSONObject, new UpdateCheckCallback(this, fromUser, isSettingEnabled), new UpdateErrorListener(this, fromUser));
            // Caching is off and any cached entry for the URL is removed, so each check goes to
            // the network.
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setTag("tag_updater");
            RequestQueue queue = this.requestQueue;
            queue.start();
            queue.getCache().remove(url);
            queue.add(jsonObjectRequest);
            return;
        }
        if (this.callback != null) {
            new StatusMessage("No updates allowed.");
            this.callback.onComplete();
        }
    }
}
