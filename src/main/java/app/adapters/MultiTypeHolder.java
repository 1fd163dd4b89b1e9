/*
 * One class plays several unrelated roles, chosen by the kind tag set at construction, and the two
 * untyped fields state and store hold whatever that role needs. Each role-specific method casts
 * the fields to the types its constructor stored, so a method called on a holder built for another
 * role fails with a ClassCastException. The file-lock role is created only through
 * acquireCrossProcessLock and must be ended with releaseLock. The work-entry role keeps a
 * LinkedHashMap from WorkId to WorkToken, guarded by the plain Object in state. The pager role
 * folds child insets into a reused Rect, and kind 3 pairs int values with float positions between
 * 0 and 1.
 */
package app.adapters;

import app.di.NotificationParams;
import app.di.Provider;
import app.work.internal.Preconditions;
import app.work.internal.WorkToken;

import backend.BackendFactory;
import backend.BackendRegistry;

import base.BaseActivity;

import collection.CompactMap;

import insets.InsetsDispatcher;
import insets.InsetsListener;
import insets.WindowInsetsWrapper;

import inject.DependencySource;

import keys.ClassKey;

import lang.Equality;

import lists.ListUtils;

import requests.RequestTracker;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.activity.settings.SettingsGeneral;

import tasks.CompletionListener;
import tasks.CompletionSource;
import tasks.TaskResult;

import time.Clock;

import transport.BackendFactoryProvider;
import transport.SchedulerModule;
import transport.TransportRunner;
import transport.TransportScheduler;
import transport.TransportUploader;

import verification.VerificationCallback;

