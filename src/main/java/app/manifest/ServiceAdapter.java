/*
 * Plays several unrelated roles selected by kind, with owner and state holding different objects
 * in each role. Kind 0 stores a package's required feature names in state and their space-joined
 * text in owner. The database constructor keeps a WorkDatabase_Impl with an insertion adapter, or
 * an identity set for kind 7. Kind 4 holds billing client info and a transport holder for logging,
 * and kind 5 renders a closing tag. Apart from toString, the methods cast owner and state without
 * checking kind, so calling one on an instance built for another role throws ClassCastException.
 */
package app.manifest;

import support.ServiceConnector;
import support.TaskContinuations;
import support.TaskExecutors;

import workdb.InsertionAdapter;
import workdb.Preference;
import workdb.PreferenceDao;
import workdb.WorkSpec;
import workdb.WorkSpecDao;

import billing.BillingLogSink;
import billing.BillingTransportHolder;

import http.MediaType;
import http.ResponseBody;

import text.Charsets;

import common.Clock;

import tasks.Task;
import tasks.TaskResultInterceptor;

import converter.Converter;

import transport.TransportRuntime;

import policy.TransportPolicies;

import encoding.Encoding;

import json.JsonReader;
import json.JsonToken;

import com.google.android.gms.internal.play_billing.B1_2;
import com.google.android.gms.internal.play_billing.J1_2;
import com.google.android.gms.internal.play_billing.O1_2;
import com.google.android.gms.internal.play_billing.Y_2;
import com.google.android.gms.internal.play_billing.u_2;
import com.google.android.gms.internal.play_billing.y1_2;
import com.google.gson.TypeAdapter;

import room.DatabaseBase;
import room.SqlQuery;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.work.impl.WorkDatabase_Impl;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;

public final class ServiceAdapter implements TaskResultInterceptor, PreferenceDao, WorkSpecDao, BillingLogSink, Converter {
    /**
     * Fixed by the constructor; only toString reads it.
     */
    public final int kind;
    public Object state;
    public Object owner;

    /**
     * Leaves owner and state null, so toString yields "</null>" until they are set.
     */
    public ServiceAdapter() {
        this.kind = 5;
    }

    /**
     * Errors while setting up the transport are caught and recorded as initFailed on the holder,
     * so they do not escape the constructor.
     */
    public ServiceAdapter(Context context, J1_2 clientInfo) {
        this.kind = 4;
        BillingTransportHolder holder = new BillingTransportHolder();
        try {
            TransportRuntime.initialize(context);
            holder.transport = TransportRuntime.getInstance()
                .withPolicy(TransportPolicies.DEFAULT)
                .getTransport("PLAY_BILLING_LIBRARY",
                              new Encoding("proto"),
                              new Clock(11));
        }
        catch (Throwable t) {
            holder.initFailed = true;
        }
        this.state = holder;
        this.owner = clientInfo;
    }

    // constructor for packageinfo
    public ServiceAdapter(PackageInfo packageInfo) {
        // Each feature name is added once, in first-seen order. owner stays null when there are no
        // features, which matchesText and getText treat as no text.
        this.kind = 0;
        this.state = new ArrayList<String>();
        FeatureInfo[] featureInfoArray = packageInfo.reqFeatures;
        if (featureInfoArray != null) {
            for (FeatureInfo featureInfo : featureInfoArray) {
                if (!((ArrayList<String>)this.state).contains(featureInfo.name)) {
                    ((ArrayList<String>)this.state).add(featureInfo.name);
                }
            }
        }
        if (!((ArrayList<String>)this.state).isEmpty()) {
            this.owner = TextUtils.join(" ", (ArrayList<String>)this.state);
        }
    }

    // constructor for Work
    public ServiceAdapter(WorkDatabase_Impl database, int kind) {
        this.kind = kind;
        // Kind 3 builds the InsertionAdapter with argument 1, and every other kind except 7 uses
        // argument 0. Kind 7 keeps a set that compares members by reference rather than by equals.
        switch (kind) {
            case 3: {
                this.owner = database;
                this.state = new InsertionAdapter(database, 1);
                return;
            }
            case 7: {
                this.owner = database;
                this.state = Collections.newSetFromMap(new IdentityHashMap());
                return;
            }
            default: {
                this.owner = database;
                this.state = new InsertionAdapter(database, 0);
            }
        }
    }

    public ServiceAdapter(Object owner, int kind, Object state) {
        this.kind = kind;
        this.owner = owner;
        this.state = state;
    }

    @Override
    public Object interceptResult(Task src) {
        // Only a successful task whose Bundle result contains the checked key is replaced, by the
        // task from connecting with the stored Bundle, continued on the immediate executor. Failed
        // tasks and other results return the original task.
        final ServiceConnector connector = (ServiceConnector)this.owner;
        if (src.isSuccessful()) {
            final Bundle bundle = (Bundle)src.getResult();
            if (bundle != null && bundle.containsKey("google.messenger")) return
            connector.connect((Bundle)this.state)
                .continueWith(TaskExecutors.IMMEDIATE, TaskContinuations.DEFAULT);
        }
        return src;
    }

