/*
 * Runs MYPSWorker.doWork once per test under Robolectric and checks what it does to a stored
 * session in the default shared preferences. Each test first writes the keys the worker reads: a
 * token JSON, an activation record, an offline date and a last-request record. It then calls
 * runWorker and checks which keys the worker kept, removed or left untouched. Every write uses
 * commit rather than apply, so the values are on disk before the worker reads them.
 */
package com.renneza.module.myps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MypsWorkerTest {

    /**
     * The Robolectric application, which gives every test its own fresh preference store.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    private ListenableWorker.Result runWorker() {
        // Runnable::run as the task executor runs any work on the calling thread, so doWork's
        // result is ready when this method returns; the input data is empty and no tags are set.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null);
        return new MYPSWorker(context, params).doWork();
    }

    /** A session as saveToken leaves it: the access token lives an hour, the refresh token a day. */
    private void signIn() {
        // issuedAt is the current time, so the access token (3600 s) and the refresh token (86400
        // s) are both still within their lifetimes when the worker runs.
        prefs.edit().putString("user_token", "{\"success\":true,\"data\":{\"accessToken\":\"a\",\"refreshToken\":\"r\","
                + "\"expiresIn\":\"3600\",\"refreshExpiresIn\":\"86400\",\"issuedAt\":\"" + System.currentTimeMillis() + "\"}}")
                .putString("user_activation", "{\"email\":\"act-1\",\"key\":\"K\",\"expires\":\"\"}").commit();
    }

    @Test
    public void withoutTokenDoesNothing() {
        // An activation record with no user_token, to see whether the worker acts on activation
        // alone.
        prefs.edit().putString("user_activation", "{\"email\":\"act-1\"}").commit();

        assertEquals(ListenableWorker.Result.success(), runWorker());

        // No last-request record means the worker returned before recording a request, and the
        // activation must still be there.
        assertFalse(prefs.contains("last_time_worker_request"));
        assertTrue(prefs.contains("user_activation"));
    }

    @Test
    public void offlineGraceEndedClearsSession() {
        signIn();
        // Eight days back, so the offline date lies well outside the grace period this test
        // expects the worker to enforce.
        long eightDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8);
        prefs.edit().putString("user_offline_date", String.valueOf(eightDaysAgo)).commit();

        assertEquals(ListenableWorker.Result.success(), runWorker());

        assertFalse(prefs.contains("user_token"));
        assertFalse(prefs.contains("user_activation"));
        assertFalse(prefs.contains("user_offline_date"));
        assertFalse(SessionStore.isLoggedIn(context, false));
    }

    @Test
    public void offlineWithinGraceKeepsSessionAndIsRateLimited() {
        signIn();
        prefs.edit().putString("user_offline_date", String.valueOf(System.currentTimeMillis())).commit();
        long now = System.currentTimeMillis();
        // A record of two earlier requests, 1 s and 2 s ago, joined by the same separator the
        // assertion below rebuilds.
        prefs.edit().putString("last_time_worker_request", (now - 1000) + "\u201a\u2017\u201a" + (now - 2000)).commit();

        runWorker();

        assertTrue(SessionStore.isLoggedIn(context, false));
        assertTrue(prefs.contains("user_activation"));
        // An identical string shows the worker neither recorded a new request nor rewrote the old
        // ones, so this run was held back by the recent requests.
        assertEquals((now - 1000) + "\u201a\u2017\u201a" + (now - 2000), prefs.getString("last_time_worker_request", ""));
    }
}
