/*
 * Puts one app on the application's whitelist, then opens ActivityFilteredApps and checks that the
 * list shows it. It then taps the row's remove button and checks that the list is empty, the
 * empty-state view is visible and the whitelist no longer holds the app. Both the screen and the
 * test read the same whitelist object from DeviceStatus.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.scan2.AppMatch;
import app.scan2.Match;

@RunWith(RobolectricTestRunner.class)
public class ActivityFilteredAppsTest {
    @Test
    public void listsAWhitelistedAppAndRemovesIt() {
        DeviceStatus app = (DeviceStatus) RuntimeEnvironment.getApplication();
        app.getWhitelist().setIgnored(new Match(new AppMatch("com.example.fakebank")), false);

        ActivityFilteredApps screen = Robolectric.buildActivity(ActivityFilteredApps.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.filtered_apps_list);
        // A RecyclerView creates view holders only after measure and layout; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        // With one entry listed, the no_wapps empty view stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.no_wapps).getVisibility());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.remove).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_wapps).getVisibility());
        // Removal must reach the shared whitelist as well as the list, checked both by lookup and
        // by the apps collection.
        assertFalse(app.getWhitelist().isWhitelisted(null, "com.example.fakebank"));
        assertTrue(app.getWhitelist().apps.isEmpty());
    }
}
