/*
 * Checks that a camera use saved in preferences appears on the camera access screen, both in the
 * adapter's data and in the first bound row of the list. The history is written before the
 * activity is built, so the screen finds it during setup.
 */
package com.renneza.quatavo.activity.security;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.history.CameraUsage;
import billing.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ActivityCameraAccessTest {

    @Test
    public void aRecordedCameraUseIsListed() {
        Context app = RuntimeEnvironment.getApplication();
        ArrayList<CameraUsage> history = new ArrayList<>();
        history.add(new CameraUsage(System.currentTimeMillis(), "com.example.camera"));
        new AppPreferences(app).putList("camera_usage_history_list", history);

        ActivityCameraAccess screen = Robolectric.buildActivity(ActivityCameraAccess.class).setup().get();
        assertEquals(1, screen.adapter.getItemCount());
        assertEquals("com.example.camera", screen.adapter.items.get(0).packageName);
        RecyclerView list = screen.findViewById(R.id.list);
        // Measuring the list and laying it out in a fixed 1000 by 1000 box makes the RecyclerView
        // bind its rows. Without this, getChildAt(0) would have no child to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("com.example.camera", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
    }
}
