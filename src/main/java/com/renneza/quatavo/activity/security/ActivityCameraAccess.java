/*
 * Screen showing the camera-usage history through a CameraAccessAdapter. It also has a switch for
 * turning usage monitoring on, a premium banner for unpaid users, and a menu entry that toggles
 * the "camera_usage_ignore" preference. An "event_update_camera_access_list" message on the
 * EventBus reloads the "camera_usage_history_list" entries from the adapter's preferences. It then
 * redraws the list and recomputes the empty text and pull-to-refresh state. isSupported reports
 * whether the remote value "service.camera.running" is non-empty.
 */
package com.renneza.quatavo.activity.security;

import app.util.AndroidUtils;
import app.util.StatisticsWriter;
import app.util.StringHolder;
import worker.RefreshListener;
import billing.BaseActivity;
import billing.BillingActivity;
import listeners.SwitchClickListener;
import camera.CameraAccessAdapter;
import app.history.CameraUsage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivitySecurity;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.service.RemoteValues;
import com.renneza.module.myps.activity.ClickHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityCameraAccess extends BaseActivity {
    public CameraAccessAdapter adapter;

    public static final int RESULT_UNUSED = 0;

    /**
     * The monitor reads the camera service's properties; a device that does not publish them
     * cannot be monitored.
     */
    public static boolean isSupported() {
        // Any non-empty value counts as supported, whatever it says.
        return !RemoteValues.getRemoteValue("service.camera.running").isEmpty();
    }

    /**
     * Suppresses the lint warning raised by the touch listener set on the switch below.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_access);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.camera_access_title), null);
        EventBus.getDefault().register(this);

        boolean isPaid = BillingActivity.isPaid(this);

        this.findViewById(R.id.premium).setVisibility(isPaid ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.premium).setOnClickListener(new ClickHandler(4, this));

        adapter = new CameraAccessAdapter(this);

        final RecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The empty message and pull-to-refresh both follow the item count; onMessageEvent
        // recomputes them after each reload.
        findViewById(R.id.empty_text).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);

        SwipeRefreshLayout swipeLayout = findViewById(R.id.refresh_layout);
        swipeLayout.setEnabled(adapter.getItemCount() > 0);
        swipeLayout.setColorSchemeResources(R.color.accent);
        swipeLayout.setProgressBackgroundColorSchemeResource(R.color.card);
        swipeLayout.setOnRefreshListener(new RefreshListener(this, 5, swipeLayout));

        AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, (FastScroller) findViewById(R.id.scroller));

        SwitchCompat enable_switch = findViewById(R.id.enable_switch);
        // The switch shows the setting as it was when the screen was created; later changes
        // elsewhere are not reflected.
        enable_switch.setChecked(Settings.isCameraUsageEnabled(this));
        enable_switch.setOnTouchListener(this);
        // The paid flag is read once in onCreate and passed to the switch's click listener.
        enable_switch.setOnClickListener(new SwitchClickListener(1, this, enable_switch, isPaid));

        findViewById(R.id.button_switch).setOnClickListener(new ClickHandler(5, enable_switch));
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_camera_access, menu);
        // The title reflects the current ignore flag, which is false when it has never been
        // stored.
        menu.findItem(R.id.camera_ignore).setTitle(getString(preferences.preferences.getBoolean("camera_usage_ignore", false) ? R.string.ignored_events : R.string.ignore_events));
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(StringHolder message) {
        if (message.value.equals("event_update_camera_access_list")) {
            if (adapter != null) {
                // The adapter's list is replaced with a fresh read before notifying, so rows
                // always match what is stored.
                adapter.items = this.adapter.preferences.getList(CameraUsage.class, "camera_usage_history_list");
                adapter.notifyDataSetChanged();

                findViewById(R.id.empty_text).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                findViewById(R.id.refresh_layout).setEnabled(adapter.getItemCount() > 0);
            }
        }
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // If this screen is the only one in its task, the security overview is opened before
            // finishing, so Up stays in the app.
            if (this.isTaskRoot()) {
                this.startActivityWithTransition(new Intent(this, ActivitySecurity.class));
            }
            finish();
            return true;
        } else if (item.getItemId() == R.id.camera_ignore) {
            // Flips the stored flag and then reads it back for the menu title. The toast and the
            // statistics record happen only when ignoring is turned on.
            final boolean ignore = !preferences.preferences.getBoolean("camera_usage_ignore", false);
            preferences.putBoolean("camera_usage_ignore", ignore);
            item.setTitle(getString(preferences.preferences.getBoolean("camera_usage_ignore", false) ? R.string.ignored_events : R.string.ignore_events));
            if (ignore) {
                final String toast = getString(R.string.ignore_events_info);
                AndroidUtils.ToastHelper.showToast(this, toast);
                StatisticsWriter.recordStatistics(this, toast);
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