    @Override
    public Long getLongPreference(String key) {
        // Acquires a pooled statement, binds it and queries. Closing the cursor and releasing the
        // statement in finally returns both even if reading throws.
        SqlQuery st = SqlQuery.acquire(1, "SELECT long_value FROM Preference where `key`=?");
        st.bindString(1, key);

        final DatabaseBase db = (WorkDatabase_Impl)this.owner;
        db.assertNotSuspendingTransaction();

        Long value = null;

        Cursor cursor = Clock.query(db, st, false);
        try {
            // Returns null when no row matches or when long_value is SQL NULL.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                value = cursor.getLong(0);
            }
            return value;
        }
        finally {
            cursor.close();
            st.release();
        }
    }

    @Override
    public void insertPreference(Preference entity) {
        final DatabaseBase db = (WorkDatabase_Impl)this.owner;
        // Insertion runs inside a transaction. endTransaction without setTransactionSuccessful
        // rolls back, so a failed insert leaves nothing written.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((InsertionAdapter)this.state).insert(entity);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    @Override
    public ArrayList getWorkNames(String id) {
        SqlQuery st = SqlQuery.acquire(1, "SELECT name FROM workname WHERE work_spec_id=?");
        // A null id binds SQL NULL. Because work_spec_id=NULL never matches, the list comes back
        // empty.
        if (id == null) {
            st.bindNull(1);
        }
        else {
            st.bindString(1, id);
        }
        final DatabaseBase db = (WorkDatabase_Impl)this.owner;
        db.assertNotSuspendingTransaction();

        Cursor cursor = Clock.query(db, st, false);
        try {
            // The list is presized to the row count, and NULL names are kept as null entries.
            ArrayList list = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            return list;
        }
        finally {
            cursor.close();
            st.release();
        }
    }

    @Override
    public void insertWorkSpec(WorkSpec entity) {
        final DatabaseBase db = (WorkDatabase_Impl)this.owner;
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            ((InsertionAdapter)this.state).insert(entity);
            db.setTransactionSuccessful();
        }
        finally {
            db.endTransaction();
        }
    }

    /**
     * Meaningful only for kind 0 instances, where state is the feature name list.
     */
    public boolean containsFeature(String name) {
        return ((ArrayList)this.state).contains(name);
    }

    public boolean matchesText(String text, boolean ignoreCase) {
        String joined = (String)this.owner;
        if (joined == null) {
            return false;
        }
        if (ignoreCase) {
            return joined.toLowerCase().contains(text.toLowerCase());
        }
        return joined.contains(text);
    }

    public String getText() {
        String joined = (String)this.owner;
        return joined == null ? "" : joined;
    }

    public void logBillingEvent(y1_2 event) {
        // Null events are ignored. The message combines the stored client info with the event, and
        // any Throwable while building or sending it is logged under "BillingLogger" instead of
        // propagating.
        if (event == null) {
            return;
        }
        try {
            Y_2 logger = O1_2.u();
            J1_2 clientInfo = (J1_2)this.owner;
            logger.l();
            O1_2.r((O1_2)logger.j, clientInfo);
            logger.l();
            O1_2.s((O1_2)logger.j, event);
            ((BillingTransportHolder)this.state).send((O1_2)logger.i());
        }
        catch (Throwable t) {
            u_2.f("BillingLogger", "Unable to log.", t);
        }
    }

    public void logBillingFlow(B1_2 flow) {
        // Works like logBillingEvent but attaches the flow instead of an event.
        if (flow == null) {
            return;
        }
        try {
            Y_2 logger = O1_2.u();
            J1_2 clientInfo = (J1_2)this.owner;
            logger.l();
            O1_2.r((O1_2)logger.j, clientInfo);
            logger.l();
            O1_2.t((O1_2)logger.j, flow);
            ((BillingTransportHolder)this.state).send((O1_2)logger.i());
        }
        catch (Throwable t) {
            u_2.f("BillingLogger", "Unable to log.", t);
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            // Owner "app" and state "item" give "</app:item>"; a null owner drops the prefix and
            // gives "</item>".
            case 5: {
                StringBuilder sb = new StringBuilder("</");
                String prefix = (String)this.owner;
                if (prefix != null) {
                    sb.append(prefix);
                    sb.append(":");
                }
                sb.append((String)this.state);
                sb.append('>');
                return sb.toString();
            }
            default: return super.toString();
        }
    }

    @Override
    public Object convertJson(Object src) {
        ResponseBody requestBody = (ResponseBody)src;
        // Reuses the body's cached reader, or creates one and stores it back on the body. The new
        // reader uses the charset from the content type, falling back to UTF-8 when there is no
        // content type or no charset.
        ResponseBody.BodyReader rd = requestBody.reader;
        if (rd == null) {
            MediaType mt;
            Charset ch;
            rd = new ResponseBody.BodyReader(requestBody.charStream(),
                (ch = (mt = requestBody.contentType()) == null ? null : mt.charset(Charsets.UTF_8)) == null ? Charsets.UTF_8 : ch);
            requestBody.reader = rd;
        }
        JsonReader jr = new JsonReader(rd);
        // Parsing is strict. The TypeAdapter in state reads one value, and any token left after it
        // raises the not-fully-consumed exception.
        jr.lenient = false;
        try {
            Object obj = ((TypeAdapter)this.state).read(jr);
            if (jr.peek() != JsonToken.END_DOCUMENT) {
                throw new com.google.gson.h("JSON document was not fully consumed.");
            }
            return obj;
        }
        finally {
            // The body is closed whether reading succeeds or throws.
            requestBody.close();
        }
    }
}
