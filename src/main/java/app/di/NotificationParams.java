/*
 * Takes one of several roles chosen by kind and payload, and payload's runtime type must suit the
 * role. The roles are a notification-data reader over a Bundle (kind 11), a latch released when a
 * task ends (kind 9), a route set (kind 10), a main-looper asynchronous Handler, a provider, a
 * billing result callback, an EnumMap constructor, a bitmap transcoder and an HTTP callback. Most
 * instance methods cast payload to the type they need, so calling one on an instance built for
 * another role throws ClassCastException.
 */
package app.di;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import api.ResponseStatus;

import bitmap.BitmapResource;

import checks.NullChecks;

import com.android.billingclient.api.ProxyBillingActivityV2;
import com.google.android.gms.internal.play_billing.u_2;
import com.google.gson.internal.ObjectConstructor;
import com.renneza.module.myps.activity.MYPSLogin;

import engine.Resource;

import http.Call;
import http.Callback;
import http.Response;

import load.Options;

import net.Route;

import os.AsyncHandlers;

import storage.SchemaManager;

import tasks.CanceledListener;
import tasks.FailureListener;
import tasks.SuccessListener;

import transcode.ResourceTranscoder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.MissingFormatArgumentException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;

public final class NotificationParams implements Provider, ActivityResultCallback, ObjectConstructor, Callback, SuccessListener, FailureListener, CanceledListener, ResourceTranscoder {
    /**
     * Read only by the int constructor and get(); the other methods rely on payload's runtime type
     * instead.
     */
    public final int kind;
    public final Object payload;

    public NotificationParams(Bundle params) {
        this.kind = 11;
        this.payload = new Bundle(params); // Shallow copy of the params
    }

    /**
     * Either key form counts, so "1" under "gcm.n.e" or under "gcm.notification.e" returns true;
     * any other value, or none, gives false.
     */
    public static boolean isEncrypted(Bundle bundle) {
        return "1".equals(bundle.getString("gcm.n.e")) || "1".equals(bundle.getString("gcm.n.e".replace("gcm.n.", "gcm.notification.")));
    }

    /**
     * For example, "gcm.n.title" becomes "title", while keys with the long "gcm.notification."
     * prefix come back unchanged.
     */
    public static String stripPrefix(String key) {
        return key.startsWith("gcm.n.") ? key.substring(6) : key;
    }

    /**
     * Tries the literal value first, then a string resource named by key + "_loc_key", formatted
     * with arguments from key + "_loc_args". It returns null, meaning the caller uses a default,
     * when both are empty, when the resource is missing or when the arguments don't fill the
     * format.
     */
    public String getLocalizedParam(Resources resources, String packageName, String key) {
        var string = getParam(key);
        if (!TextUtils.isEmpty(string)) {
            return string;
        }
        var locKey = getParam(key + "_loc_key");
        if (TextUtils.isEmpty(locKey)) {
            return null;
        }
        var id = resources.getIdentifier(locKey, "string", packageName);
        if (id == 0) {
            Log.w("NotificationParams", stripPrefix(key + "_loc_key") + " resource not found: " + key + " Default value will be used.");
            return null;
        }
        // For example, "gcm.n.body_loc_args" = ["3","x"] yields {"3","x"}; a missing or malformed
        // array leaves array null, and the resource is then returned unformatted.
        var args = getJsonArrayParam(key + "_loc_args");
        String[] array = null;
        if (args != null) {
            var length = args.length();
            array = new String[length];
            for (var i = 0; i < length; i++) {
                array[i] = args.optString(i);
            }
        }
        if (array == null) {
            return resources.getString(id);
        }
        try {
            return resources.getString(id, array);
        } catch (MissingFormatArgumentException e) {
            Log.w("NotificationParams", "Missing format argument for " + stripPrefix(key) + ": " + Arrays.toString(array) + " Default value will be used.", e);
            return null;
        }
    }

    /**
     * Null when the value is missing, empty or not a valid JSON array.
     */
    public JSONArray getJsonArrayParam(String key) {
        var paramString = getParam(key);
        if (!TextUtils.isEmpty(paramString)) {
            try {
                return new JSONArray(paramString);
            } catch (JSONException unused) {
                Log.w("NotificationParams", "Malformed JSON for key " + stripPrefix(key) + ": " + paramString + ", falling back to default");
            }
        }
        return null;
    }

    /**
     * A short key ("gcm.n.x") falls back to the long form ("gcm.notification.x") only when the
     * short key is absent; a present short key wins even if its value is null.
     */
    public String getParam(String key) {
        var bundle = (Bundle) this.payload;
        if (!bundle.containsKey(key) && key.startsWith("gcm.n.")) {
            // Fall back to the long "gcm.notification." form of the key
            var fullPrefixKey = key.startsWith("gcm.n.") ? key.replace("gcm.n.", "gcm.notification.") : key;
            if (bundle.containsKey(fullPrefixKey)) {
                key = fullPrefixKey;
            }
        }
        return bundle.getString(key);
    }

    /**
     * Null for a missing or empty value and for text such as "12a" or "3000000000" that fails int
     * parsing.
     */
    public Integer getIntParam(String key) {
        Integer num = null;
        var paramString = getParam(key);
        if (!TextUtils.isEmpty(paramString)) {
            try {
                num = Integer.parseInt(paramString);
            } catch (NumberFormatException e) {
                Log.w("NotificationParams", "Couldn't parse value of " + stripPrefix(key) + "(" + paramString + ") into an int");
            }
        }
        return num;
    }

    /**
     * True for "1" or for "true" in any casing; anything else, including null, gives false.
     */
    public boolean getBooleanParam(String key) {
        var paramString = getParam(key);
        return "1".equals(paramString) || Boolean.parseBoolean(paramString);
    }

