package tasks;

import billing.BillingActivity;

import com.renneza.quatavo.activity.Home;

/**
 * Home's delayed UI work, selected by kind. 13: after the scan results changed, the open results
 * panel is rebuilt, else only the status icons are redrawn. 14: after a licence check, the licence
 * state and the spinners that show it are refreshed.
 */
public final class HomeUiTask implements Runnable {
    public final int kind;
    public final Home home;

    public HomeUiTask(int kind, Home home) {
        this.kind = kind;
        this.home = home;
    }

    @Override
    public void run() {
        if (kind == 13) {
            if (home.isPanelExpanded()) {
                home.refreshAdapters();
                home.refreshPanel();
            } else {
                home.updateMenuIcons(false);
            }
            return;
        }
        home.isLicensed = BillingActivity.isPaid(home);
        home.updateSpinners();
    }
}
