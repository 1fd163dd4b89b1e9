package tasks;

import billing.BillingActivity;

import com.renneza.quatavo.activity.Home;

/**
 * After a licence check (kind 14): Home re-reads the licence state and redraws the spinners that
 * show it.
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
        home.isLicensed = BillingActivity.isPaid(home);
        home.updateSpinners();
    }
}