    /**
     * Keeps only "from" and keys starting with "google.c.a.", so {from, google.c.a.e, gcm.n.title}
     * yields {from, google.c.a.e}. Removing from the copy leaves the set being iterated unchanged.
     */
    public Bundle copyFilteredBundle() {
        Bundle filtered = new Bundle((Bundle) this.payload);
        for (var key : ((Bundle) this.payload).keySet()) {
            if (!key.startsWith("google.c.a.") && !key.equals("from")) {
                filtered.remove(key);
            }
        }
        return filtered;
    }

    /**
     * kind and payload must suit the methods later called, for example a Resources payload for
     * transcode or a Type for construct.
     */
    public NotificationParams(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Kind 9 gets a latch of count one, kind 10 an empty insertion-ordered set, and any other kind
     * an asynchronous main-looper Handler.
     */
    public NotificationParams(int kind) {
        this.kind = kind;
        switch (this.kind) {
            case 9:
                payload = new CountDownLatch(1);
                break;
            case 10:
                payload = new LinkedHashSet();
                break;
            default:
                Handler handler;
                var mainLooper = Looper.getMainLooper();
                // Handler.createAsync exists from API 28; older releases only offer the hidden
                // three-argument constructor, reached here by reflection with async set to true.
                if (Build.VERSION.SDK_INT >= 28) {
                    handler = AsyncHandlers.createAsync(mainLooper);
                } else {
                    try {
                        handler = (Handler) Handler.class.getDeclaredConstructor(new Class[]{Looper.class, Handler.Callback.class, Boolean.TYPE}).newInstance(new Object[]{mainLooper, null, Boolean.TRUE});
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        // If the constructor can't be reached, this falls back to an ordinary
                        // synchronous Handler.
                        Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e);
                        handler = new Handler(mainLooper);
                    } catch (InvocationTargetException e) {
                        var cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ((RuntimeException) cause);
                        }
                        if (cause instanceof Error) {
                            throw ((Error) cause);
                        }
                        throw new RuntimeException(cause);
                    }
                }
                payload = handler;
                break;
        }
    }

    @Override
    public Object get() {
        // Kind 0 returns payload itself; any other kind expects payload to wrap a Context and
        // builds a new SchemaManager on each call.
        switch (this.kind) {
            case 0:
                return payload;
            default:
                var contextHolder = (NotificationParams) payload;
                int schemaVersion = Integer.valueOf(SchemaManager.SCHEMA_VERSION);
                return new SchemaManager(schemaVersion, (Context) contextHolder.payload, "com.google.android.datatransport.events");
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        // Forwards the response code to the activity's result receiver if one is set. It logs
        // unless the result code is -1 and the response code is 0, then finishes the activity.
        var result = (ActivityResult) obj;
        var proxyBillingActivityV2 = (ProxyBillingActivityV2) payload;
        proxyBillingActivityV2.getClass();
        var intent = result.j;
        var responseCode = u_2.b(intent, "ProxyBillingActivityV2").a;
        var resultReceiver = proxyBillingActivityV2.D;
        if (resultReceiver != null) {
            resultReceiver.send(responseCode, intent == null ? null : intent.getExtras());
        }
        var resultCode = result.i;
        if (resultCode != -1 || responseCode != 0) {
            u_2.e("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + resultCode + " and billing's responseCode: " + responseCode);
        }
        proxyBillingActivityV2.finish();
    }

    /**
     * Synchronizes on this instance, so removals are serialized with other code that locks it.
     */
    public void removeRoute(Route route) {
        synchronized (this) {
            NullChecks.checkNotNullParameter(route, "route");
            ((LinkedHashSet) payload).remove(route);
        }
    }

    public void removeCallbacks(Runnable runnable) {
        ((Handler) payload).removeCallbacks(runnable);
    }

    public void postDelayed2(Runnable runnable, long delay) {
        ((Handler) payload).postDelayed(runnable, delay);
    }

    /**
     * Like onFailure(Exception) and onCanceled, this releases waiters on the kind-9 latch;
     * counting down past zero has no effect.
     */
    @Override
    public void onSuccess(Object obj) {
        ((CountDownLatch) payload).countDown();
    }

    @Override
    public Resource transcode(Resource resource, Options options) {
        if (resource == null) {
            return null;
        }
        return new BitmapResource((Resources) payload, resource);
    }

    /**
     * For example, EnumMap<Color, String> gives new EnumMap(Color.class); a raw EnumMap, or a key
     * that isn't a class such as a type variable, throws com.google.gson.h.
     */
    @Override
    public Object construct() {
        Type type = (Type) payload;
        if (type instanceof ParameterizedType) {
            Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (keyType instanceof Class) {
                return new EnumMap((Class) keyType);
            }
            throw new com.google.gson.h("Invalid EnumMap type: " + type.toString());
        }
        throw new com.google.gson.h("Invalid EnumMap type: " + type.toString());
    }

    @Override
    public void onFailure(Exception exc) {
        ((CountDownLatch) payload).countDown();
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) payload).countDown();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Only a successful HTTP status with a non-null body whose success flag is set calls
        // onSuccess. Anything else goes to onFailure, so the listener gets one outcome per
        // response.
        if (response.raw.isSuccessful()) {
            var status = (ResponseStatus) response.body;
            if (status != null && status.success) {
                ((MYPSLogin.EmailDialog.SendRequest.Listener) payload).onSuccess();
                return;
            }
        }
        onFailure(call, new Exception("Error on sending email"));
    }

    @Override
    public void onFailure(Call call, Throwable th) {
        ((MYPSLogin.EmailDialog.SendRequest.Listener) payload).onError(th);
    }
}
