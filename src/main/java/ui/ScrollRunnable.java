package ui;

import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * Scrolls the picker's breadcrumb bar to its end, so the current level stays in view.
 */
public final class ScrollRunnable implements Runnable {
    public final HorizontalScrollView scrollView;

    public ScrollRunnable(HorizontalScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }
}