import work.WorkId;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class MultiTypeHolder
        implements InsetsListener, Provider, CompletionListener, VerificationCallback {
    /**
     * Role tag fixed at construction; get() and toString() branch on it, while the other methods
     * rely on the caller using the matching role.
     */
    public final int kind;
    /**
     * Holds, depending on role, the work-entry lock object, an AtomicReference, the pager Rect,
     * kind 3 int values, the CompletionSource, the FileChannel, a WeakReference to the settings
     * screen, or the NotificationParams read by get().
     */
    public Object state;
    /**
     * Holds, depending on role, the LinkedHashMap or CompactMap, the PagerLayout, kind 3 float
     * positions, the RequestTracker, the FileLock, the SettingsGeneral screen, or the factory or
     * dependency source read by get().
     */
    public Object store;

    /**
     * General constructor, used by acquireCrossProcessLock as (channel, 6, lock) and by any role
     * whose fields the caller builds, such as the get() roles.
     */
    public MultiTypeHolder(Object state, int kind, Object store) {
        this.kind = kind;
        this.state = state;
        this.store = store;
    }

    /**
     * Kind 5 leaves both fields null, so toString prints null=null. Kind 7 gets the containers for
     * putDecoders. Every other kind gets a lock object and an empty map for the work-entry
     * methods.
     */
    public MultiTypeHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                break;
            case 7:
                this.state = new AtomicReference<>();
                this.store = new CompactMap<>();
                break;
            default:
                this.state = new Object();
                this.store = new LinkedHashMap<>();
                break;
        }
    }

    /**
     * The Rect is overwritten on every onApplyWindowInsets call, so its values only mean something
     * during one pass.
     */
    public MultiTypeHolder(PagerLayout collection) {
        this.kind = 0;
        this.store = collection;
        this.state = new Rect();
    }

    /**
     * Two values placed at positions 0 and 1.
     */
    public MultiTypeHolder(int start, int end) {
        this.kind = 3;
        this.state = new int[]{start, end};
        this.store = new float[]{0.0f, 1.0f};
    }

    /**
     * Three values placed at positions 0, 0.5 and 1.
     */
    public MultiTypeHolder(int start, int midStop, int endStop) {
        this.kind = 3;
        this.state = new int[]{start, midStop, endStop};
        this.store = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * Builds kind 3 from parallel lists. arrayList2 must be at least as long as arrayList, and a
     * null element fails on unboxing. For example, [a, b] with [0.2f, 0.8f] gives state {a, b} and
     * store {0.2, 0.8}.
     */
    public MultiTypeHolder(ArrayList arrayList, ArrayList arrayList2) {
        this.kind = 3;
        int size = arrayList.size();
        this.state = new int[size];
        this.store = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.state)[i] = (Integer) arrayList.get(i);
            ((float[]) this.store)[i] = (Float) arrayList2.get(i);
        }
    }

    /**
     * onComplete later removes exactly this source from the tracker's pendingSources.
     */
    public MultiTypeHolder(RequestTracker tracker, CompletionSource source) {
        this.kind = 4;
        this.store = tracker;
        this.state = source;
    }

    /**
     * Button methods use the strong reference in store, while isNotVerified reads the screen
     * through the WeakReference in state.
     */
    public MultiTypeHolder(SettingsGeneral settingsGeneral) {
        this.kind = 8;
        this.store = settingsGeneral;
        this.state = new WeakReference<SettingsGeneral>(settingsGeneral);
    }

    /**
     * Opens generatefid.lock in the app's files directory and blocks until this process holds an
     * exclusive lock, then returns a kind 6 holder. On failure it logs, undoes what was opened and
     * returns null, so callers must check for null and later call releaseLock.
     */
    public static MultiTypeHolder acquireCrossProcessLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            // lock() waits until other processes release the file. OverlappingFileLockException
            // means this JVM already holds a lock on it.
            lock = channel.lock();
            return new MultiTypeHolder(channel, 6, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            // Cleanup runs in reverse order, lock before channel. Errors while closing are ignored
            // because null is returned in any case.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Enables purchase_viewed and makes layoutLoading INVISIBLE (4), so it keeps its layout space.
     * This needs the kind 8 constructor.
     */
    @Override
    public void showSettingsButtons() {
        BaseActivity activity = (SettingsGeneral) this.store;
        activity.findViewById(R.id.purchase_viewed).setEnabled(true);
        activity.findViewById(R.id.layoutLoading).setVisibility(4);
    }

    /**
     * The pager applies the insets first, then each child gets the same insets. Each side of the
     * result is lowered to the smallest value any child returned. Example: a top inset of 24 with
     * children returning 0 and 24 gives a top of 0.
     */
    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        WindowInsetsWrapper applied = InsetsDispatcher.applyInsets(view, insets);
        // Consumed insets come back unchanged, and the children are not visited.
        if (applied.impl.isConsumed()) {
            return applied;
        }
        // The pager's own values are the starting point, so a pager with no children returns them
        // unchanged.
        int left = applied.getLeft();
        Rect rect = (Rect) this.state;
        rect.left = left;
        rect.top = applied.getTop();
        rect.right = applied.getRight();
        rect.bottom = applied.getBottom();
        PagerLayout pager = (PagerLayout) this.store;
        int childCount = pager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Every child receives the full applied insets, not the minimum built up from earlier
            // children.
            WindowInsetsWrapper childInsets = InsetsDispatcher.dispatchInsets(pager.getChildAt(i), applied);
            rect.left = Math.min(childInsets.getLeft(), rect.left);
            rect.top = Math.min(childInsets.getTop(), rect.top);
            rect.right = Math.min(childInsets.getRight(), rect.right);
            rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
        }
        return applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Any Throwable from the exclusion check is printed and answered with false.
     */
    @Override
    public boolean isNotVerified() {
        try {
            return !Settings.isDeviceExcluded((Context) ((WeakReference) this.state).get());
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Does the same as showSettingsButtons.
     */
    @Override
    public void hideSettingsButtons() {
        BaseActivity activity = (SettingsGeneral) this.store;
        activity.findViewById(R.id.purchase_viewed).setEnabled(true);
        activity.findViewById(R.id.layoutLoading).setVisibility(4);
    }

    /**
     * All work-entry methods lock the Object in state, so map access from different threads does
     * not interleave.
     */
    public boolean hasEntry(WorkId id) {
        boolean containsKey;
        synchronized (this.state) {
            containsKey = ((LinkedHashMap) this.store).containsKey(id);
        }
        return containsKey;
    }

    /**
     * Reads no field, so the result does not depend on kind.
     */
    @Override
    public String getTag() {
        return Clock.currentTag();
    }

    /**
     * Kind 2 builds a TransportRunner from the uploader in state and the dependency source in
     * store. Any other kind builds a BackendRegistry from the Context in the params' payload and a
     * factory taken from store. Each call builds a new object.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 2:
                return new TransportRunner(new Preconditions(7), new Clock(6), (TransportScheduler) SchedulerModule.Holder.INSTANCE.get(), (TransportUploader) ((NotificationParams) this.state).get(), (DependencySource) this.store);
            default:
                return new BackendRegistry((Context) ((NotificationParams) this.state).payload, (BackendFactory) ((BackendFactoryProvider) this.store).get());
        }
    }

    /**
     * Kind 7 stores the list under a key made of the three classes. It locks the map itself, not
     * state as the work-entry methods do.
     */
    public void putDecoders(Class cls, Class cls2, Class cls3, List list) {
        synchronized (((CompactMap) this.store)) {
            ((CompactMap) this.store).put(
                    new ClassKey(cls, cls2, cls3), list);
        }
    }

    /**
     * Release and close share one try. If release throws, close is skipped and the error is only
     * logged.
     */
    public void releaseLock() {
        try {
            ((FileLock) this.store).release();
            ((FileChannel) this.state).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    /**
     * Returns the removed token, or null when id was not present.
     */
    public WorkToken removeEntry(WorkId id) {
        WorkToken token;
        synchronized (this.state) {
            token = (WorkToken) ((LinkedHashMap) this.store).remove(id);
        }
        return token;
    }

    /**
     * Matching entries are copied first and removed in a second pass, because removing while
     * iterating entrySet would throw ConcurrentModificationException. workSpecId is compared with
     * Equality.areEqual, and the copy keeps the map's insertion order.
     */
    public List removeAllByWorkSpecId(String workSpecId) {
        List list;
        synchronized (this.state) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.store;
            Map linkedHashMap2 = new LinkedHashMap();
            for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                if (Equality.areEqual(((WorkId) entry.getKey()).workSpecId, workSpecId)) {
                    linkedHashMap2.put(entry.getKey(), entry.getValue());
                }
            }
            for (WorkId id : (Set<WorkId>) linkedHashMap2.keySet()) {
                ((LinkedHashMap) this.store).remove(id);
            }
            list = ListUtils.toList(linkedHashMap2.values());
        }
        return list;
    }

    /**
     * The lookup and the insert happen under one lock, so two callers asking for the same id get
     * the same token.
     */
    public WorkToken getOrCreateEntry(WorkId id) {
        WorkToken token;
        synchronized (this.state) {
            LinkedHashMap linkedHashMap = (LinkedHashMap) this.store;
            Object obj = linkedHashMap.get(id);
            if (obj == null) {
                obj = new WorkToken(id);
                linkedHashMap.put(id, obj);
            }
            token = (WorkToken) obj;
        }
        return token;
    }

    /**
     * The result is ignored; this source is dropped from the tracker whatever the outcome.
     */
    @Override
    public void onComplete(TaskResult result) {
        ((RequestTracker) this.store).pendingSources.remove((CompletionSource) this.state);
    }

    /**
     * Kind 5 prints as state=store; for example, "k" and 3 give k=3. Other kinds use
     * Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 5:
                return this.state + "=" + this.store;
            default:
                return super.toString();
        }
    }
}
