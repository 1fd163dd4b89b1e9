/*
 * Runs once the category screen's permission lists are loaded, hiding the loading indicator and
 * setting the header of each of the granted, unknown and denied sections and the shared no-results
 * view from how many items each adapter shows. It reads the screen's adapter fields directly, so a
 * null adapter counts as zero and leaves its header as it was.
 */
package app.worker;

import android.view.View;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;

import permission.apps.PermissionAppAdapter;

/**
 * Shows the loaded permission lists of PermissionCategoryDetail: each tier's header when it has apps, else the empty view.
 */
public final class PermissionCategoryTask implements Runnable {
    public final PermissionCategoryDetail permissionCategoryDetail;

    public PermissionCategoryTask(PermissionCategoryDetail permissionCategoryDetail) {
        this.permissionCategoryDetail = permissionCategoryDetail;
    }

    @Override
    public void run() {
        // INVISIBLE keeps the loading view's space in the layout, where GONE would free it.
        permissionCategoryDetail.findViewById(R.id.loading).setVisibility(View.INVISIBLE);
        // The order here fixes which header each index sets below: 0 granted, 1 unknown, 2 denied.
        PermissionAppAdapter[] adapters = {permissionCategoryDetail.grantedAdapter, permissionCategoryDetail.unknownAdapter, permissionCategoryDetail.deniedAdapter};
        int totalCount = 0;
        // each adapter's header is shown only when it has items
        for (int adapterIndex = 0; adapterIndex < 3; adapterIndex++) {
            PermissionAppAdapter permissionAppAdapter = adapters[adapterIndex];
            if (permissionAppAdapter != null) {
                int size = permissionAppAdapter.visibleItems.size();
                // For example, counts of 0, 2 and 0 give 2, so the no-results view is hidden.
                totalCount += size;
                if (adapterIndex == 0) {
                    permissionCategoryDetail.findViewById(R.id.granted_title_bar).setVisibility(size != 0 ? View.VISIBLE : View.GONE);
                } else if (adapterIndex == 1) {
                    permissionCategoryDetail.findViewById(R.id.unknown_title_bar).setVisibility(size != 0 ? View.VISIBLE : View.GONE);
                } else if (adapterIndex == 2) {
                    permissionCategoryDetail.findViewById(R.id.denied_title_bar).setVisibility(size != 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (totalCount == 0) {
            permissionCategoryDetail.findViewById(R.id.no_results).setVisibility(View.VISIBLE);
            return;
        } else {
            permissionCategoryDetail.findViewById(R.id.no_results).setVisibility(View.GONE);
            return;
        }
    }
}
