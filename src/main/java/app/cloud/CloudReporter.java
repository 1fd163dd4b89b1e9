/*
 * Reports scanner detections to a cloud service and looks up hashes and package names against a
 * remote malware database. Every request goes through one lazily created Volley RequestQueue
 * shared by all methods here. refreshToken posts fixed user and pass parameters. logMalware,
 * logThreat and logDetection each read the token saved under key_cloud_token in the default shared
 * preferences, post one detection asynchronously and hand the match and its parameters to a
 * response handler. queryMalwareDatabase is the only blocking call: it waits up to ten seconds on
 * a RequestFuture and returns a map from package name or hash to malware name.
 */
package app.cloud;

import app.util.AndroidUtils;
import app.util.ServerUrls;
import app.util.ResultCallback;

import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;

import app.scan.ThreatScanner;

import app.worker.SuccessListener;

import app.textfield.ErrorHandler;

import app.net.ErrorListener;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;

import removal.AppRemover;

import app.common.Clock;

import model.AccountInfo;

import com.renneza.module.myps.SessionStore;

import scan.EngineInfo;
import scan.FileHash;

import scan.rules.Rule;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.settings.Settings;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CloudReporter {

    /**
     * Stays null until the first getRequestQueue call and is then reused by every request in this
     * class. The shared queue lets a caller cancel all report requests at once with
     * cancelAll("tag_log_malware").
     */
    public static RequestQueue requestQueue;

    /**
     * Both parameter values come from Clock helpers applied to literals, and the URL path is
     * resolved against the server base by ServerUrls. The outcome reaches the callback through
     * SuccessListener or ErrorHandler. If building or enqueuing the request throws, the stack
     * trace is printed and the callback is never invoked.
     */
    public static void refreshToken(DeviceStatus context, ResultCallback callback) {
        HashMap<String, String> params = new HashMap<>();

        params.put("user", Clock.decode(Clock.unmask(Clock.unmask("gn_qn"))));
        params.put("pass", Clock.decode(Clock.unmask(Clock.unmask("|WJv6(Ou5^H*oI]L"))));

        try {
            HeaderedJsonRequest jsonRequest = new HeaderedJsonRequest(
                    ServerUrls.resolve(context, Clock.unmask(Clock.unmask(Clock.decode("lcimr+rce-gn_-kma,p_rqracrmpn,gn_--8qnrrf")))),
                    new SuccessListener(context, callback),
                    new ErrorHandler(callback),
                    params
            );

            // DefaultRetryPolicy takes timeout, maximum retries and backoff multiplier, so one
            // retry means at most two attempts.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue(context).add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports an installed app's detection. The guards run in order and return silently if the
     * match is already fully logged, has no app match, is a protected package, the policy was not
     * accepted, or its only tag is the untrusted-source descriptor. Only after that is the malware
     * name added and the request sent.
     */
    public static void logMalware(DeviceStatus context, Match match, boolean anonymousOff) {
        if (match.isFullyLogged()) {
            return;
        }

        if (!match.hasAppMatch()) {
            return;
        }

        final AppMatch appMatch = match.getAppMatch();

        // Compares the exact package name against each entry of AppRemover.protectedPackages.
        if (Arrays.asList(AppRemover.protectedPackages).contains(appMatch.getPackageName())) {
            return;
        }

        // Nothing is reported before the user has accepted the policy
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("policy_accepted", false)) {
            return;
        }

        AbstractCollection<Rule.ThreatDescriptor> threats = appMatch.getTags();
        // Relies on ThreatDescriptor equality. For example, tags {untrusted source} stop here,
        // while {untrusted source, adware} are still reported.
        if (threats.size() == 1 && threats.contains(Rule.ThreatDescriptor.createUntrustedSource())) {
            return;
        }

        if (appMatch.isMalware()) {
            String malwareName = appMatch.getMalwareName();
            // A null name, an empty name and the literal text "null" are all left out of the
            // detected list.
            if (malwareName != null && !malwareName.isEmpty() && !malwareName.equals("null")) {
                threats.add(new Rule.ThreatDescriptor(malwareName, ThreatScanner.RiskLevel.MALWARE));
            }
        }

        // The installer is the one the package manager reports, or empty if the lookup fails
        String installer = "";
        try {
            installer = context.getPackageManager().getInstallerPackageName(appMatch.getPackageName());
            if (installer == null) {
                installer = "";
            }
        } catch (Exception ignore) {
            installer = "";
        }

        try {
            HashMap<String, String> params = new HashMap<>();

            params.put("token", PreferenceManager.getDefaultSharedPreferences(context).getString("key_cloud_token", ""));
            // Whole seconds since the epoch, from integer division: 1234567 ms becomes "1234".
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
            params.put("md5", appMatch.getMd5());
            params.put("sha256", appMatch.getSha256());
            params.put("package_name", appMatch.getPackageName());
            // Sent as Arrays.toString text, for example "[A, B]", not as a JSON array.
            params.put("detected", Arrays.toString(threats.toArray()));
            params.put("type", appMatch.getType().toString().toLowerCase());
            params.put("installer", installer);

            Gson gson = new Gson();
            // Engine results are keyed by the app's SHA-256. A missing entry becomes an empty set,
            // which is sent as "[]".
            HashSet<EngineInfo> engineInfos = appMatch.getEngines().get(appMatch.getSha256());
            if (engineInfos == null) {
                engineInfos = new HashSet<>();
            }
            // Sent as a JSON string inside string parameters, whereas logThreat and logDetection
            // nest a JSONArray in a JSON body.
            params.put("engine", gson.toJson(engineInfos));

            params.put("app_version", "6.8.5");
            params.put("app_version_code", String.valueOf(6607));
            params.put("device", AndroidUtils.getDeviceName());
            params.put("android_version", String.valueOf(Build.VERSION.SDK_INT));

            // Sends the parameters as a string request. The response handler gets the match, the
            // app match, the same params map and the anonymousOff flag. Errors go to
            // ErrorListener(1), and any exception while building the request drops the report
            // without notice.
            HeaderedStringRequest stringRequest = new HeaderedStringRequest(
                    ServerUrls.resolve(context, Clock.decode(Clock.unshift(Clock.unshift("ogvk/ekvukvcvu/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj")))),
                    new StringResponseHandler(match, appMatch, context, params, anonymousOff),
                    new ErrorListener(1),
                    params);
            stringRequest.setTag("tag_log_malware");
            // Two retries allow up to three attempts before ErrorListener is called.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            getRequestQueue(context).add(stringRequest);
        } catch (Exception ignore) {
        }
    }

    /**
     * Reports a file detection. It uses the same logged-state and policy guards as logMalware but
     * no protected-package or untrusted-source checks, and it posts the parameters as a JSON
     * object body.
     */
    public static void logThreat(DeviceStatus context, Match match, boolean anonymousOff) {
        if (match.isFullyLogged()) {
            return;
        }

        if (!match.hasFileMatch()) {
            return;
        }

        FileMatch fileMatch = match.getFileMatch();

        // Nothing is reported before the user has accepted the policy
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("policy_accepted", false)) {
            return;
        }

        // The list starts with the tags in the set's iteration order, then adds the detected rules
        // and finally the malware name. Tags {a}, rules [r1] and name M give "[a, r1, M]". A null
        // name appears as "null" in the text.
        Set<String> rules = fileMatch.getTags();
        List<String> ruleList = new ArrayList<>(rules);
        ruleList.addAll(fileMatch.getDetectedRules());
        ruleList.add(fileMatch.getMalwareName());
        String detected = Arrays.toString(ruleList.toArray());

        Request<?> stringRequest;
        try {
            Gson gson = new Gson();
            HashMap<String, Object> params = new HashMap<>();

            params.put("token", PreferenceManager.getDefaultSharedPreferences(context).getString("key_cloud_token", ""));
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));
            params.put("md5", fileMatch.getMd5());
            params.put("sha256", fileMatch.getSha256());
            params.put("name", fileMatch.getFilePath());
            params.put("package_name", fileMatch.getPackageName());
            params.put("detected", detected);
            params.put("type", fileMatch.getType().toString().toLowerCase());

            params.put("app_version", "6.8.5");
            params.put("app_version_code", String.valueOf(6607));
            params.put("device", AndroidUtils.getDeviceName());
            params.put("android_version", String.valueOf(Build.VERSION.SDK_INT));

            JSONArray engineArray = new JSONArray();
            // Each EngineInfo is turned into JSON by Gson and parsed back into a JSONObject, so
            // the request body holds nested objects rather than quoted strings. An engine whose
            // JSON fails to parse is skipped, and the others are still sent.
            for (EngineInfo engine : fileMatch.getEngineMatches(fileMatch.getSha256())) {
                try {
                    engineArray.put(new JSONObject(gson.toJson(engine)));
                } catch (JSONException ignore) {
                }
            }
            params.put("engine", engineArray);

            // The JSONObject is built from the params map, including the engine JSONArray. Success
            // goes to JsonResponseHandler with the file match and params.
            stringRequest = new JsonObjectRequest(Request.Method.POST,
                    ServerUrls.resolve(context, Clock.decode(Clock.unshift(Clock.unshift("ogvk/ekvukvcvu/gnkh/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj")))),
                    new JSONObject(params),
                    new JsonResponseHandler(match, fileMatch, context, params, anonymousOff),
                    new ErrorListener(1));
            stringRequest.setTag("tag_log_malware");
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue(context).add(stringRequest);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports one nested file found inside an app or file match, with a rules string the caller
     * has already formatted. It sends what it is given, without the logged-state and policy checks
     * done by logMalware and logThreat.
     */
    public static void logDetection(AppMatch.NestedFile file, Match match, DeviceStatus context, String rules, boolean anonymousOff) {
        try {
            Gson gson = new Gson();
            HashMap<String, Object> params = new HashMap<>();

            params.put("token", PreferenceManager.getDefaultSharedPreferences(context).getString("key_cloud_token", ""));
            params.put("time", String.valueOf(System.currentTimeMillis() / 1000L));

            // An app match takes precedence when both kinds exist. If neither exists, the body
            // carries only the token, time, version and device fields.
            if (match.hasAppMatch()) {
                final AppMatch appMatch = match.getAppMatch();

                // Falls back to the package name when the APK path can't be resolved
                String basePath;
                try {
                    // The name becomes the installed APK path joined with the nested path, for
                    // example "/data/app/x/base.apk/classes.dex". If the package can't be found,
                    // the package name stands in front of the path.
                    basePath = new File(context.getPackageManager().getApplicationInfo(appMatch.getPackageName(), 0).publicSourceDir).getAbsolutePath();
                } catch (Throwable ignore) {
                    basePath = appMatch.getPackageName();
                }

                params.put("name", basePath + "/" + file.getPath());
                params.put("package_name", appMatch.getPackageName());
                params.put("detected", rules);
                params.put("md5", file.getMd5());
                params.put("sha256", file.getSha256());
                params.put("type", appMatch.getType().toString().toLowerCase());

                JSONArray engineArray = new JSONArray();
                // Engines are looked up by the nested file's own SHA-256, not by the app's hash.
                Set<EngineInfo> engineInfos = appMatch.getEngines().get(file.getSha256());
                if (engineInfos == null) {
                    engineInfos = new HashSet<>();
                }
                for (EngineInfo engine : engineInfos) {
                    try {
                        engineArray.put(new JSONObject(gson.toJson(engine)));
                    } catch (JSONException ignore) {
                    }
                }
                params.put("engine", engineArray);
            } else if (match.hasFileMatch()) {
                final FileMatch fileMatch = match.getFileMatch();

                // The file match's path is used as the container, followed by the nested entry's
                // path.
                params.put("name", fileMatch.getFilePath() + "/" + file.getPath());
                params.put("package_name", fileMatch.getPackageName());
                params.put("detected", rules);
                params.put("md5", file.getMd5());
                params.put("sha256", file.getSha256());
                params.put("type", fileMatch.getType().toString().toLowerCase());

                JSONArray engineArray = new JSONArray();
                for (EngineInfo engine : fileMatch.getEngineMatches(file.getSha256())) {
                    try {
                        engineArray.put(new JSONObject(gson.toJson(engine)));
                    } catch (JSONException ignore) {
                    }
                }
                params.put("engine", engineArray);
            }

            params.put("app_version", "6.8.5");
            params.put("app_version_code", String.valueOf(6607));
            params.put("device", AndroidUtils.getDeviceName());
            params.put("android_version", String.valueOf(Build.VERSION.SDK_INT));

            Request<?> jsonRequest = new JsonObjectRequest(Request.Method.POST,
                    ServerUrls.resolve(context, Clock.decode(Clock.unshift(Clock.unshift("ogvk/ekvukvcvu/gnkh/ffc1krc1oqe0tcvuvegvqtr0krc11<urvvj")))),
                    new JSONObject(params),
                    new ThreatResponseHandler(file, match, context, rules, anonymousOff),
                    new ErrorListener(1));
            jsonRequest.setTag("tag_log_malware");
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            getRequestQueue(context).add(jsonRequest);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns an empty map at once for an excluded device. Otherwise the calling thread blocks on
     * the network. Volley delivers responses on the main thread, so a call made from the main
     * thread would wait out the full ten-second timeout.
     */
    public static HashMap<String, String> queryMalwareDatabase(Context context, Set<String> shas, Set<String> md5s, Set<String> packages, HashSet<FileHash> mLog, String tag) {
        HashMap<String, String> results = new HashMap<>();
        if (Settings.isDeviceExcluded(context)) return results;

        HashMap<String, Object> params = new HashMap<>();
        params.put("key", Clock.unmask(Clock.unmask(Clock.decode("4i7dui@ss66ferTH"))));
        params.put("version", "");

        // Sets are sent as comma-joined text, for example {"a","b"} becomes "a,b". A null set
        // becomes an empty string.
        params.put("shas", shas != null ? TextUtils.join(",", shas) : "");
        params.put("md5s", md5s != null ? TextUtils.join(",", md5s) : "");
        params.put("packages", packages != null ? TextUtils.join(",", packages) : "");
        params.put("check_latest_version", true);

        // Selected accounts send the full log instead of the package list
        try {
            // mLog is cleared after a normal pass whether or not it was attached. If the session
            // lookup throws, or the activation is null, the clear is skipped and the log is kept.
            if (mLog != null) {
                SessionStore sessionStore = new SessionStore(context);
                AccountInfo info = sessionStore.getActivation();

                List<String> verifyServers = new ArrayList<>();
                verifyServers.add(Clock.decode(Clock.unmask(Clock.unmask("DS2T+HS6H+VWK@+XPJT"))));
                // Only an activation whose identifier equals the single value in verifyServers
                // gets the log sent and the package list blanked.
                if (verifyServers.contains(info.getIdentifier())) {
                    params.put("log", new JSONArray(new Gson().toJson(mLog)));
                    params.put("packages", "");
                }
                mLog.clear();
            }
        } catch (Throwable ignore) {
        }

        // The future acts as both the success and the error listener, so get returns the response
        // or throws the Volley error.
        final RequestFuture<JSONObject> future = RequestFuture.newFuture();
        Request<?> request = new JsonObjectRequest(Request.Method.POST,
                ServerUrls.resolve(context, Clock.decode(Clock.unshift(Clock.unshift("qhpk/ucju/ugicmecr/gxkvegvgf/rggf/vgi1krc1oqe0tcvuvegvqtr0krc11<urvvj")))),
                new JSONObject(params),
                future,
                future);
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(tag);
        getRequestQueue(context).add(request);
        try {
            // A timeout, a request error or a missing "success" field lands in the catch block,
            // and the map built so far is returned, often empty.
            JSONObject response = future.get(10, TimeUnit.SECONDS);
            boolean success = response.getBoolean("success");

            if (success) {
                // The packages, shas and md5s maps are merged into one result map in that order. A
                // key that appears in more than one wins with its last value.
                JSONObject result = response.has("result") ? response.getJSONObject("result") : null;

                if (result != null) {
                    JSONObject packageList = result.has("packages") ? result.getJSONObject("packages") : null;
                    if (packageList != null) {
                        Iterator<String> iterator = packageList.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject v = packageList.getJSONObject(key);
                            // Each entry must be an object with a string "malware" field.
                            // Otherwise a JSONException ends parsing, but entries already stored
                            // are still returned.
                            results.put(key, v.getString("malware"));
                        }
                    }

                    JSONObject hashList = result.has("shas") ? result.getJSONObject("shas") : null;
                    if (hashList != null) {
                        Iterator<String> iterator = hashList.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject v = hashList.getJSONObject(key);
                            results.put(key, v.getString("malware"));
                        }
                    }

                    JSONObject hashList2 = result.has("md5s") ? result.getJSONObject("md5s") : null;
                    if (hashList2 != null) {
                        Iterator<String> iterator = hashList2.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            JSONObject v = hashList2.getJSONObject(key);
                            results.put(key, v.getString("malware"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Creates the queue from the first caller's context and hands the same instance to every later
     * caller.
     */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
