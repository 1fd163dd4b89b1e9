/*
 * Handles the home screen's scan-related taps by a type fixed at construction. Type 0 forwards to
 * the scan button and type 1 collapses the bottom panel. Type 2 starts a smart scan, and type 3
 * starts a complete scan after the same storage-access check used by the panel picker. Any other
 * type opens the developer's page in an app store. Each scan start is followed by collapsing the
 * panel, so the chooser closes once the service has been asked to run.
 */
package listeners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import app.dialog.CustomDialogBuilder;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import scan.FileUtils;

public final class HomeScanClickListener implements View.OnClickListener {
    public final int type;
    public final Home home;

    public HomeScanClickListener(Home home, int type) {
        this.type = type;
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        Home home = this.home;
        switch (type) {
            case 1: {
                home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            case 2: {
                // The null second argument is passed on as is to startScanService.
                home.startScanService(ScanService.ScanType.smart, null);
                home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            case 3: {
                // A missing permission shows the grant dialog and returns, so no scan starts and
                // the panel stays open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!FileUtils.hasAllFilesAccess()) {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                        dialog.showTitleText(home.getString(R.string.permission_required));
                        dialog.showMessageText(home.getString(R.string.permission_all_files_text));
                        dialog.addNegativeButtonText(home.getString(R.string.permission_grant), new HomeDialogClickListener(home, 1));
                        dialog.addDismissButton(android.R.string.cancel);
                        dialog.showDialog();
                        return;
                    }
                } else {
                    if (!FileUtils.hasStoragePermission(home)) {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                        dialog.showTitleText(home.getString(R.string.permission_required));
                        dialog.showMessageText(home.getString(R.string.permission_storage_text));
                        dialog.addNegativeButtonText(home.getString(R.string.permission_grant), new HomeDialogClickListener(home, 3));
                        dialog.addDismissButton(android.R.string.cancel);
                        dialog.showDialog();
                        return;
                    }
                }
                home.startScanService(ScanService.ScanType.complete, null);
                home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            default: {
                try {
                    // The market: scheme is tried first. If no app handles it, the https store
                    // page is opened instead. If that also fails, the tap ends silently.
                    home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=DEVELOPER_ID")));
                } catch (ActivityNotFoundException anfe) {
                    try {
                        home.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
                break;
            }
            // This reuses the scan button's own click handling instead of starting a scan
            // directly, and it is skipped while a scan is running.
            case 0: {
                if (!home.scanInProgress)
                    home.scanButton.performClick();
                break;
            }
        }
    }
}
