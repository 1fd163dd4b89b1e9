/*
 * Packs several unrelated roles into one object with two untyped slots, holder and target, whose
 * meaning changes with the role. The roles are a deduplicated shared-library list with its joined
 * text, a dependency DAO over a work database, a dialog pair, a string-resource lookup bound to a
 * package, a lazily built cache directory, an emoji wrapper for an EditText, a key=value pair, a
 * bitmap encoder and a synchronized linked queue. Most methods cast the slots to the types their
 * role needs. Calling a method on a holder built for another role therefore fails instead of
 * returning a value.
 */
package app.manifest;

import app.work.internal.Preconditions;

import dialog.BuilderHolder;

import checks.ArgumentChecks;

import work.WorkerRegistry;

import resource.ValueHolder;

import dependency.DependencyDao;
import dependency.DependencyEntity;
import dependency.DependencyInserter;

import database.Clock;

import sql.SqlQuery;
import sql.DatabaseBase;

import pool.BitmapPool;

import bitmap.BitmapResource;
import bitmap.BitmapEncoder;

import work.WorkState;
import work.WorkSpec;

import queue.QueueNode;

import styles.AttrStyleables;

import emoji.EmojiEditTextHelper;
import emoji.EmojiInputConnection;
import emoji.EmojiKeyListener;
import emoji.EmojiConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.work.impl.WorkDatabase_Impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class ResourceHolder implements DependencyDao, WorkerRegistry {
    // What holder and target contain depends on kind.
    public final int kind;
    public Object holder;
    public Object target;

    /**
     * Leaves both slots null, which is the empty state the queue methods expect; the first enqueue
     * fills both.
     */
    public ResourceHolder(int kind) {
        this.kind = kind;
    }

    public ResourceHolder(BuilderHolder builder, AlertDialog dialog) {
        this.kind = 2;
        this.holder = builder;
        this.target = dialog;
    }

    /**
     * Kind 5 keeps the Context for getVolleyCacheDir, with target left null until that method
     * first runs. Any other kind stores the Resources and the package name of a fixed resource id,
     * which getStringResource uses to resolve names.
     */
    public ResourceHolder(Context context, int kind) {
        this.kind = kind;
        switch (kind) {
            case 5:
                this.holder = context;
                this.target = null;
                break;
            default:
                ArgumentChecks.checkNotNull(context);
                Resources resources = context.getResources();
                this.holder = resources;
                this.target = resources.getResourcePackageName(2131886225);
        }
    }

    /**
     * Library paths are deduplicated through a HashSet, so they are kept in hash order. target
     * stays null when there are none, which getTextOrEmpty and containsText treat as empty and as
     * no match.
     */
    public ResourceHolder(ApplicationInfo info) {
        this.kind = 0;
        this.holder = new ArrayList();
        if (info.sharedLibraryFiles != null) {
            ((List) this.holder).addAll(new HashSet<>(Arrays.asList(info.sharedLibraryFiles)));
        }

        if (!((List) this.holder).isEmpty()) {
            this.target = TextUtils.join(" ", (List) this.holder);
        }

    }

    public ResourceHolder(EditText editText) {
        this.kind = 8;
        this.target = editText;
        this.holder = new EmojiEditTextHelper(editText);
    }

    /**
     * holder wraps the same database for inserts, while the queries and the transaction use target
     * directly.
     */
    public ResourceHolder(WorkDatabase_Impl database) {
        this.kind = 1;
        this.target = database;
        this.holder = new DependencyInserter(database);
    }

    public ResourceHolder(Object target, int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
        this.target = target;
    }

    /**
     * Meaningful only when target holds a String, as the ApplicationInfo constructor sets it; any
     * other non-null type fails the cast.
     */
    public String getTextOrEmpty() {
        return this.target == null ? "" : (String) this.target;
    }

    public boolean containsText(String text, boolean ignoreCase) {
        boolean result;
        if (this.target == null) {
            result = false;
        } else if (ignoreCase) {
            result = ((String) this.target).toLowerCase().contains(text.toLowerCase());
        } else {
            result = ((String) this.target).contains(text);
        }

        return result;
    }

    // holder is the tail of the queue, target its head.
    public void enqueue(QueueNode node) {
        // Appending links the old tail to the node and moves the tail there. An empty queue must
        // have both ends null, so a head without a tail is rejected.
        synchronized (this) {
            if (this.holder != null) {
                ((QueueNode) this.holder).next = node;
                this.holder = node;
            } else {
                if (this.target != null) {
                    throw new IllegalStateException("Head present, but no tail");
                }

                this.holder = node;
                this.target = node;
            }

            // Wakes threads waiting in take so they can poll the new node.
            this.notifyAll();
        }
    }

    /**
     * Creates the File on the first call and caches it in target, so holder must be a Context as
     * kind 5 sets up. Only the path is built; nothing is created on disk here.
     */
    public File getVolleyCacheDir() {
        if (this.target == null) {
            this.target = new File(((Context) this.holder).getCacheDir(), "volley");
        }

        return (File) this.target;
    }

    /**
     * Number key listeners and listeners already wrapped pass through unchanged, and null stays
     * null. Any other listener gets an EmojiKeyListener wrapper, so repeated calls never wrap
     * twice.
     */
    public KeyListener wrapKeyListener(KeyListener listener) {
        if (!(listener instanceof NumberKeyListener)) {
            if (!(listener instanceof EmojiKeyListener)) {
                if (listener == null) {
                    listener = null;
                } else if (!(listener instanceof NumberKeyListener)) {
                    listener = new EmojiKeyListener(listener);
                }
            }
        }

        return listener;
    }

    @Override
    public boolean encodeBitmap(Object data, File file, WorkSpec spec) {
        // data must hold a BitmapDrawable. Its bitmap is wrapped with the pool in target before
        // the encoder in holder writes it to the file.
        ValueHolder valueHolder = (ValueHolder) data;
        Bitmap bitmap = ((BitmapDrawable) valueHolder.get()).getBitmap();
        BitmapResource bitmapResource = new BitmapResource((BitmapPool) this.target, bitmap);
        return ((BitmapEncoder) this.holder).encodeBitmap(bitmapResource, file, spec);
    }

    @Override
    public WorkState resultState(WorkSpec spec) {
        // Reports TRANSFORMED for every spec, whatever it holds.
        return WorkState.TRANSFORMED;
    }

    @Override
    public ArrayList getDependentWorkIds(String id) {
        // The query is acquired with one bind slot and is released in the finally block, after the
        // cursor is closed.
        SqlQuery query = SqlQuery.acquire(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        // A null id binds SQL NULL, and prerequisite_id=NULL is never true in SQL, so the result
        // is then empty.
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        DatabaseBase database = (WorkDatabase_Impl) this.target;
        database.assertNotMainThread();
        Cursor cursor = Clock.query(database, query, false);

        ArrayList ids;
        try {
            // The cursor count only sizes the list up front. Rows are then read one at a time, and
            // a NULL column becomes a null entry; the id parameter is reused as the loop variable.
            ids = new ArrayList(cursor.getCount());

            while (true) {
                if (!cursor.moveToNext()) {
                    break;
                }

                if (cursor.isNull(0)) {
                    id = null;
                } else {
                    id = cursor.getString(0);
                }

                ids.add(id);
            }
        } finally {
            cursor.close();
            query.release();
        }

        return ids;
    }

    @Override
    public void insertDependencies(DependencyEntity dependency) {
        DatabaseBase database = (WorkDatabase_Impl) this.target;
        database.assertNotMainThread();
        // setTransactionSuccessful is reached only when the insert does not throw, and
        // endTransaction runs either way.
        database.beginTransaction();

        try {
            ((DependencyInserter) this.holder).insert(dependency);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public boolean hasDependents(String id) {
        // The SQL itself yields 1 or 0. For example, two dependents give COUNT(*)=2, so 2>0 is 1
        // and the method returns true; an empty cursor also yields false.
        SqlQuery query = SqlQuery.acquire(1, "SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?");
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        DatabaseBase database = (WorkDatabase_Impl) this.target;
        database.assertNotMainThread();
        Cursor cursor = Clock.query(database, query, false);

        boolean result;
        found:
        {
            try {
                if (cursor.moveToFirst()) {
                    short flag;
                    if (cursor.getInt(0) != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    if (flag != 0) {
                        result = true;
                        break found;
                    }
                }

                result = false;
            } finally {
                cursor.close();
                query.release();
            }

            return result;
        }

        return result;
    }

    @Override
    public boolean hasNoUnfinishedPrerequisites(String id) {
        // True when no prerequisite of this work has a workspec row whose state is not 2. For
        // example, prerequisites in states 2 and 2 give true, while one in state 1 gives false.
        // Work with no dependency rows, or a null id, gives COUNT(*)=0 and so true.
        SqlQuery query = SqlQuery.acquire(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, id);
        }

        DatabaseBase database = (WorkDatabase_Impl) this.target;
        database.assertNotMainThread();
        Cursor cursor = Clock.query(database, query, false);

        boolean result;
        found:
        {
            try {
                if (cursor.moveToFirst()) {
                    short flag;
                    if (cursor.getInt(0) != 0) {
                        flag = 1;
                    } else {
                        flag = 0;
                    }

                    if (flag != 0) {
                        result = true;
                        break found;
                    }
                }

                result = false;
            } finally {
                cursor.close();
                query.release();
            }

            return result;
        }

        return result;
    }

    /**
     * Looks up a string by name in the package stored in target. getIdentifier returns 0 when no
     * such resource exists, and that maps to null rather than a call to getString.
     */
    public String getStringResource(String name) {
        String packageName = (String) this.target;
        Resources resources = (Resources) this.holder;
        int identifier = resources.getIdentifier(name, "string", packageName);
        return identifier == 0 ? null : resources.getString(identifier);
    }

    public void readEmojiAttributes(AttributeSet attributes, int defStyleAttr) {
        // Reads the attribute at index 14 of the text-view styleable and defaults to enabled when
        // it is absent. The TypedArray is recycled before the setting is applied.
        TypedArray array = ((EditText) this.target).getContext().obtainStyledAttributes(attributes, AttrStyleables.textView, defStyleAttr, 0);

        boolean enabled;
        try {
            enabled = array.hasValue(14) ? array.getBoolean(14, true) : true;
        } finally {
            array.recycle();
        }

        this.setEmojiEnabled(enabled);
    }

    /**
     * A null connection passes through, and one that is already an EmojiInputConnection is
     * returned as is. Any other connection is wrapped around the helper's EditText; these cases
     * are what make the final cast hold.
     */
    public EmojiInputConnection wrapInputConnection(InputConnection connection, EditorInfo info) {
        EmojiEditTextHelper helper = (EmojiEditTextHelper) this.holder;
        if (connection == null) {
            connection = null;
        } else {
            EmojiEditTextHelper.EmojiState state = helper.state;
            if (!(connection instanceof EmojiInputConnection)) {
                connection = new EmojiInputConnection(state.editText, connection, info);
            }
        }

        return (EmojiInputConnection) connection;
    }

    /**
     * Valid only for kind 0, where holder is the deduplicated shared-library list.
     */
    public boolean listContains(String name) {
        return ((ArrayList) this.holder).contains(name);
    }

    /**
     * Removes the head. When it was the last node the tail is cleared too, which restores the
     * both-null empty state that enqueue checks. On an empty queue it returns null at once,
     * without waiting.
     */
    public QueueNode poll() {
        synchronized (this) {
            QueueNode head = (QueueNode) this.target;
            if (head != null) {
                this.target = head.next;
                if (head.next == null) {
                    byte marker = 0;
                    this.holder = null;
                }
            }

            return head;
        }
    }

    /**
     * Does nothing when the flag is unchanged. Otherwise any pending init listener is removed from
     * EmojiCompat's init callbacks while holding the write lock of its init lock. Turning emoji on
     * then reprocesses the text with the current load state right away.
     */
    public void setEmojiEnabled(boolean enabled) {
        EmojiConfig config = ((EmojiEditTextHelper) this.holder).state.config;
        if (config.enabled != enabled) {
            if (config.initListener != null) {
                EmojiCompat emojiCompat = EmojiCompat.get();
                EmojiConfig.InitListener listener = config.initListener;
                Preconditions.checkNotNull(listener, "initCallback cannot be null");
                ReentrantReadWriteLock initLock = emojiCompat.mInitLock;
                initLock.writeLock().lock();
                try {
                    emojiCompat.mInitCallbacks.remove(listener);
                } finally {
                    initLock.writeLock().unlock();
                }
            }

            config.enabled = enabled;
            if (enabled) {
                int loadState = EmojiCompat.get().getLoadState();
                EmojiConfig.processLoadState(config.editText, loadState);
            }
        }

    }

    // Waits at most one second for a node before polling.
    public QueueNode take() throws InterruptedException {
        // The wait happens once, not in a loop. After a timeout, a spurious wakeup or a node taken
        // by another thread, poll may still return null, so callers must handle null.
        synchronized (this) {
            if (this.target == null) {
                this.wait(1000L);
            }

            return this.poll();
        }
    }

    @Override
    public String toString() {
        String text;
        // Kind 0 prints the library list and kind 6 a target=holder pair of strings; other kinds
        // fall back to Object's identity form.
        switch (this.kind) {
            case 0:
                text = Arrays.toString(((List) this.holder).toArray());
                break;
            case 6:
                text = (String) this.target + "=" + (String) this.holder;
                break;
            default:
                text = super.toString();
        }

        return text;
    }
}
