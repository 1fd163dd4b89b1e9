/*
 * Keeps the app's detection data current by running as a background WorkManager job that syncs
 * with a remote server. A run first syncs a set of rules, stored one preference entry per rule and
 * indexed by a name list. Unless the job is an initial check, it then replaces on-disk signature
 * files and refreshes a separate remote version string. All requests send a cloud token kept in
 * preferences; when the server rejects it as invalid, a new token is obtained and the call is
 * repeated once. Signature files are staged through a backup folder so a failed update can be
 * rolled back before the database is reloaded.
 */
package com.renneza.quatavo.service.worker;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrovik.engine.SDK;
import com.google.gson.Gson;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.service.BackgroundService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import billing.AppPreferences;

import scan.rules.Rule;
import app.scan2.AppMatch;
import app.manifest.PackageRecord;
import sync.SyncResult;
import app.util.AndroidUtils;
import app.util.ServerUrls;
import app.util.StatisticsWriter;

import strings.Clock;

import app.notification.NotificationChannels;

/**
 * Entry point and sync logic for signature and rule updates; the instance methods share the
 * preferences, the HTTP client and the two database folders, and each returns early once
 * WorkManager has stopped the job.
 */
public class DownloadSignWorker extends Worker {
    /**
     * Field initializers run after the super constructor, so the application context is already
     * available here; the live signature files sit under files/database/final.
     */
    public final String finalDatabasePath = new File(getApplicationContext().getFilesDir(), "database/final").getAbsolutePath();
    /**
     * Holds a copy of the live folder during an update so it can be restored if the download or
     * load fails.
     */
    public final String backupDatabasePath = new File(getApplicationContext().getFilesDir(), "database/backup").getAbsolutePath();

    public final OkHttpClient httpClient;
    public final AppPreferences prefs;
    public final MediaType jsonMediaType;
    public final Gson gson;
    /**
     * Read once when the worker is built, so a policy change during a run has no effect until the
     * next run.
     */
    public final boolean policyAccepted;

    /**
     * Enqueues a single run under the unique name "signature-check", so the given policy decides
     * whether an already queued run is kept or replaced. Any error during scheduling is swallowed
     * and nothing is queued.
     */
    public static void scheduleSignatureCheck(boolean manually, boolean delayed, ExistingWorkPolicy policy) {
        try {
            HashMap<String, Object> input = new HashMap<>();
            // Runs queued here always carry false, so only work whose input sets this flag true
            // can reach the notification in doWork.
            input.put("notify_user_on_success", false);
            Data inputData = new Data.Builder().putAll(input).build();

            OneTimeWorkRequest.Builder downloadWork = new OneTimeWorkRequest.Builder(DownloadSignWorker.class)
                    .addTag("tag-signature-check")
                    .addTag(manually ? "tag-manually-check" : "tag-periodic-check")
                    .setInputData(inputData);

            // Manual runs get no network constraint and no delay; on Android 12 and later they ask
            // to be expedited and fall back to normal work when the expedited quota is used up.
            if (manually) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    downloadWork.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
                }
            } else {
                // Periodic runs wait for any connected network, and may be pushed back one hour so
                // they do not run right away.
                Constraints constraints = new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build();

                downloadWork.setConstraints(constraints);
                if (delayed) {
                    downloadWork.setInitialDelay(1, TimeUnit.HOURS);
                }
            }

