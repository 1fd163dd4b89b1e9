/*
 * Quick Settings tile that shows and flips the screen protector setting. While the tile is
 * listening, it redraws itself on start and on every change to the "screen_protector" preference;
 * onStopListening removes the listener that onStartListening added. A click with overlay
 * permission flips the stored flag and posts two update events over EventBus so other parts of the
 * app can react. Without the permission, the click opens the screen protector activity instead.
 */
package com.renneza.quatavo.modules.screenprotector;

import app.work.internal.TileStatus;

import compat.ToolbarLocaleCompat;

import app.util.StatisticsWriter;
import app.util.StringHolder;
import app.util.AndroidUtils;

import android.content.Intent;
import android.content.SharedPreferences;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;
import com.renneza.quatavo.activity.settings.Settings;

import androidx.preference.PreferenceManager;

import billing.BillingActivity;

import org.greenrobot.eventbus.EventBus;

import compat.DateFormatCompat;

public class ToggleTileService extends TileService implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other preference keys are ignored, so the tile is redrawn only when its own flag
        // changes.
        if (key.equals("screen_protector")) updateTile();
    }

    public void updateTile() {
        Tile tile = getQsTile();
        // getQsTile returns null while the tile is not bound, and then there is nothing to draw.
        if (tile == null) return;
        // Unpaid users always get the unavailable look. Paid users see it active only when the
        // setting is on and overlay permission is granted.
        if (BillingActivity.isPaid(this)) {
            if (Settings.isScreenProtectorEnabled(this) && AndroidUtils.canDrawOverlays(this)) {
                ToolbarLocaleCompat.setTileActive(tile);
            } else {
                TileStatus.setTileInactive(tile);
            }
        } else {
            DateFormatCompat.setTileUnavailable(tile);
        }
        // Pushing the new state to the system is best effort. Any Throwable, Errors included, is
        // swallowed so the tile service keeps running.
        try {
            ToolbarLocaleCompat.updateTile(tile);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        updateTile();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onClick() {
        super.onClick();
        if (AndroidUtils.canDrawOverlays(this)) {
            boolean isEnabled = Settings.isScreenProtectorEnabled(this);
            // The new value is the negation of the value read just above. apply writes
            // asynchronously, and while the tile is listening the change also reaches
            // onSharedPreferenceChanged, which redraws the tile.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("screen_protector", !isEnabled).apply();
            EventBus.getDefault().post(new StringHolder("event_update_screen_protection"));
            EventBus.getDefault().post(new StringHolder("event_update_screen_protection_gui"));
            // The recorded statistic describes the new state, not the old one.
            StatisticsWriter.recordStatistics(this, getString(!isEnabled ? R.string.statistic_screen_protector_enabled : R.string.statistic_screen_protector_disabled));
        } else {
            AndroidUtils.ToastHelper.showToast(this, String.format(getString(R.string.please_grant_permission_to), getString(R.string.app_name)));
            Intent intent = new Intent(this, ActivityScreenProtector.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context rather than from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
