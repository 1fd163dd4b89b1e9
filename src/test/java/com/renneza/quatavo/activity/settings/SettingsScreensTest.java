/*
 * Tests the settings screens through their visible controls: the boot switch, the language dialog,
 * the weekly scan schedule, the real-time protection switch without a license, and the purchase
 * screen when billing fails. Tests that need a license add a test purchase and run the license
 * check first, and every test clears the test purchases afterward. Scheduling is checked through
 * Robolectric's alarm manager, with trigger times compared to the second.
 */
package com.renneza.quatavo.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.renneza.quatavo.R;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.utility.adapter.LocaleAdapter;
import com.renneza.quatavo.receiver.BootUpReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import billing.BillingActivity;
import localization.LocaleHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void clearStore() {
        BillingClient.clearTestPurchases();
    }

    @Test
    public void bootSwitchDisablesTheBootReceiver() {
        SettingsGeneral screen = Robolectric.buildActivity(SettingsGeneral.class).setup().get();
        CompoundButton boot = screen.findViewById(R.id.device_boot_switch);
        // The boot switch starts on, so turning it off is a real change. That change disables
        // BootUpReceiver and stores device_boot as false.
        assertTrue(boot.isChecked());
        boot.setChecked(false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootUpReceiver.class)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("device_boot", true));
    }

    @Test
    public void theLanguageDialogShowsAndItsChoiceSwitchesTheLanguage() {
        SettingsGeneral screen = Robolectric.buildActivity(SettingsGeneral.class).setup().get();
        screen.findViewById(R.id.language).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(screen.getString(R.string.settings_language), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.positive_button).getVisibility());

        ListView list = dialog.findViewById(R.id.listview);
        int german = 0;
        while (!((LocaleAdapter.LocaleItem) list.getAdapter().getItem(german)).locale.getLanguage().equals("de")) german++;
        list.performItemClick(null, german, german);
        // Idling the main looper runs the work posted by the item click, which switches the
        // language and dismisses the dialog before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("de", LocaleHelper.getLanguage());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void weeklyScheduleSetsAndClearsTheScanAlarm() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS, "quatavo.sub.year.dual.v1");
        BillingActivity.checkLicenseThenRun(app, true, false, null);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        SettingsScan screen = Robolectric.buildActivity(SettingsScan.class).setup().get();
        screen.schedulerSwitch.performClick();
        assertTrue(Settings.isAutomaticScanEnabled(screen));

        // The target is one hour from now on the matching weekday, at minute zero. For example, at
        // 14:35 on a Tuesday the scan is set for 15:00 that Tuesday. Near midnight, the added hour
        // rolls into the next day, and the weekday read from next follows it.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.HOUR_OF_DAY, 1);
        screen.liveTime.hour = next.get(Calendar.HOUR_OF_DAY);
        screen.liveTime.minute = 0;
        int[] days = {R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday};
        // DAY_OF_WEEK counts from SUNDAY, which is 1, so subtracting SUNDAY gives an index from 0
        // to 6 into days.
        View day = screen.findViewById(days[next.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]);
        day.performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        next.set(Calendar.MINUTE, 0);
        next.set(Calendar.SECOND, 0);
        // Comparing whole seconds ignores the milliseconds left in next, whose MILLISECOND field
        // is never cleared.
        assertEquals(next.getTimeInMillis() / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(ScanService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Clicking the same day again unselects it, and the scheduled alarm is removed.
        day.performClick();
        assertNull(alarms.getNextScheduledAlarm());

        // today's time already passed: the scan is set for the same day next week
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        screen.liveTime.hour = past.get(Calendar.HOUR_OF_DAY);
        screen.findViewById(days[past.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY]).performClick();
        // An hour ago on today's weekday has already passed, and liveTime.minute is still 0 from
        // above. So the expected trigger is seven days later at that hour. For example, at 14:35
        // on a Tuesday, 13:00 becomes 13:00 on the following Tuesday.
        past.add(Calendar.DAY_OF_MONTH, 7);
        past.set(Calendar.MINUTE, 0);
        past.set(Calendar.SECOND, 0);
        assertEquals(past.getTimeInMillis() / 1000, alarms.getNextScheduledAlarm().getTriggerAtMs() / 1000);
    }

    @Test
    public void unpaidRealTimeSwitchIsNotSaved() {
        SettingsProtection screen = Robolectric.buildActivity(SettingsProtection.class).setup().get();
        CompoundButton realTime = screen.findViewById(R.id.rtp_builtin);
        // Without a license, the real-time switch is hidden. Changing it anyway stores no
        // real_time key and leaves real-time protection off.
        assertEquals(View.GONE, realTime.getVisibility());
        realTime.setChecked(!realTime.isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("real_time"));
        assertFalse(Settings.isRealTimeEnabled(app));
    }

    @Test
    public void purchaseScreenShowsBillingUnavailable() {
        SettingsInApp screen = Robolectric.buildActivity(SettingsInApp.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.content_settings_inapp_error).getVisibility());
        // Once the main looper has run the billing callbacks, the error panel is visible and its
        // text ends with the suffix (E=3).
        assertTrue(((TextView) screen.findViewById(R.id.error_text)).getText().toString().endsWith("(E=3)"));
    }
}
