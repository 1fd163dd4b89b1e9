/*
 * Buckets licenses by group key, keeping the input order within each bucket, and passes the
 * collection of buckets to a wrapped callback. Errors pass through unchanged.
 */
package com.renneza.module.myps;

import callback.GroupsCallback;
import callback.LicensesCallback;
import model.License;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class GroupLicensesCallback implements LicensesCallback {

    public final GroupsCallback callback;

    public GroupLicensesCallback(LicenseManager request, GroupsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(ArrayList<License> licenses) {
        HashMap<String, ArrayList<License>> licenseGroups = new HashMap<>();
        for (License license : licenses) {
            // Equal group keys share one list; a null key is allowed and forms its own bucket.
            if (licenseGroups.containsKey(license.getGroupKey())) {
                ArrayList<License> group = licenseGroups.get(license.getGroupKey());
                Objects.requireNonNull(group);
                group.add(license);
            } else {
                // A new bucket is created already holding the license that opened it.
                licenseGroups.put(license.getGroupKey(), new ArrayList<License>() {{
                    add(license);
                }});
            }
        }

        if (callback != null) {
            // values() is a view of the map, and the order of the groups follows HashMap
            // iteration, which is unspecified.
            callback.onSuccess(licenseGroups.values());
        }
    }

    @Override
    public void onError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }
}
