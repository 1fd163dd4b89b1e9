/*
 * Checks observed e-mail addresses against a remote breach service in the background, merges any
 * new breach entries into a stored list per address and notifies the user. updateSchedule and
 * enqueue decide between cancelling, a unique periodic run over all observed addresses, and a
 * one-time run for a single address named by input data. doWork runs only when the policy flag is
 * set and the paid check passes, then calls checkEmail for each address in turn. checkEmail posts
 * the stored cloud token; when the server reports an invalid token it calls login, which stores a
 * fresh token in the same preferences, and then repeats the check once.
 */
package com.renneza.quatavo.modules.breaches;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import billing.AppPreferences;
import billing.BaseActivity;
import billing.BillingActivity;

import app.breach.BreachEntry;
import app.breach.BreachCheckResult;
import app.breach.RetryInterceptor;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.service.BackgroundService;

import ui.BreachDateComparator;

import helpers.Clock;

import app.notification.NotificationChannels;

import app.util.ServerUrls;
import app.util.StringHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class BreachCheckWorker extends Worker {
    /**
     * Holds the policy flag, the cloud token, the observed address list and one stored BreachEntry
     * list per address, keyed by the address itself.
     */
    public final AppPreferences storage;

    public final MediaType jsonMediaType;
    public final NotificationManagerCompat notificationManager;

    /**
     * Built once per worker instance with 30-second connect, read and write timeouts, and every
     * call passes through the RetryInterceptor added below.
     */
    public final OkHttpClient httpClient;

    public BreachCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        storage = new AppPreferences(context);

        // Used only for the JSON body in checkEmail; login sends a form body instead.
        jsonMediaType = MediaType.get("application/json; charset=utf-8");
        notificationManager = NotificationManagerCompat.from(context);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(30, unit);
        builder.readTimeout(30, unit);
        builder.writeTimeout(30, unit);

        RetryInterceptor retryInterceptor = new RetryInterceptor();
        builder.addInterceptor(retryInterceptor);
        httpClient = builder.build();
    }

    /**
     * Reads the raw default preferences rather than storage, so the address list is split here by
     * the same separator string that stored it.
     */
    public static void updateSchedule(BaseActivity context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // TextUtils.split returns an empty array for an empty string, so a missing preference
        // gives size 0 and leads to cancellation below.
        ArrayList<String> observedMails = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("observed_mails", ""), "‚‗‚")));
        // With no observed address or no paid state the periodic check is cancelled and nothing
        // is enqueued. Otherwise the periodic check is enqueued.
        if (observedMails.size() == 0 || !BillingActivity.isPaid(context)) {
            try {
                // Any error from cancelling is swallowed, so updateSchedule never throws.
                DeviceStatus.instance.getWorkManager().cancelUniqueWork("breach-check-worker");
            } catch (Throwable t) {
            }
        } else enqueue(null);
    }

    // Without an e-mail the periodic check is scheduled, otherwise a one-time check for that e-mail
    public static UUID enqueue(String email) {
        // A null address selects the periodic schedule, which is the path updateSchedule uses.
        if (email == null) {
            try {
                Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

                // Runs every 36 hours when a network is connected, and the 12-hour initial delay
                // keeps the first run from starting right after scheduling.
                PeriodicWorkRequest.Builder workBuilder = new PeriodicWorkRequest.Builder(BreachCheckWorker.class, 36, TimeUnit.HOURS);
                workBuilder.addTag("tag-breach-check-worker");
                workBuilder.setConstraints(constraints);
                workBuilder.setInitialDelay(12, TimeUnit.HOURS);
                PeriodicWorkRequest workRequest = workBuilder.build();

                // With KEEP, an existing chain named "breach-check-worker" stays as it is and
                // keeps its schedule.
                DeviceStatus.instance.getWorkManager().enqueueUniquePeriodicWork("breach-check-worker", ExistingPeriodicWorkPolicy.KEEP, workRequest);
                return workRequest.getId();
            } catch (Throwable t) {
                // Null tells the caller that scheduling failed.
                return null;
            }
        } else {
            try {
                HashMap<String, String> data = new HashMap<>();
                // doWork reads this same "email" key to tell a manual run from a periodic one.
                data.put("email", email);

                Data inputData = new Data.Builder().putAll(new HashMap<String, Object>(data)).build();

                OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(BreachCheckWorker.class);
                workBuilder.addTag("tag-breach-check-worker");
                workBuilder.addTag("tag-breach-check-manually-worker");
                workBuilder.setInputData(inputData);
                // Expedited only on API 31 and later; when the expedited quota is used up, the
                // request runs as normal work.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    workBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                }
                OneTimeWorkRequest workRequest = workBuilder.build();

                WorkManager workManager = DeviceStatus.instance.getWorkManager();
                // The unique work name is the address itself, so with KEEP a second request for an
                // address that is still pending or running is dropped.
                workManager.enqueueUniqueWork(email, ExistingWorkPolicy.KEEP, Collections.singletonList(workRequest));
                return workRequest.getId();
            } catch (Throwable t) {
            }
        }
        // Reached only when the one-time branch throws.
        return null;
    }

    @Override
    public final Result doWork() {
        Context i = getApplicationContext();

        // If either condition fails, the worker returns failure with no output and makes no
        // request.
        if (storage.preferences.getBoolean("policy_accepted", false) && BillingActivity.isPaid(i)) {
            ArrayList<String> emails = new ArrayList<>();

            HashMap<String, Boolean> filteredEmails = new HashMap<>();

            boolean sendNotification = false;

            // Only one-time requests carry an address; a periodic run has no input and checks
            // every address stored under "observed_mails".
            String email = getInputData().getString("email");
            if (email != null) {
                emails.add(email);

                HashMap<String, String> data = new HashMap<>();
                data.put("email", email);

                Data inputData = new Data.Builder().putAll(new HashMap<String, Object>(data)).build();

                // Reports the e-mail being checked as progress data
                setProgressAsync(inputData);
            } else emails.addAll(storage.getStringList("observed_mails"));

            // isStopped() is checked before each e-mail, so a stopped worker ends the loop early.
            // checkEmail also returns at once when stopped.
            for (int index = 0; index < emails.size() && !isStopped(); index++) {
                email = emails.get(index);

                BreachCheckResult result = checkEmail(email, 0, true);

                // Failed checks are stored as false as well, so false means "no new breaches
                // found", not "checked and clean".
                filteredEmails.put(email, result.success && result.foundNew);

                // success is set only on a successful reply and foundNew only when new entries
                // were merged, so both together mean new breaches.
                if (result.success && result.foundNew) {
                    sendNotification = true;

                    int amount = result.newCount;
                    // Without the notification permission nothing is shown, but sendNotification
                    // stays true, so the update event below is still posted.
                    if (ContextCompat.checkSelfPermission(i, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        NotificationCompat.Builder builder = BackgroundService.createNotification(i, "data_breach", "Data Breach", NotificationChannels.NotificationPriority.MAX);
                        builder.setContentTitle(String.format(i.getString(R.string.breach_detect), email));
                        builder.setContentText(String.format(i.getString(R.string.breach_notification), String.valueOf(amount)));
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(String.format(i.getString(R.string.breach_notification), String.valueOf(amount)));
                        builder.setStyle(style);
                        builder.setColor(ContextCompat.getColor(i, R.color.notification));
                        builder.setContentIntent(PendingIntent.getActivity(i, 0, new Intent(i, ActivityBreaches.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        // The id comes from the address's hashCode, so a later notification for
                        // the same address replaces the earlier one.
                        notificationManager.notify(email.hashCode(), builder.build());
                    }
                }

                // Waits 1.5 seconds between addresses but not after the last one, and an interrupt
                // during the wait is ignored.
                if (index < emails.size() - 1) try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }

            // The refresh event goes out only from runs without the manual tag, and only when at
            // least one address had new breaches.
            if (sendNotification && !getTags().contains("tag-breach-check-manually-worker"))
                EventBus.getDefault().post(new StringHolder("event_update_data_breaches"));

            // Output maps each checked address to its boolean from filteredEmails, so a caller
            // observing the request can read it.
            Data outputData = new Data.Builder().putAll(new HashMap<String, Object>(filteredEmails)).build();
            return Result.success(outputData);
        }
        return Result.failure();
    }

    // Logs in again once on an invalid token and retries up to three times when asked to try again later
    public final BreachCheckResult checkEmail(String email, int retry, boolean login) {
        // A fresh result has no success set, so doWork treats a stopped check like a failed one.
        if (isStopped()) return new BreachCheckResult();

        HashMap<String, String> data = new HashMap<>();
        // Falls back to an empty token when none is stored yet; an "Invalid token" reply then
        // leads to login below.
        data.put("token", storage.preferences.getString("key_cloud_token", ""));
        data.put("service", "breachedaccount");
        data.put("parameter", email);
        data.put("user_agent", "com.renneza.antivirus/6607");
        RequestBody requestBody = RequestBody.create(jsonMediaType, new JSONObject(data).toString());

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerUrls.resolve(getApplicationContext(), Clock.E(Clock.t(Clock.t("n`gf-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))));
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();

        // Try-with-resources closes the response on every path, including returns from the
        // recursive retries.
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    if (json.has("success") && json.getBoolean("success")) {
                        BreachCheckResult result = new BreachCheckResult();
                        result.success = true;

                        if (json.has("response")) {
                            String info = json.getString("response");
                            boolean firstTime = false;

                            // An empty response string leaves the stored list untouched, and
                            // foundNew is not set.
                            if (!info.isEmpty()) {
                                // New entries are added only if contains finds no equal entry, so
                                // entries already stored or repeated in the reply are not added
                                // twice.
                                ArrayList<BreachEntry> old = storage.getList(BreachEntry.class, email);
                                ArrayList<BreachEntry> current = new ArrayList<>(old);

                                JSONArray array = new JSONArray(info);
                                for (int i = 0; i < array.length(); i++) {
                                    BreachEntry entry = new BreachEntry(email, array.getJSONObject(i));
                                    if (!current.contains(entry)) current.add(entry);
                                }
                                // Example: 3 stored entries and a reply with 5, 3 of them already
                                // stored, give a current size of 5 and a newCount of 2.
                                int newBreaches = Math.max(0, current.size() - old.size());
                                result.newCount = newBreaches;
                                if (newBreaches > 0) firstTime = true;

                                result.foundNew = firstTime;

                                if (firstTime) {
                                    // The comparator parses dates with this yyyy-MM-dd pattern and
                                    // the Clock-supplied locale.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Clock.s());

                                    Collections.sort(current, new BreachDateComparator(simpleDateFormat));

                                    try {
                                        // After sorting, the first entry is marked hidden; this
                                        // happens only when new entries were added.
                                        current.get(0).hidden = true;
                                    } catch (Throwable ignored) {
                                    }
                                }

                                // The merged list is written back even when nothing new was found,
                                // so the stored content stays the same in that case.
                                storage.putList(email, current);
                            }
                        }
                        return result;
                    } else if (json.has("message")) {
                        String info = json.getString("message").toLowerCase();
                        // Matching is a case-insensitive substring test on the server's message.
                        if (info.contains("Invalid token".toLowerCase())) {
                            if (login) {
                                // The retry passes login as false, so each check logs in at most
                                // once; if login fails, the code falls through to the empty
                                // result.
                                if (login()) return checkEmail(email, retry, false);
                            }
                        } else if (info.contains("Try again later".toLowerCase())) {
                            // Waits 2, 4 and then 6 seconds before retries 1 to 3, so a check
                            // sends at most four requests before it gives up.
                            if (retry < 3) {
                                try {
                                    Thread.sleep(2000L * (retry + 1));
                                } catch (InterruptedException ignored) {
                                    // Sets the interrupt flag again so the caller can still see
                                    // it, and gives up the check at once.
                                    Thread.currentThread().interrupt();
                                    return new BreachCheckResult();
                                }
                                return checkEmail(email, retry + 1, login);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Reached on a failed request, a non-success reply, an unmatched message, exhausted
        // retries or any exception. The fresh state does not have success set here.
        return new BreachCheckResult();
    }

    /**
     * Returns true only when the reply reports success and contains a token; every other outcome,
     * an exception included, returns false.
     */
    public final boolean login() {
        if (isStopped()) return false;

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user", Clock.E(Clock.t(Clock.t("gn_qn"))));
        formBuilder.add("pass", Clock.E(Clock.t(Clock.t("|WJv6(Ou5^H*oI]L"))));
        FormBody formBody = formBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerUrls.resolve(getApplicationContext(), Clock.t(Clock.t(Clock.E("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))));
        requestBuilder.method("POST", formBody);
        Request request = requestBuilder.build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    if (json.has("success") && json.getBoolean("success")) {
                        if (json.has("token")) {
                            String authToken = json.getString("token");
                            // checkEmail reads the token again from preferences, so the retried
                            // call after login uses this new value.
                            storage.putString("key_cloud_token", authToken);

                            return true;
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
}
