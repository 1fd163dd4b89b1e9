package com.renneza.module.myps.activity;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.renneza.quatavo.R;
import ui.common.UiUtils;

/**
 * Type 0 opens the account profile page in a custom tab. Other types open MYPSPolicy with view 0.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int type;
    public final MYPSPagerAdapter.Settings settings;

    public SettingsClickListener(MYPSPagerAdapter.Settings settings, int type) {
        this.type = type;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        if (this.type != 0) {
            MYPSPagerAdapter.Settings settings = this.settings;
            try {
                settings.startActivity(new Intent(settings.m(), MYPSPolicy.class).putExtra("view", 0));
                settings.k().overridePendingTransition(2130771984, 2130771985);
            } catch (Exception unused) {
                UiUtils.ToastHelper.showToast(settings.m(), settings.getString(R.string.sync_auth_error));
            }
        } else {
            MYPSPagerAdapter.Settings settings2 = this.settings;
            // ORing with 0xff000000 forces full alpha, so both bars are opaque whatever alpha the
            // color resource has.
            int toolbarColor = F.a_2.b(settings2.m(), 2131034195) | 0xff000000;
            int navigationColor = F.a_2.b(settings2.m(), 2131034195) | 0xff000000;
            r.a_2.d_2 builder2 = new r.a_2.d_2();
            // Value 1 asks the custom tab to show the page title.
            builder2.a.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            if (builder2.d == null) {
                builder2.d = new SparseArray<>();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
            bundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", navigationColor);
            builder2.d.put(2, bundle);
            builder2.b();
            builder2.c = ActivityOptions.makeCustomAnimation(settings2.m(), 2130771984, 2130771985);
            builder2.c(settings2.m());
            builder2.d();
            // Prefer a custom tab, fall back to a plain browser intent
            try {
                builder2.a().a(settings2.m(), Uri.parse("https://my.vendor.example/app/settings/my-profile"));
            } catch (ActivityNotFoundException unused2) {
                try {
                    // Reached only when no custom tab can open. If no app handles VIEW for the URL
                    // either, only a toast is shown.
                    settings2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://my.vendor.example/app/settings/my-profile")));
                } catch (ActivityNotFoundException unused3) {
                    UiUtils.ToastHelper.showToast(settings2.m(), settings2.getString(R.string.sync_auth_error));
                }
            }
        }
    }
}
