/*
 * Runs one of several deferred actions on a single target object, picked by an integer task id
 * that run() switches on, and casts the target to whatever type that id expects. Most ids forward
 * to a single call on the target. Three branches carry real logic: a messaging branch that keeps a
 * stored "proxy_retention" flag in step with the live value, persistItems(), which writes a joined
 * string list to SharedPreferences, and refreshTracker(), which registers a table observer once
 * and then recomputes and posts a value while the host stays invalid. The caller must pair each id
 * with a target of the matching type, or the cast throws ClassCastException.
 */
package app.worker;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.profileinstaller.ProfileInstaller;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.module.myps.activity.MYPSActivate;

import app.work.internal.GuardedTask;
import async.Completion;
import concurrent.NoopCallback;
import database.DatabaseBase;
import database.InvalidationTracker;
import database.TableObserverHost;
import database.TableObserverRef;
import db.DbConnection;
import jobs.ServiceTask;
import app.messaging.MessagingPrefs;
import app.messaging.NotificationDelegation;
import app.messaging.PrefsWriter;
import app.messaging.UpdateCheckCallback;
import permission.apps.PermissionAppAdapter;
import refresh.Refresher;
import rpc.MessagingRpc;
import rpc.TaskQueue;
import rpc.TaskRequest;
import tasks.PendingTask;
import tasks.TaskUtil;
import ui.common.UiUtils;
import widget.PendingUpdate;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DelayedTask implements Runnable {
    /**
     * Chooses the branch of run(); ids with no case of their own fall through to the default
     * branch.
     */
    public final int taskId;
    /**
     * Held as Object and cast in each branch, so its runtime type must match what the branch for
     * taskId expects.
     */
    public final Object target;

    public DelayedTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    /**
     * Joins every item into one string and commits it under the writer's key, holding the lock on
     * the item collection so the list cannot change mid-join.
     */
    private final void persistItems() {
        PrefsWriter prefsWriter = (PrefsWriter) this.target;
        synchronized (prefsWriter.items) {
            SharedPreferences.Editor editor = prefsWriter.preferences.edit();
            String key = prefsWriter.key;
            StringBuilder builder = new StringBuilder();
            // every item is followed by the separator
            for (String item : prefsWriter.items) {
                builder.append(item);
                builder.append(prefsWriter.separator);
            }
            // commit() writes synchronously, so the write has finished before the lock is
            // released.
            editor.putString(key, builder.toString()).commit();
        }
    }

    /**
     * Registers the host's observer with the invalidation tracker on the first call only, then
     * recomputes the host's value for as long as it is flagged invalid.
     */
    private final void refreshTracker() {
        TableObserverHost tableObserverHost = (TableObserverHost) this.target;
        boolean databaseOpen = true;
        // compareAndSet lets exactly one call perform the registration, even if several run at
        // once.
        if (tableObserverHost.registered.compareAndSet(false, true)) {
            InvalidationTracker invalidationTracker = tableObserverHost.database.invalidationTracker;
            TableObserverRef tableObserverRef = tableObserverHost.observer;
            invalidationTracker.getClass();
            InvalidationTracker.TableObserver tableObserverImpl = new InvalidationTracker.ObserverImpl(invalidationTracker, tableObserverRef);
            String[] tableNames = invalidationTracker.resolveTableNames(tableObserverImpl.tableNames);
            ArrayList arrayList = new ArrayList(tableNames.length);
            for (String str : tableNames) {
                LinkedHashMap linkedHashMap = invalidationTracker.tableIds;
                Locale locale = Locale.US;
                // Table ids are keyed by the lower-cased name in the US locale, so the lookup does
                // not depend on the device locale.
                String lowerCase = str.toLowerCase(locale);
                Integer num = (Integer) linkedHashMap.get(lowerCase);
                if (num == null) {
                    // A name missing from the tracker fails the whole registration.
                    throw new IllegalArgumentException("There is no table with name ".concat(str));
                }
                arrayList.add(num);
            }
            int[] tableIds = new int[arrayList.size()];
            Iterator it = arrayList.iterator();
            int index = 0;
            while (it.hasNext()) {
                tableIds[index] = ((Number) it.next()).intValue();
                index++;
            }
            InvalidationTracker.ObserverWrapper observerWrapper = new InvalidationTracker.ObserverWrapper(tableObserverImpl, tableIds, tableNames);
            synchronized (invalidationTracker.observerMap) {
                // putIfAbsent returns the wrapper already stored for this observer, or null when
                // this one was inserted.
                observerWrapper = (InvalidationTracker.ObserverWrapper) invalidationTracker.observerMap.putIfAbsent(tableObserverImpl, observerWrapper);
            }
            // only a newly added observer may need the triggers synced
            if (observerWrapper == null) {
                if (invalidationTracker.tableCounter.onAdded(Arrays.copyOf(tableIds, tableIds.length))) {
                    DatabaseBase databaseBase = invalidationTracker.database;
                    DbConnection dbConnection = databaseBase.connection;
                    // A null connection yields null, and Boolean.TRUE.equals(null) is false, so an
                    // absent connection is handled like a closed database and the trigger sync is
                    // skipped.
                    if (!Boolean.TRUE.equals(dbConnection != null ? Boolean.valueOf(dbConnection.database.isOpen()) : null)) {
                        databaseOpen = false;
                    }
                    if (databaseOpen) {
                        invalidationTracker.syncTriggers(databaseBase.getOpenHelper().getWritableDatabase());
                    }
                }
            }
        }
        // Starts true only so the outer loop runs at least once.
        boolean computed = true;
        while (computed) {
            AtomicBoolean atomicBoolean = tableObserverHost.computing;
            computed = false;
            // Only one thread computes at a time. A thread that loses this race does nothing here,
            // and the value is recomputed by the thread holding the flag when it rechecks invalid.
            if (atomicBoolean.compareAndSet(false, true)) {
                try {
                    Object value = null;
                    while (true) {
                        AtomicBoolean atomicBoolean2 = tableObserverHost.invalid;
                        // Each pass clears invalid before computing, so an invalidation that
                        // arrives during compute sets the flag again and causes another pass.
                        if (!atomicBoolean2.compareAndSet(true, false)) {
                            break;
                        }
                        try {
                            value = tableObserverHost.compute.call();
                            computed = true;
                        } catch (Exception e) {
                            throw new RuntimeException("Exception while computing database live data.", e);
                        }
                    }
                    if (computed) {
                        // The value is posted once, after the last of back-to-back recomputations,
                        // and only if at least one ran.
                        tableObserverHost.postValue(value);
                    }
                } finally {
                    // Released in finally so an exception from compute does not leave the host
                    // stuck in the computing state.
                    atomicBoolean.set(false);
                }
            }
            // Repeats only if this thread computed and invalid was set again after the computing
            // flag was released. Example: thread A computes while thread B invalidates and fails
            // to take the flag; A sees invalid true here and runs another round.
            if (!computed || !tableObserverHost.invalid.get()) {
                return;
            } else {
                computed = true;
            }
        }
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                SchedulerInitializer initializer = (SchedulerInitializer) this.target;
                initializer.getClass();
                // The initializer is wrapped and run through its guard instead of being called
                // directly.
                GuardedTask guardedTask = new GuardedTask(2, initializer);
                initializer.guard.runGuarded(guardedTask);
                return;
            case 1:
                ServiceTask.execute((ServiceTask) this.target);
                return;
            case 3:
                ((Completion) this.target).complete(null);
                return;
            case 4:
                ((Refresher) this.target).refresh();
                return;
            case 6:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                Context context = firebaseMessaging.c;
                NotificationDelegation.configure(context);
                boolean proxyEnabled = firebaseMessaging.g();
                PendingTask pendingTask = null;
                // The stored flag is only synced on API 29 and above.
                if (Build.VERSION.SDK_INT >= 29) {
                    SharedPreferences preferences = MessagingPrefs.getPreferences(context);
                    // A request goes out only when the flag has never been stored or differs from
                    // the current value.
                    if (!preferences.contains("proxy_retention") || preferences.getBoolean("proxy_retention", false) != proxyEnabled) {
                        MessagingRpc messagingRpc = firebaseMessaging.d.c;
                        int versionCode = messagingRpc.metadata.getVersionCode();
                        if (versionCode >= 241100000) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("proxy_retention", proxyEnabled);
                            TaskQueue taskQueue = TaskQueue.getInstance(messagingRpc.context);
                            int requestId;
                            synchronized (taskQueue) {
                                // Request ids come from a shared counter on the queue, incremented
                                // under the queue's lock so that concurrent senders get distinct
                                // ids.
                                requestId = taskQueue.nextId++;
                            }
                            pendingTask = taskQueue.send(new TaskRequest(requestId, 4, bundle));
                        } else {
                            // Below the version threshold the request is replaced by an already
                            // failed task, so the listener below still runs on both paths.
                            pendingTask = TaskUtil.failed(new IOException("SERVICE_NOT_AVAILABLE"));
                        }
                        // UpdateCheckCallback receives the context and the value that was sent.
                        pendingTask.addListener(new NoopCallback(0), new UpdateCheckCallback(context, proxyEnabled));
                    }
                }
                // g() is queried again here rather than reusing proxyEnabled.
                if (firebaseMessaging.g()) {
                    firebaseMessaging.e();
                    return;
                }
                return;
            case 7:
                persistItems();
                return;
            case 8:
                NoopCallback executor = new NoopCallback(0);
                ProfileInstaller.DiagnosticsCallback diagnostics = ProfileInstaller.EMPTY_DIAGNOSTICS;
                // Writes the profile for the target context with the empty diagnostics callback
                // and the last flag false.
                ProfileInstaller.writeProfile((Context) this.target, executor, diagnostics, false);
                return;
            case 9:
                refreshTracker();
                return;
            case 10:
                ((CarouselLayoutManager) this.target).j1();
                return;
            case 11:
                ((Toolbar) this.target).p();
                return;
            case 12:
                ((PendingUpdate) this.target).apply();
                return;
            case 14:
                PermissionByRisk permissionByRisk = (PermissionByRisk) this.target;
                // 0 is View.VISIBLE: the pager and tabs are shown once loading finishes.
                permissionByRisk.viewPager.setVisibility(0);
                permissionByRisk.tabLayout.setVisibility(0);
                View viewFindViewById = permissionByRisk.findViewById(R.id.loading);
                // 4 is View.INVISIBLE, which hides the loading view but keeps its layout space.
                viewFindViewById.setVisibility(4);
                return;
            default:
                // Any id without its own case, including 2, 5 and 13, ends up here and needs a
                // SettingsInApp target.
                int settingsCode = SettingsInApp.defaultCode;
                SettingsInApp settingsInApp = (SettingsInApp) this.target;
                // finishAffinity() closes the settings activity and those below it in the task
                // before Home is started, with a slide-from-right transition.
                settingsInApp.finishAffinity();
                settingsInApp.startActivity(new Intent(settingsInApp, Home.class));
                settingsInApp.overridePendingTransition(R.anim.side_in_right, R.anim.side_out_left);
                return;
        }
    }
}
