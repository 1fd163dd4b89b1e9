/*
 * Groups active licenses by product id into LicenseGroup objects and hands them to a
 * LicensesCallback listener. The first license of a product creates its group, and later licenses
 * for that product are added to it. The groups are sorted with LicenseGroupComparator and passed
 * to onLoaded. On failure, the listener's enclosing Licenses page has its loading flag cleared
 * and, when b0() returns true, its content is swapped for the error view.
 */
package com.renneza.module.myps;

import android.view.View;

import callbacks.LicenseGroupsCallback;
import callbacks.LoadCallback;

import com.renneza.module.myps.activity.LicensesCallback;
import com.renneza.module.myps.activity.MYPSPagerAdapter;

import app.licensing.License;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class LicenseListCallback implements LoadCallback {

    /**
     * The field is stored as a LicenseGroupsCallback but is always a LicensesCallback, because the
     * constructor accepts only that type and both methods cast back to it.
     */
    public final LicenseGroupsCallback listener;

    public LicenseListCallback(LicensesCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ArrayList<License> items) {
        LicenseGroupsCallback listener = this.listener;
        if (listener != null) {
            Map<String, LicenseGroup> groupedMap = new HashMap<>();

            for (License item : items) {
                if (item.isActive()) {
                    // Inactive licenses never start or join a group. Keying by product id puts two
                    // licenses for the same product into one group.
                    if (groupedMap.containsKey(item.getProduct().getId())) {
                        LicenseGroup group = groupedMap.get(item.getProduct().getId());
                        Objects.requireNonNull(group);
                        group.add(item);
                    } else {
                        groupedMap.put(item.getProduct().getId(), new LicenseGroup(item));
                    }
                }
            }

            // If sorting throws, the catch still calls onLoaded with the unsorted map values, so
            // the listener receives the groups either way.
            try {
                ArrayList<LicenseGroup> groups = new ArrayList<>(groupedMap.values());
                Collections.sort(groups, new LicenseGroupComparator());
                ((LicensesCallback) listener).onLoaded(groups);
            } catch (Exception ignored) {
                ((LicensesCallback) listener).onLoaded(groupedMap.values());
            }
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        LicenseGroupsCallback listener = this.listener;
        if (listener != null) {
            MYPSPagerAdapter.Licenses licenses = ((LicensesCallback) listener).this$0;
            // The loading flag is cleared whatever b0() returns. Only the view swap depends on it,
            // and dropping the adapter empties the list.
            licenses.loading = false;
            if (licenses.b0()) {
                licenses.recyclerView.setAdapter(null);
                licenses.contentView.setVisibility(View.GONE);
                licenses.errorView.setVisibility(View.VISIBLE);
            }
        }
    }
}
