package app.worker;

import android.content.Intent;
import android.view.View;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.security.permission.PermissionByRisk;
import com.renneza.quatavo.activity.security.permission.PermissionCategoryDetail;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.module.myps.activity.MYPSActivate;

import permission.apps.PermissionAppAdapter;
import ui.common.UiUtils;

import java.lang.ref.Reference;

/**
 * Dispatches on taskId (2, 5, 13, 14, 15, else SettingsInApp), and target must have the type that
 * case casts to.
 */
public final class DelayedTask implements Runnable {
    public final int taskId;
    public final Object target;

    public DelayedTask(int taskId, Object target) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 2:
                ScanService scanService = (ScanService) this.target;
                // When cancelled is set, progress is refreshed and startScanUi is called.
                // Otherwise only progress and the menu icons are updated.
                if (scanService.cancelled.get()) {
                    try {
                        Reference reference = scanService.homeRef;
                        // The referent may already be cleared even though the Reference is not
                        // null.
                        if (reference != null && reference.get() != null) {
                            if (scanService.progress != null) {
                                Home home = scanService.homeRef.get();
                                String label = (String) scanService.progress.label;
                                String percent = String.valueOf(scanService.lastPercent.get());
                                scanService.threats.get();
                                scanService.issues.get();
                                home.updateProgress(scanService.startElapsedTime, label, percent);
                            }
                            scanService.homeRef.get().startScanUi(scanService.startElapsedTime);
                        }
                    } catch (Exception ignored) {
                        // the screen may already be gone; the update is skipped
                    }
                } else {
                    try {
                        if (scanService.progress != null) {
                            Home home = scanService.homeRef.get();
                            String label = (String) scanService.progress.label;
                            String percent = String.valueOf(scanService.lastPercent.get());
                            scanService.threats.get();
                            scanService.issues.get();
                            home.updateProgress(scanService.startElapsedTime, label, percent);
                            scanService.homeRef.get().updateMenuIcons(false);
                        }
                    } catch (Throwable ignored) {
                        // the screen may already be gone; the update is skipped
                    }
                }
                return;
            case 5:
                int requestMode = MYPSActivate.REQUEST_MODE;
                MYPSActivate activate = (MYPSActivate) this.target;
                activate.getClass();
                UiUtils.hideKeyboard(activate);
                return;
            case 13:
                int homeCode = Home.REQUEST_CODE;
                Home home = (Home) this.target;
                if (home.isPanelExpanded()) {
                    home.refreshAdapters();
                    home.refreshPanel();
                    return;
                } else {
                    home.updateMenuIcons(false);
                    return;
                }
            case 14:
                PermissionByRisk permissionByRisk = (PermissionByRisk) this.target;
                permissionByRisk.viewPager.setVisibility(0);
                permissionByRisk.tabLayout.setVisibility(0);
                View viewFindViewById = permissionByRisk.findViewById(R.id.loading);
                // INVISIBLE (4) hides the loading view but keeps its space in the layout.
                viewFindViewById.setVisibility(4);
                return;
            case 15:
                PermissionCategoryDetail permissionCategoryDetail = (PermissionCategoryDetail) this.target;
                permissionCategoryDetail.findViewById(R.id.loading).setVisibility(4);
                PermissionAppAdapter[] adapters = {permissionCategoryDetail.grantedAdapter, permissionCategoryDetail.unknownAdapter, permissionCategoryDetail.deniedAdapter};
                int totalCount = 0;
                // each adapter's header is shown only when it has items
                for (int adapterIndex = 0; adapterIndex < 3; adapterIndex++) {
                    PermissionAppAdapter permissionAppAdapter = adapters[adapterIndex];
                    // A null adapter leaves its header unchanged and adds nothing to the total.
                    if (permissionAppAdapter != null) {
                        int size = permissionAppAdapter.visibleItems.size();
                        totalCount += size;
                        if (adapterIndex == 0) {
                            permissionCategoryDetail.findViewById(R.id.granted_title_bar).setVisibility(size != 0 ? 0 : 8);
                        } else if (adapterIndex == 1) {
                            permissionCategoryDetail.findViewById(R.id.unknown_title_bar).setVisibility(size != 0 ? 0 : 8);
                        } else if (adapterIndex == 2) {
                            permissionCategoryDetail.findViewById(R.id.denied_title_bar).setVisibility(size != 0 ? 0 : 8);
                        }
                    }
                }
                // The empty view is shown only when all three adapters together have no items,
                // including when all of them are null.
                if (totalCount == 0) {
                    View viewFindViewById2 = permissionCategoryDetail.findViewById(R.id.no_results);
                    viewFindViewById2.setVisibility(0);
                    return;
                } else {
                    View viewFindViewById3 = permissionCategoryDetail.findViewById(R.id.no_results);
                    viewFindViewById3.setVisibility(8);
                    return;
                }
            default:
                int settingsCode = SettingsInApp.defaultCode;
                SettingsInApp settingsInApp = (SettingsInApp) this.target;
                // finishAffinity closes this activity and those below it in the task before Home
                // starts, so Back does not return to settings.
                settingsInApp.finishAffinity();
                settingsInApp.startActivity(new Intent(settingsInApp, Home.class));
                settingsInApp.overridePendingTransition(R.anim.side_in_right, R.anim.side_out_left);
                return;
        }
    }
}
