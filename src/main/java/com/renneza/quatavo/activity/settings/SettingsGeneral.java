/*
 * Runs the general settings screen: the constructor builds the language list sorted for display,
 * onCreate binds each row and switch, onResume re-reads values that can change while the screen is
 * away, and onDestroy cancels pending update requests. The battery and language values are drawn
 * in onResume because they can change in system screens or in the language picker opened from
 * here. The activity is also the touch listener for both switches, and it consumes drag events so
 * a switch changes only through taps and its listeners.
 */
package com.renneza.quatavo.activity.settings;

import listeners.GeneralUpdateCallback;
import listeners.BootSwitchListener;
import listeners.PermissionClickListener;
import listeners.SettingsItemClickListener;
import listeners.SettingsNavigationListener;
import listeners.SwitchToggleListener;
import listeners.BatteryOptimizationClickListener;
import listeners.UpdateCheckClickListener;
import listeners.TrustedInstallersClickListener;
import listeners.LanguageClickListener;
import app.updater.UpdateManager;
import app.util.AndroidUtils;
import billing.BaseActivity;
import localization.LocaleHelper;
import com.renneza.quatavo.R;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.renneza.quatavo.receiver.BootUpReceiver;
import com.renneza.quatavo.utility.adapter.LocaleAdapter;
import com.renneza.quatavo.utility.adapter.LocaleNameComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class SettingsGeneral extends BaseActivity implements View.OnTouchListener {
    public static final int DEFAULT_ZERO = 0;

    /**
     * Built once per instance in the constructor with 18 entries; it holds a reference back to
     * this activity.
     */
    public final LocaleAdapter languageList;

    public TextView languageText;
    public AppCompatImageView languageFlag;
    public SwitchMaterial permissionSwitch;
    /**
     * Kept as a field so onDestroy can cancel its queued requests.
     */
    public UpdateManager connectionManager;

    public SettingsGeneral() {
        // Each entry pairs a language code with its flag. The codes match the cases in onResume,
        // and order here does not matter because the list is sorted just below.
        LocaleAdapter.LocaleItem[] locales = new LocaleAdapter.LocaleItem[]{
                new LocaleAdapter.LocaleItem(Locale.ENGLISH, R.drawable.flag_us),
                new LocaleAdapter.LocaleItem(Locale.GERMAN, R.drawable.flag_de),
                new LocaleAdapter.LocaleItem(new Locale("ru"), R.drawable.flag_ru),
                new LocaleAdapter.LocaleItem(new Locale("es"), R.drawable.flag_es),
                new LocaleAdapter.LocaleItem(new Locale("hu"), R.drawable.flag_hu),
                new LocaleAdapter.LocaleItem(new Locale("sk"), R.drawable.flag_sk),
                new LocaleAdapter.LocaleItem(new Locale("sv"), R.drawable.flag_se),
                new LocaleAdapter.LocaleItem(new Locale("fa"), R.drawable.flag_iran),
                new LocaleAdapter.LocaleItem(new Locale("pt"), R.mipmap.flag_portugal),
                new LocaleAdapter.LocaleItem(new Locale("ur"), R.drawable.flag_pk),
                new LocaleAdapter.LocaleItem(new Locale("ar"), R.drawable.flag_ar),
                new LocaleAdapter.LocaleItem(new Locale("ko"), R.drawable.flag_kr),
                new LocaleAdapter.LocaleItem(new Locale("ja"), R.drawable.flag_jp),
                new LocaleAdapter.LocaleItem(new Locale("zh"), R.drawable.flag_cn),
                new LocaleAdapter.LocaleItem(new Locale("in"), R.drawable.flag_in),
                new LocaleAdapter.LocaleItem(new Locale("fr"), R.drawable.flag_fr),
                new LocaleAdapter.LocaleItem(new Locale("it"), R.drawable.flag_it),
                new LocaleAdapter.LocaleItem(new Locale("fil"), R.drawable.flag_ph)
        };

        languageList = new LocaleAdapter();
        languageList.activity = this;
        languageList.items = new ArrayList<>(Arrays.asList(locales));
        // Sorts the list in place by LocaleNameComparator; the array above keeps its own order.
        Collections.sort(languageList.items, new LocaleNameComparator());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_general);
        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.settings_general), null);

        //Background data
        findViewById(R.id.background_data_container).setVisibility(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? View.VISIBLE : View.GONE);
        // The listener is attached even below O, where its container is hidden.
        findViewById(R.id.background_data).setOnClickListener(new SettingsNavigationListener(this));

        //Warning
        findViewById(R.id.warning).setOnClickListener(new SettingsItemClickListener(this));

        //Boot App
        ComponentName mReceiver = new ComponentName(this, BootUpReceiver.class);
        SwitchMaterial bootSwitch = findViewById(R.id.device_boot_switch);
        bootSwitch.setOnTouchListener(this);
        // The checked state is set before the change listener is attached, so restoring the stored
        // value (default on) does not fire BootSwitchListener.
        bootSwitch.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("device_boot", true));
        bootSwitch.setOnCheckedChangeListener(new BootSwitchListener(this, mReceiver));
        // Tapping the row, not only the switch, goes through a listener that holds the same
        // switch.
        findViewById(R.id.boot).setOnClickListener(new SwitchToggleListener(bootSwitch));

        //Ignore Battery Saving
        permissionSwitch = findViewById(R.id.permission_switch);
        // Read once here and captured by PermissionClickListener. onResume re-reads it only to
        // redraw the switch, so the listener keeps the value from creation time.
        boolean ignoreBattery = AndroidUtils.isIgnoringBatteryOptimizations(this, getPackageName());
        // Battery optimisation exemption exists from API 23, so the title is hidden below it,
        // while the switch is still wired.
        findViewById(R.id.permission_title).setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.VISIBLE : View.GONE);
        permissionSwitch.setOnTouchListener(this);
        permissionSwitch.setOnClickListener(new PermissionClickListener(this, ignoreBattery));
        findViewById(R.id.permission).setOnClickListener(new BatteryOptimizationClickListener(this));

        //Language
        languageFlag = findViewById(R.id.language_flag);
        languageText = findViewById(R.id.language_name);
        findViewById(R.id.language).setOnClickListener(new LanguageClickListener(this));

        //Whitelist Installer

        findViewById(R.id.whitelist).setVisibility((!Settings.isDeviceExcluded(this)) ? View.VISIBLE : View.GONE);
        // Since isDeviceExcluded returns false, the whitelist row above is always visible and this
        // listener is always reachable.
        findViewById(R.id.whitelist).setOnClickListener(new TrustedInstallersClickListener(this));

        //Update
        TextView updateLabel = findViewById(R.id.update_label);
        // The version string fills the resource's format placeholder, e.g. a pattern with one %s
        // shows "6.8.5 (6700)" in its place.
        updateLabel.setText(String.format(getString(R.string.info_update_manual), "6.8.5 (6700)"));
        // Created on each onCreate; its callback reports back to this activity.
        connectionManager = new UpdateManager(this, new GeneralUpdateCallback(this));
        findViewById(R.id.update_btn).setOnClickListener(new UpdateCheckClickListener(this));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged "tag_updater" so no reply arrives after the activity is gone.
        // The null check covers a destroy before onCreate assigned the manager.
        if (connectionManager != null) connectionManager.requestQueue.cancelAll("tag_updater");
    }

    @Override
    public final void onResume() {
        super.onResume();

        //Ignore Battery Saving
        permissionSwitch.setChecked(AndroidUtils.isIgnoringBatteryOptimizations(this, getPackageName()));

        //Language
        languageText.setText(AndroidUtils.capitalize(new Locale(LocaleHelper.getLanguage()).getDisplayName(new Locale(LocaleHelper.getLanguage()))));
        // The line above shows the language name in its own language, capitalised, e.g. "de" gives
        // "Deutsch". Here, codes with no case, including "en", fall to the default and show the US
        // flag.
        switch (LocaleHelper.getLanguage()) {
            // Although default is written first, Java tests every case label before falling back
            // to it.
            default:
                languageFlag.setImageResource(R.drawable.flag_us);
                break;
            case "de":
                languageFlag.setImageResource(R.drawable.flag_de);
                break;
            case "ru":
                languageFlag.setImageResource(R.drawable.flag_ru);
                break;
            case "es":
                languageFlag.setImageResource(R.drawable.flag_es);
                break;
            case "hu":
                languageFlag.setImageResource(R.drawable.flag_hu);
                break;
            case "sk":
                languageFlag.setImageResource(R.drawable.flag_sk);
                break;
            case "sv":
                languageFlag.setImageResource(R.drawable.flag_se);
                break;
            case "fa":
                languageFlag.setImageResource(R.drawable.flag_iran);
                break;
            case "pt":
                languageFlag.setImageResource(R.mipmap.flag_portugal);
                break;
            case "ur":
                languageFlag.setImageResource(R.drawable.flag_pk);
                break;
            case "ar":
                languageFlag.setImageResource(R.drawable.flag_ar);
                break;
            case "ko":
                languageFlag.setImageResource(R.drawable.flag_kr);
                break;
            case "ja":
                languageFlag.setImageResource(R.drawable.flag_jp);
                break;
            case "zh":
                languageFlag.setImageResource(R.drawable.flag_cn);
                break;
            case "in":
                languageFlag.setImageResource(R.drawable.flag_in);
                break;
            case "fr":
                languageFlag.setImageResource(R.drawable.flag_fr);
                break;
            case "it":
                languageFlag.setImageResource(R.drawable.flag_it);
                break;
            case "fil":
                languageFlag.setImageResource(R.drawable.flag_ph);
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes only drag events, so the switch cannot be slid. Down and up
        // events return false and reach the switch as usual, so taps still toggle it.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }
}
