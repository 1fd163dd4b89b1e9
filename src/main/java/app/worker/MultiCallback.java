/*
 * Bundles several unrelated callbacks into one class whose two Object fields are cast differently
 * by each interface method. Which method is called decides what first and second must hold:
 * billing results use a product-keyed map and an activity host, execute() uses a purchase store
 * and a name-to-count map, and the rest pair a status with a match, a screen with its refresh
 * layout, or a trace name with a component.
 */
package app.worker;

import android.content.Context;
import android.os.Trace;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;

import app.cloud.CloudReporter;
import app.scan2.Match;
import app.util.ResultCallback;
import app.util.resolve.Resolver;
import billing.BillingActivity;
import component.Component;
import component.ComponentRuntime;
import component.ResultListener;
import metrics.DroppedEvent.PayloadError;
import params.StringPool;
import persistence.ErrorListener;
import protector.ProtectorAdapter;
import model.PurchaseRecord;
import store.ActivityHost;
import store.LifecycleCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultiCallback implements Resolver.Supplier, ResultCallback, ResultListener, LifecycleCallback, SwipeRefreshLayout.OnRefreshListener {
    public final Object second;
    public final Object first;

    /**
     * Keeps only the map and host. The map gets one record per purchased product in
     * onPurchasesUpdated.
     */
    public MultiCallback(Context context, HashMap hashMap, ActivityHost activityHost) {
        this.second = hashMap;
        this.first = activityHost;
    }

    public MultiCallback(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        // Records are added only when the result field equals 0, and only for purchases whose b()
        // returns 1.
        ErrorListener listener = BillingActivity.CONSTANTS;
        if (billingResult.a == 0) {
            for (Purchase purchase : (List<Purchase>) list) {
                if (purchase.b() == 1) {
                    for (String product : (ArrayList<String>) purchase.a()) {
                        // Every product of a purchase gets a record with the same token. A product
                        // seen again overwrites its earlier entry.
                        String token = purchase.c();
                        PurchaseRecord record = new PurchaseRecord();
                        record.purchaseToken = token;
                        record.productId = product;
                        ((HashMap) this.second).put(product, record);
                    }
                    // purchases that are not yet acknowledged get acknowledged here
                    if (!purchase.c.optBoolean("acknowledged", true)) {
                        String strC = purchase.c();
                        if (strC == null) {
                            // A null token throws before any acknowledge request is built, which
                            // ends the loop for the remaining purchases.
                            throw new IllegalArgumentException("Purchase token must be set");
                        }
                        StringPool params = new StringPool(3, false);
                        params.value = strC;
                        ErrorListener listener2 = BillingActivity.CONSTANTS;
                        ((ActivityHost) this.first).acknowledgePurchase(params, listener2);
                    }
                }
            }
        }
    }

    @Override
    public Object execute() {
        final PurchaseStore purchaseStore = (PurchaseStore) this.first;
        purchaseStore.getClass();
        final HashMap map = (HashMap) this.second;
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            // Each map entry is read as a String key with an Integer count, widened to long and
            // logged as dropped with INVALID_PAYLOD. An empty map logs nothing.
            purchaseStore.dropLog.recordDropped((long) ((Integer) entry.getValue()).intValue(), PayloadError.INVALID_PAYLOD, (String) entry.getKey());
        }
        return null;
    }

    @Override
    public void onResult(boolean success) {
        // A failed result reports nothing.
        if (success) {
            CloudReporter.logMalware((DeviceStatus) this.first, (Match) this.second, false);
        }
    }

    @Override
    public void onRefresh() {
        ActivityScreenProtector.Companion companion = ActivityScreenProtector.Companion;
        ActivityScreenProtector activityScreenProtector = (ActivityScreenProtector) this.first;
        activityScreenProtector.getClass();
        ((SwipeRefreshLayout) this.second).setRefreshing(false);
        ProtectorAdapter adapter = activityScreenProtector.adapter;
        if (adapter != null) {
            // Re-applies the adapter's current items rather than loading new ones. Before an
            // adapter exists, the refresh only clears the spinner.
            adapter.update(adapter.items, false);
        }
    }

    @Override
    public Object runTraced(ComponentRuntime runtime) {
        String str = (String) this.first;
        Component component = (Component) this.second;
        try {
            Trace.beginSection(str);
            return component.factory.runTraced(runtime);
        } finally {
            // endSection runs in finally, so the trace section is closed even when the factory
            // throws.
            Trace.endSection();
        }
    }
}