            WorkManager manager = DeviceStatus.instance.getWorkManager();
            manager.enqueueUniqueWork("signature-check", policy, Collections.singletonList(downloadWork.build()));
        } catch (Throwable ignored) {
        }
    }

    public DownloadSignWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.prefs = new AppPreferences(context);
        this.policyAccepted = Settings.isPolicyAccepted(context);
        this.jsonMediaType = MediaType.get("application/json; charset=utf-8");
        this.httpClient = new OkHttpClient.Builder().build();
        this.gson = new Gson();
    }

    @NonNull
    @Override
    public final Result doWork() {
        // Rules are always synced first, with one token retry allowed.
        SyncResult lifeRulesResult = fetchLifeRules(ServerUrls.resolve(getApplicationContext(), Clock.shiftUp(Clock.shiftUp(Clock.reverse("mdlg+cjsp+cdgj+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))), true);

        // Jobs carrying this tag stop after the rule sync, and their success mirrors only that
        // result; the tag is not set by scheduleSignatureCheck.
        if (getTags().contains("tag-initial-signature-check")) {
            return lifeRulesResult.success ? new Result.Success() : new Result.Failure();
        }

        // Signatures are checked before the version string; either one reporting a change marks
        // the database as changed.
        SyncResult result = checkDeepDetectiveSignatures(true);
        SyncResult resultVersion = checkDeepDetectiveVersion(true);

        HashMap<String, Object> output = new HashMap<>();
        output.put("db_version_changed", (resultVersion.changed || result.changed));
        Data outputData = new Data.Builder().putAll(output).build();

        // A notification is shown only when the caller asked for it and something actually
        // changed.
        if (getInputData().getBoolean("notify_user_on_success", false)
                && outputData.getBoolean("db_version_changed", false)) {
            Context context = getApplicationContext();
            // Joins the engine version and the signature version with a slash, for example "A" and
            // "B" become "A/B", and uses the result in the text and the statistics entry.
            String version = Settings.getSignatureEngineVersion(context, true) + "/" + Settings.getSignatureVersion(context, true);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationCompat.Builder builder = BackgroundService.createNotification(context, "signature_update",
                        "Signature Update", NotificationChannels.NotificationPriority.LOW);
                builder.setContentTitle(context.getString(R.string.updated_signature));
                builder.setContentText(String.format(Locale.getDefault(),
                        context.getString(R.string.updated_signature_desc), version));
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(String.format(Locale.getDefault(),
                        context.getString(R.string.updated_signature_desc), version)));
                builder.setContentIntent(BackgroundService.createActivityIntent(context, Home.class));
                // A fixed notification id means a later update replaces the earlier notice instead
                // of stacking.
                notificationManager.notify(1001, builder.build());
                StatisticsWriter.recordStatistics(context, String.format(context.getString(R.string.statistics_signature_update), version));
            }
        }

        // The timestamp is written on every full run, even when every sync failed, and the job
        // then reports success.
        prefs.preferences.edit().putLong("key_last_entry_scan", System.currentTimeMillis()).apply();
        return new Result.Success(outputData);
    }

    /**
     * Posts the token and the stored rule version, then applies the rules and removals returned by
     * the server to preferences. The returned result is successful only when the server reports
     * success. On "Invalid token" with retry set, it fetches a new token and calls itself once
     * with retry off, so there are at most two attempts.
     */
    public final SyncResult fetchLifeRules(final String url, boolean retry) {
        if (isStopped()) {
            return new SyncResult();
        }

        // An empty default means a first run always differs from any non-empty server version.
        final String storedVersion = prefs.preferences.getString("life_rules_version", "");

        HashMap<String, String> map = new HashMap<>();
        map.put("token", prefs.preferences.getString("key_cloud_token", ""));
        map.put("version", storedVersion);
        String json = new JSONObject(map).toString();
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    JSONObject json1 = new JSONObject(responseBody.string());
                    if (json1.has("success") && json1.getBoolean("success")) {
                        SyncResult result = new SyncResult();
                        result.success = true;
                        result.updated = false;

                        // Names of all stored rules; each rule's JSON is kept under a preference
                        // key equal to its name.
                        ArrayList<String> ruleNamesList = prefs.getStringList("life_rules_names");
                        JSONArray rulesArray = null;
                        JSONObject allRules = null;

                        try {
                            if (json1.has("rules")) {
                                allRules = json1.getJSONObject("rules");
                            }

                            if (allRules != null) {
                                HashMap<String, PackageRecord> packageRecordHashMap = new HashMap<>();
                                String packageName = getApplicationContext().getPackageName();
                                PackageManager pm = getApplicationContext().getPackageManager();

                                Iterator<String> rulesIterator = allRules.keys();
                                while (rulesIterator.hasNext()) {
                                    // Any rule entry in the response counts as an update, even if
                                    // it ends up removed.
                                    result.updated = true;
                                    String key = rulesIterator.next();
                                    try {
                                        JSONObject ruleJson = allRules.getJSONObject(key);
                                        // Each entry's "rule_json" string is parsed into a Rule; a
                                        // parse failure or a missing field lands in the catch
                                        // below and drops the rule.
                                        Rule liferule = gson.fromJson(ruleJson.getString("rule_json"), Rule.class);

                                        boolean removeRule;

                                        // Only valid legacy-engine rules can be kept; every other
                                        // rule is removed.
                                        if (liferule != null && liferule.isValid() && liferule.isLegacyEngine()) {
                                            // The rule is kept only if an installed package was checked
                                            // and none of the installed packages matched
                                            removeRule = true;
                                            String[] packages = liferule.validation.negatives;
                                            // Example with negatives ["a", "b"]: if a is not
                                            // installed it is skipped, and if b is installed and
                                            // does not match, the rule is kept. If b matched, the
                                            // loop would stop and the rule would be removed.
                                            for (String pkg : packages) {
                                                // The literal placeholder text in a package entry is
                                                // replaced by this app's own package name before
                                                // lookup.
                                                pkg = pkg.replace("BuildConfig.APPLICATION_ID", packageName);
                                                // Records are cached by package name so a package
                                                // named by several rules is loaded from the
                                                // PackageManager only once per call.
                                                PackageRecord exist = packageRecordHashMap.get(pkg);
                                                if (exist == null) {
                                                    try {
                                                        ApplicationInfo app = pm.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
                                                        exist = new PackageRecord(pm, app);
                                                        packageRecordHashMap.put(pkg, exist);
                                                    } catch (PackageManager.NameNotFoundException e) {
                                                        // Packages that are not installed leave the
                                                        // keep/remove decision as it was.
                                                        continue;
                                                    }
                                                }
                                                AppMatch match = liferule.match(exist, packageName);
                                                if (match != null) {
                                                    removeRule = true;
                                                    break;
                                                }
                                                removeRule = false;
                                            }
                                        } else {
                                            removeRule = true;
                                        }

                                        if (removeRule) {
                                            ruleNamesList.remove(key);
                                            prefs.remove(key);
                                        } else {
                                            // Kept rules are marked as tested before being stored,
                                            // and a name is added to the list only once.
                                            liferule.tested = true;
                                            if (!ruleNamesList.contains(key)) {
                                                ruleNamesList.add(key);
                                            }
                                            prefs.putString(key, gson.toJson(liferule));
                                        }
                                    } catch (Exception e) {
                                        // Any failure while handling a single rule removes that
                                        // rule but lets the loop continue with the next one.
                                        ruleNamesList.remove(key);
                                        prefs.remove(key);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // Server-listed removals are applied after the additions, so a name
                            // that appears in both ends up removed.
                            if (json1.has("removed-rules")) {
                                rulesArray = json1.getJSONArray("removed-rules");
                            }
                            if (rulesArray != null) {
                                for (int i = 0; i < rulesArray.length(); i++) {
                                    result.updated = true;
                                    String key = rulesArray.getString(i);
                                    ruleNamesList.remove(key);
                                    prefs.remove(key);
                                }
                            }
                        } catch (JSONException ignored) {
                        }

                        // The name list is rewritten only when the response contained rules or
                        // removals.
                        if (result.updated) {
                            prefs.putStringList("life_rules_names", ruleNamesList);
                        }

                        // The comparison ignores case; a response without "version" throws here
                        // after the rule edits are stored, and the call returns an empty result.
                        result.changed = !storedVersion.equalsIgnoreCase(json1.getString("version"));
                        prefs.putString("life_rules_version", json1.getString("version"));

                        return result;
                    } else {
                        // Any other failure message, or a second rejection, falls through to an
                        // empty result.
                        if (json1.has("message") && json1.getString("message")
                                .toLowerCase().contains("Invalid token".toLowerCase()) && retry && obtainCloudToken()) {
                            return fetchLifeRules(url, false);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new SyncResult();
    }

    /**
     * Streams baseUrl/filePath into the same relative path under the final folder. It returns
     * false when the job is stopped, the path leaves the folder, the response fails or has no
     * body, or any error occurs, and returns true only after the file is fully written and closed.
     */
    public final boolean downloadFile(String baseUrl, String filePath) {
        if (isStopped()) {
            return false;
        }

        OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(baseUrl + "/" + filePath);
        Request request = requestBuilder.build();
        BufferedSink sink = null;
        try {
            File file = new File(finalDatabasePath, filePath);
            // Rejects names such as "../backup/x" whose resolved path would leave the final
            // folder.
            if (!isInsideDatabaseFolder(file)) {
                return false;
            }
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    return false;
                }
                ResponseBody responseBody = response.body();
                if (responseBody == null) {
                    return false;
                }
                sink = Okio.buffer(Okio.sink(file));
                BufferedSource source = responseBody.source();
                // Reads up to 8192 bytes at a time into the sink's buffer and writes out full
                // segments, so a large file is never held in memory at once.
                while (source.read(sink.buffer(), 8192L) != -1L) {
                    sink.emitCompleteSegments();
                }
                // Closing flushes the remaining bytes; clearing the reference keeps the finally
                // block from closing it again.
                sink.close();
                sink = null;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (sink != null) {
                try {
                    sink.close();
                } catch (Throwable ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Compares resolved paths so "." and ".." segments cannot slip through. Adding the separator
     * stops a sibling such as "database/final2" from passing as a prefix match, and the folder
     * itself does not count as inside.
     */
    private boolean isInsideDatabaseFolder(File file) throws IOException {
        String base = new File(finalDatabasePath).getCanonicalPath();
        return file.getCanonicalPath().startsWith(base + File.separator);
    }

    /**
     * Syncs the signature files with the server's latest version and reloads the database. Only a
     * full download that the database load accepts stores the new version; otherwise the previous
     * files are restored from backup. Network or parse errors raise a failure counter that can
     * turn on the outdated warning.
     */
    public final SyncResult checkDeepDetectiveSignatures(boolean retry) {
        if (isStopped()) {
            return new SyncResult();
        }

        SyncResult result;
        // Stored version "0" marks a device that has never completed a signature update.
        final String storedVersion = prefs.preferences.getString("deepdetective_signature_engine2_version", "0");
        HashMap<String, String> map = new HashMap<>();
        map.put("token", prefs.preferences.getString("key_cloud_token", ""));
        map.put("version", storedVersion);
        String json = new JSONObject(map).toString();
        RequestBody requestBody = RequestBody.create(jsonMediaType, json);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerUrls.resolve(getApplicationContext(), Clock.shiftUp(Clock.shiftUp(Clock.reverse("lmgqpct+kmpd+qcjgd+cpsr_legq+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))));
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();

        // Reset the backup directory and make sure both directories exist
        AndroidUtils.deleteRecursively(new File(backupDatabasePath), true);
        // Both folders are prepared before the request, so the backup is empty even when the
        // request fails.
        AndroidUtils.makeDirectories(backupDatabasePath);
        AndroidUtils.makeDirectories(finalDatabasePath);

        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    JSONObject json1 = new JSONObject(responseBody.string());
                    if (json1.has("success") && json1.getBoolean("success")) {
                        result = new SyncResult();
                        result.success = true;

                        try {
                            // A successful server answer resets the failure streak and clears the
                            // outdated warning.
                            prefs.putInt(0, "cloud_failure_checks");
                            DeviceStatus.instance.setCloudOutdatedWarning(false);
                        } catch (Exception ignored) {
                        }

                        try {
                            // When the engine is not initialized, the call reports success without
                            // touching any files or the stored version.
                            if (!DeviceStatus.instance.engineInitialized) {
                                return result;
                            }
                        } catch (Throwable ignored) {
                        }

                        final String remoteVersion = json1.getString("latest_version");
                        // Files are replaced only when the versions differ, ignoring case, and the
                        // policy was accepted when this worker was built.
                        if (!storedVersion.equalsIgnoreCase(remoteVersion) && policyAccepted) {
                            result.updated = true;

                            // Snapshots the live files so the rollback below can restore them.
                            AndroidUtils.copyDirectoryContents(new File(finalDatabasePath), new File(backupDatabasePath));

                            try {
                                final String baseUrl = json1.getString("base_url");
                                final JSONArray neededFiles = json1.getJSONArray("files");
                                // Every file in "files" is downloaded again, even if a copy is
                                // already present; the first failure stops the loop and marks the
                                // update as failed.
                                for (int i = 0; i < neededFiles.length(); i++) {
                                    final boolean downloaded = downloadFile(baseUrl, neededFiles.getString(i));
                                    if (!downloaded) {
                                        result.updated = false;
                                        break;
                                    }
                                }

                                // "file_list" names the full expected set; only entries missing on
                                // disk are fetched.
                                if (result.updated) {
                                    ArrayList<String> neededFileList = new ArrayList<>();
                                    final JSONArray filesList = json1.getJSONArray("file_list");
                                    for (int i = 0; i < filesList.length(); i++) {
                                        final String fileName = filesList.getString(i);
                                        neededFileList.add(fileName);

                                        if (!new File(finalDatabasePath, fileName).exists()) {
                                            if (!downloadFile(baseUrl, fileName)) {
                                                result.updated = false;
                                                break;
                                            }
                                        }
                                    }

                                    // After a complete download, any local file not in "file_list"
                                    // is deleted, so the folder matches the server's list exactly.
                                    if (result.updated) {
                                        final String[] onlineFileList = new File(finalDatabasePath).list();
                                        if (onlineFileList != null) {
                                            for (String file : onlineFileList) {
                                                if (!neededFileList.contains(file))
                                                    new File(finalDatabasePath, file).delete();
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result.updated = false;
                            }

                            boolean final_update = true;
                            if (result.updated) {
                                // A result of zero or less from the load counts as failure: the
                                // final folder is wiped, the backup is moved back, and the old
                                // files are loaded again.
                                if (SDK.loadDatabase() <= 0) {
                                    final_update = false;
                                    result.updated = false;
                                    AndroidUtils.deleteRecursively(new File(finalDatabasePath), true);
                                    AndroidUtils.makeDirectories(finalDatabasePath);
                                    AndroidUtils.moveDirectoryContents(new File(backupDatabasePath), new File(finalDatabasePath));
                                    SDK.loadDatabase();
                                }
                            } else {
                                final_update = false;
                                AndroidUtils.deleteRecursively(new File(finalDatabasePath), true);
                                AndroidUtils.makeDirectories(finalDatabasePath);
                                AndroidUtils.moveDirectoryContents(new File(backupDatabasePath), new File(finalDatabasePath));
                                SDK.loadDatabase();
                            }

                            // The new version is stored only after a load succeeded, so a failed
                            // update is tried again on the next run.
                            if (final_update) {
                                result.changed = true;
                                prefs.putString("deepdetective_signature_engine2_version", remoteVersion);
                            }

                            // The backup is removed whether the update succeeded or was rolled
                            // back.
                            AndroidUtils.deleteRecursively(new File(backupDatabasePath), true);
                        }

                        return result;
                    } else {
                        if (json1.has("message") && json1.getString("message")
                                .toLowerCase().contains("Invalid token".toLowerCase()) && retry && obtainCloudToken()) {
                            return checkDeepDetectiveSignatures(false);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Only thrown errors reach this counter; a non-success reply does not. Example: a
            // stored count of 4 becomes 5 and turns on the warning, while a count of 3 does so
            // only if no signature update has ever finished.
            final int failureChecks = prefs.preferences.getInt("cloud_failure_checks", 0) + 1;
            prefs.putInt(failureChecks, "cloud_failure_checks");
            if (failureChecks >= 5 || storedVersion.equals("0")) {
                DeviceStatus.instance.setCloudOutdatedWarning(true);
            }
        }
        return new SyncResult();
    }

    /**
     * Asks the server for the latest signature version string and stores it if it differs. This
     * runs only when the "policy_accepted" preference is set, which is read here directly, unlike
     * the field used by the signature sync.
     */
    public final SyncResult checkDeepDetectiveVersion(boolean retry) {
        if (isStopped()) {
            return new SyncResult();
        }

        if (prefs.preferences.getBoolean("policy_accepted", false)) {
            SyncResult result;
            // "dd-0" is the local default before any version has been stored.
            final String version = prefs.preferences.getString("deepdetective_signature_version", "dd-0");
            HashMap<String, Object> map = new HashMap<>();
            map.put("key", Clock.shiftUp(Clock.shiftUp(Clock.reverse("4i7dui@ss66ferTH"))));
            map.put("version", version);
            map.put("md5s", "");
            map.put("shas", "");
            map.put("packages", getApplicationContext().getPackageName());
            map.put("check_latest_version", true);
            String json = new JSONObject(map).toString();
            RequestBody requestBody = RequestBody.create(jsonMediaType, json);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(ServerUrls.resolve(getApplicationContext(), Clock.reverse(Clock.shiftDown(Clock.shiftDown("qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj")))));
            requestBuilder.method("POST", requestBody);
            Request request = requestBuilder.build();

            try (Response response = httpClient.newCall(request).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        JSONObject json1 = new JSONObject(responseBody.string());
                        if (json1.has("success") && json1.getBoolean("success")) {
                            result = new SyncResult();
                            result.success = true;

                            final String versionRemote;
                            // A response without "version" is treated as matching the local value,
                            // so nothing changes.
                            if (json1.has("version"))
                                versionRemote = json1.getString("version");
                            else
                                versionRemote = version;

                            // Here "updated" is true when the versions match, ignoring case, so a
                            // change is reported only on a mismatch.
                            final boolean updated = version.equalsIgnoreCase(versionRemote);
                            result.changed = !updated;
                            if (!updated)
                                prefs.putString("deepdetective_signature_version", versionRemote);
                            return result;
                        } else {
                            if (json1.has("message") && json1.getString("message")
                                    .toLowerCase().contains("Invalid token".toLowerCase()) && retry && obtainCloudToken()) {
                                return checkDeepDetectiveVersion(false);
                            }
                            return new SyncResult();
                        }
                    } else {
                        return new SyncResult();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new SyncResult();
    }

    /**
     * Posts form credentials to the login endpoint and stores the returned token under the key the
     * other requests read. It returns true only when the server reports success and includes a
     * token; otherwise the stored token stays as it was.
     */
    public final boolean obtainCloudToken() {
        if (isStopped()) {
            return false;
        }

        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("user", Clock.reverse(Clock.shiftUp(Clock.shiftUp("gn_qn"))));
        formBuilder.add("pass", Clock.reverse(Clock.shiftUp(Clock.shiftUp("|WJv6(Ou5^H*oI]L"))));
        RequestBody formBody = formBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(ServerUrls.resolve(getApplicationContext(), Clock.shiftUp(Clock.shiftUp(Clock.reverse("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))));
        requestBuilder.method("POST", formBody);
        Request request = requestBuilder.build();

        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    JSONObject json = new JSONObject(body.string());
                    if (json.has("success") && json.getBoolean("success")) {
                        if (json.has("token")) {
                            final String token = json.getString("token");
                            prefs.putString("key_cloud_token", token);
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
