package app.worker;

import com.renneza.quatavo.activity.Home;

/**
 * Refreshes Home's result panel, or its menu icons while the panel is closed (posted by Home).
 */
public final class HomeRefreshTask implements Runnable {
    public final Home home;

    public HomeRefreshTask(Home home) {
        this.home = home;
    }

    @Override
    public void run() {
        if (home.isPanelExpanded()) {
            home.refreshAdapters();
            home.refreshPanel();
            return;
        } else {
            home.updateMenuIcons(false);
            return;
        }
    }
}
