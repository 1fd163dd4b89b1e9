package listeners;

import androidx.viewpager.widget.ViewPager;

import com.renneza.quatavo.activity.Home;

/**
 * The results pager: the main button follows the selected tab.
 */
public final class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final Home home;

    public PageChangeListener(Home home) {
        this.home = home;
    }

    @Override
    public void onPageSelected(int position) {
        home.updateMainButton(position, false);
    }
}
