package com.renneza.quatavo.modules.breaches;

import D0.f_2;
import D0.g_2;
import D0.o_2;
import D0.v_2;
import D0.x_2;

import E.p_2;
import E.t_2;

import E0.B_2;

import N0.F_2;
import N0.G_2;

import a5.l_2;
import a5.q_2;
import a5.s_2;
import a5.u_2;
import a5.w_2;
import a5.y_2;
import a5.z_2;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import billing.AppPreferences;
import billing.BaseActivity;
import billing.BillingActivity;

import app.breach.BreachEntry;
import app.breach.BreachFilterState;
import app.breach.RetryInterceptor;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.service.BackgroundService;

import app.permission.ui.SortComparator2;

import e5.e_2;

import helpers.Clock;

import i0.c_2;

import notifications.NotificationChannels;

import util.Logger;
import app.util.StringHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BreachCheckWorker extends Worker {
    public final AppPreferences storage;

    public final q_2 jsonMediaType;
    public final t_2 notificationManager;

    public final s_2 httpClient;

    public BreachCheckWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);

        storage = new AppPreferences(context);

        jsonMediaType = q_2.a_2.b("application/json; charset=utf-8");
        notificationManager = new t_2(context);

        s_2.a_2 builder = new s_2.a_2();
        TimeUnit unit = TimeUnit.SECONDS;
        builder.r = b5.b_2.b(unit);
        builder.s = b5.b_2.b(unit);
        builder.t = b5.b_2.b(unit);

        RetryInterceptor retryInterceptor = new RetryInterceptor();
        builder.c.add(retryInterceptor);
        httpClient = new s_2(builder);
    }

    public static void updateSchedule(BaseActivity context) {
        SharedPreferences preferences = context.getSharedPreferences(c_2.b(context), 0);
        // Observed addresses are stored joined by the "‚‗‚" separator. An absent value splits to
        // an empty list.
        ArrayList<String> observedMails = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("observed_mails", ""), "‚‗‚")));
        // With no observed address or no paid state, N0.c_2 is run on the work manager and nothing
        // is enqueued. Otherwise the periodic check is enqueued.
        if (observedMails.size() == 0 || !BillingActivity.isPaid(context)) {
            try {
                B_2 workManager = (B_2) DeviceStatus.instance.getWorkManager();
                N0.c_2 cancelRunnable = new N0.c_2(workManager);
                workManager.d.a(cancelRunnable);
            } catch (Throwable t) {
                int logLevel = Logger.level;
            }
        } else enqueue(null);
    }

    // Without an e-mail the periodic check is scheduled, otherwise a one-time check for that e-mail
    public static UUID enqueue(String email) {
        if (email == null) {
            try {
                // The periodic check runs only with a connected network.
                D0.d_2 constraints = new D0.d_2(o_2.CONNECTED, false, false, false, false, -1, -1, Build.VERSION.SDK_INT >= 24 ? o4.i_2.q(new LinkedHashSet()) : o4.t_2.i);

                x_2.a_2 workBuilder = new D0.t_2.a_2(BreachCheckWorker.class, 36, TimeUnit.HOURS);
                workBuilder.c.add("tag-breach-check-worker");
                workBuilder.b.j = constraints;
                workBuilder.d(12, TimeUnit.HOURS);
                D0.t_2 workRequest = (D0.t_2) workBuilder.a();

                // The KEEP policy leaves an already enqueued periodic check under this name in
                // place, so repeated calls do not reset its schedule.
                DeviceStatus.instance.getWorkManager().a("breach-check-worker", f_2.KEEP, workRequest);
                return workRequest.a;
            } catch (Throwable t) {
                int logLevel = Logger.level;
                return null;
            }
        } else {
            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("email", email);

                androidx.work.b_2 inputData = new androidx.work.b_2(data);
                androidx.work.b_2.b(inputData);

                x_2.a_2 workBuilder = new D0.q_2.a_2(BreachCheckWorker.class);
                workBuilder.c.add("tag-breach-check-worker");
                workBuilder.c.add("tag-breach-check-manually-worker");
                workBuilder.b.e = inputData;
                // From API 31 the request is marked expedited, falling back to normal work when it
                // cannot run expedited.
                if (Build.VERSION.SDK_INT >= 31) {
                    D0.s_2 policy = D0.s_2.RUN_AS_NON_EXPEDITED_WORK_REQUEST;
                    M0.t_2 workSpec = workBuilder.b;
                    workSpec.q = true;
                    workSpec.r = policy;
                }
                x_2 workRequest = (D0.q_2) workBuilder.a();

                v_2 workManager = DeviceStatus.instance.getWorkManager();
                // The unique work name is the e-mail itself with KEEP, so a check already pending
                // for the same address is not enqueued twice.
                workManager.b(email, g_2.KEEP, Collections.singletonList(workRequest));
                return workRequest.a;
            } catch (Throwable t) {
                int logLevel = Logger.level;
            }
        }
        return null;
    }

    @Override
    public final androidx.work.c_2.a_2 g() {
        Arrays.toString(j.c.toArray());

        // Without accepted policy and paid state no e-mail is checked and the output data stays
        // empty.
        if (storage.preferences.getBoolean("policy_accepted", false) && BillingActivity.isPaid(i)) {
            ArrayList<String> emails = new ArrayList<>();

            HashMap<String, Boolean> filteredEmails = new HashMap<>();

            boolean sendNotification = false;

            Object emailValue = j.b.a.get("email");
            String email = emailValue instanceof String ? (String) emailValue : null;
            if (email != null) {
                emails.add(email);

                HashMap<String, String> data = new HashMap<>();
                data.put("email", email);

                androidx.work.b_2 inputData = new androidx.work.b_2(data);
                androidx.work.b_2.b(inputData);

                // Reports the e-mail being checked as progress data
                G_2 progressUpdater = j.g;
                O0.c_2 future = new O0.c_2<>();
                F_2 progressUpdate = new F_2(progressUpdater, j.a, inputData, future);
                progressUpdater.b.a(progressUpdate);
            } else emails.addAll(storage.getStringList("observed_mails"));

            // b() is checked before each e-mail, so a stopped worker ends the loop early.
            // checkEmail also returns at once when stopped.
            for (int index = 0; index < emails.size() && !b(); index++) {
                email = emails.get(index);

                BreachFilterState result = checkEmail(email, 0, true);

                // The output maps each checked e-mail to whether new breaches were found.
                filteredEmails.put(email, result.showHidden && result.showSeen);

                // showHidden is set only on a successful reply and showSeen only when new entries
                // were merged, so both together mean new breaches.
                if (result.showHidden && result.showSeen) {
                    sendNotification = true;

                    int amount = result.sortMode;
                    if (F.a_2.a(i, Manifest.permission.POST_NOTIFICATIONS)
                            == PackageManager.PERMISSION_GRANTED) {
                        p_2 builder = BackgroundService.createNotification(i, "data_breach", "Data Breach", NotificationChannels.NotificationPriority.MAX);
                        builder.f(String.format(i.getString(R.string.breach_detect), email));
                        builder.e(String.format(i.getString(R.string.breach_notification), String.valueOf(amount)));
                        E.o_2 style = new E.o_2();
                        style.b = p_2.c(String.format(i.getString(R.string.breach_notification), String.valueOf(amount)));
                        builder.j(style);
                        builder.u = F.a_2.b(i, R.color.notification);
                        builder.g = PendingIntent.getActivity(i, 0, new Intent(i, ActivityBreaches.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        // The id is derived from the e-mail, so a repeat alert for the same
                        // address replaces the earlier one instead of stacking.
                        notificationManager.c(email.hashCode(), builder.b());
                    }
                }

                // Pauses between requests but not after the last e-mail. An interrupt only
                // shortens the pause.
                if (index < emails.size() - 1) try {
                    Thread.sleep(1500);
                } catch (InterruptedException ignored) {
                }
            }

            // Manual one-time checks do not post the update event. Only periodic runs with new
            // breaches do.
            if (sendNotification && !j.c.contains("tag-breach-check-manually-worker"))
                p5.b_2.b().e(new StringHolder("event_update_data_breaches"));

            androidx.work.b_2 outputData = new androidx.work.b_2(filteredEmails);
            androidx.work.b_2.b(outputData);
            return new androidx.work.c_2.a_2.c_3(outputData);
        }
        return new androidx.work.c_2.a_2.a_3();
    }

    // Logs in again once on an invalid token and retries up to three times when asked to try again later
    public final BreachFilterState checkEmail(String email, int retry, boolean login) {
        if (b()) return new BreachFilterState();

        HashMap<String, String> data = new HashMap<>();
        // An empty token is sent when none is stored. The resulting invalid-token reply then leads
        // to a login.
        data.put("token", storage.preferences.getString("key_cloud_token", ""));
        data.put("service", "breachedaccount");
        data.put("parameter", email);
        data.put("user_agent", "com.renneza.antivirus/6607");
        w_2 requestBody = a5.x_2.c(new JSONObject(data).toString(), jsonMediaType);

        u_2.a_2 requestBuilder = new u_2.a_2();
        requestBuilder.e(Clock.E(Clock.t(Clock.t("n`gf-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))));
        requestBuilder.c("POST", requestBody);
        u_2 request = requestBuilder.a();

        try (y_2 response = new e_2(httpClient, request).b()) {
            if (response.b()) {
                z_2 body = response.o;
                if (body != null) {
                    JSONObject json = new JSONObject(body.g());
                    if (json.has("success") && json.getBoolean("success")) {
                        BreachFilterState result = new BreachFilterState();
                        result.showHidden = true;

                        if (json.has("response")) {
                            String info = json.getString("response");
                            boolean firstTime = false;

                            // An empty response string leaves the stored list untouched, and
                            // showSeen is not set.
                            if (!info.isEmpty()) {
                                ArrayList<BreachEntry> old = storage.getList(BreachEntry.class, email);
                                ArrayList<BreachEntry> current = new ArrayList<>(old);

                                JSONArray array = new JSONArray(info);
                                for (int i = 0; i < array.length(); i++) {
                                    BreachEntry entry = new BreachEntry(email, array.getJSONObject(i));
                                    if (!current.contains(entry)) current.add(entry);
                                }
                                current.size();
                                // Counts only entries the stored list did not already hold, by
                                // BreachEntry equality. For example, 3 stored and a reply of 4
                                // with 2 unknown gives 5 merged and 2 new. The merged list starts
                                // as a copy of the stored one, so it never shrinks and the count
                                // is never negative.
                                int newBreaches = Math.max(0, current.size() - old.size());
                                result.sortMode = newBreaches;
                                if (newBreaches > 0) firstTime = true;

                                result.showSeen = firstTime;

                                if (firstTime) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Clock.s());

                                    Collections.sort(current, new SortComparator2(1, simpleDateFormat));

                                    try {
                                        // Reached only when at least one entry was added, so the
                                        // sorted list is not empty. Only its first entry after
                                        // sorting is flagged hidden.
                                        current.get(0).hidden = true;
                                    } catch (Throwable ignored) {
                                    }
                                }

                                // The merged list is saved under the e-mail key even when nothing
                                // new was found.
                                storage.saveList(email, current);
                            }
                        }
                        return result;
                    } else if (json.has("message")) {
                        String info = json.getString("message").toLowerCase();
                        if (info.contains("Invalid token".toLowerCase())) {
                            if (login) {
                                // Passes false so that an invalid token after a fresh login ends
                                // the check instead of logging in again.
                                if (login()) return checkEmail(email, retry, false);
                            }
                        } else if (info.contains("Try again later".toLowerCase())) {
                            if (retry < 3) {
                                try {
                                    // The wait grows with each retry: 2000, 4000 and 6000 ms for
                                    // retries 0 to 2. That is at most 12 s of waiting over four
                                    // requests before the check gives up.
                                    Thread.sleep(2000L * (retry + 1));
                                } catch (InterruptedException ignored) {
                                }
                                // Keeps the login flag, so a later invalid token can still trigger
                                // the single re-login.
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
        // retries or any exception. The fresh state does not have showHidden set here.
        return new BreachFilterState();
    }

    public final boolean login() {
        if (b()) return false;

        l_2.a_2 formBuilder = new l_2.a_2();
        formBuilder.a("user", Clock.E(Clock.t(Clock.t("gn_qn"))));
        formBuilder.a("pass", Clock.E(Clock.t(Clock.t("|WJv6(Ou5^H*oI]L"))));
        l_2 formBody = new l_2(formBuilder.b, formBuilder.c);

        u_2.a_2 requestBuilder = new u_2.a_2();
        requestBuilder.e(Clock.t(Clock.t(Clock.E("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf"))));
        requestBuilder.c("POST", formBody);
        u_2 request = requestBuilder.a();

        try (y_2 response = new e_2(httpClient, request).b()) {
            if (response.b()) {
                z_2 body = response.o;
                if (body != null) {
                    JSONObject json = new JSONObject(body.g());
                    if (json.has("success") && json.getBoolean("success")) {
                        if (json.has("token")) {
                            String authToken = json.getString("token");
                            // Later checkEmail calls read this stored token.
                            storage.put("key_cloud_token", authToken);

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
