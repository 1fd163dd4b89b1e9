/*
 * Groups the user's active licenses by product id for the licenses page and reports the groups,
 * sorted by product name, to the page's callback. On error it clears the list and shows the empty
 * view, touching views only while the page's fragment is still active.
 */
package com.renneza.module.myps;

import android.view.View;

import com.renneza.module.myps.activity.MYPSPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

import model.AppInfo;
import callbacks.PurchasesListener;

public final class GroupedLicensesCallback implements PurchasesListener {
    public final MYPSPagerAdapter.Licenses.LicensesCallback owner;
    public final MYPSPagerAdapter.Licenses licenses;

    public GroupedLicensesCallback(MYPSPagerAdapter.Licenses licenses, MYPSPagerAdapter.Licenses.LicensesCallback owner) {
        this.licenses = licenses;
        this.owner = owner;
    }

    @Override
    public final void onError(Throwable throwable) {
        MYPSPagerAdapter.Licenses licenses = this.licenses;

        // The loading flag is cleared before the fragment check, so it is reset whether or not the
        // views are updated.
        licenses.loading = false;
        if (licenses.isFragmentActive()) {
            licenses.recyclerView.setAdapter(null);
            licenses.progressBar.setVisibility(View.GONE);
            licenses.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onPurchases(ArrayList<AppInfo> licenses) {
        MYPSPagerAdapter.Licenses.LicensesCallback $licensesCallback = this.owner;

        HashMap<String, LicenseGroup> map = new HashMap<>();

        for (AppInfo app : licenses) {
            if (!app.isActive()) {
                continue;
            }

            // The first license of a product id creates its group; later ones with the same id are
            // appended in the order the purchases arrive.
            if (map.containsKey(app.getProduct().getId())) {
                ArrayList<AppInfo> group = map.get(app.getProduct().getId());
                Objects.requireNonNull(group).add(app);
            } else {
                String key = app.getProduct().getId();

                LicenseGroup group = new LicenseGroup();
                group.add(app);

                map.put(key, group);
            }
        }

        // If sorting throws, for example from a null product name in LicenseGroupComparator, the
        // callback still gets the groups, unsorted, straight from the map.
        try {
            ArrayList<LicenseGroup> list = new ArrayList<>(map.values());
            Collections.sort(list, new LicenseGroupComparator());
            $licensesCallback.onGroups(list);
        } catch (Exception e) {
            $licensesCallback.onGroups(map.values());
        }
    }
}
