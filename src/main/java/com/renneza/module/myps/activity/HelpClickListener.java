/*
 * Click handler on the settings page that opens help content chosen by type. Type 0 shows a fixed
 * help web page in a Custom Tab colored from the customTabBar resource. If that fails it falls
 * back to any app that can view the link, and then to an error toast. Any other type opens
 * MYPSPolicy with view extra 1, where SettingsClickListener passes 0.
 */
package com.renneza.module.myps.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.renneza.quatavo.R;
import ui.common.UiUtils;

public final class HelpClickListener implements View.OnClickListener {
    public final int type;
    public final MYPSPagerAdapter.Settings settings;

    public HelpClickListener(MYPSPagerAdapter.Settings settings, int type) {
        this.type = type;
        this.settings = settings;
    }

    @Override
    public final void onClick(View view) {
        if (this.type != 0) {
            MYPSPagerAdapter.Settings settings = this.settings;
            try {
                settings.startActivity(new Intent(settings.requireContext(), MYPSPolicy.class).putExtra("view", 1));
                settings.requireActivity().overridePendingTransition(2130771984, 2130771985);
            } catch (Exception unused) {
                // Any failure to start the policy screen or apply its transition ends in this
                // toast instead of propagating.
                UiUtils.ToastHelper.showToast(settings.requireContext(), settings.getString(R.string.sync_auth_error));
            }
        } else {
            MYPSPagerAdapter.Settings settings2 = this.settings;
            // OR-ing with 0xff000000 forces full opacity: a resource color of 0x00336699 becomes
            // 0xff336699, and an already opaque color is unchanged.
            int toolbarColor = ContextCompat.getColor(settings2.requireContext(), R.color.customTabBar) | 0xff000000;
            int navigationColor = ContextCompat.getColor(settings2.requireContext(), R.color.customTabBar) | 0xff000000;
            CustomTabsIntent.Builder builder2 = new CustomTabsIntent.Builder();
            builder2.setShowTitle(true);
            // These colors are registered for the dark color scheme only.
            builder2.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(toolbarColor).setNavigationBarColor(navigationColor).build());
            builder2.setStartAnimations(settings2.requireContext(), 2130771984, 2130771985);
            builder2.setExitAnimations(settings2.requireContext(), 2130771982, 2130771983);
            try {
                builder2.build().launchUrl(settings2.requireContext(), Uri.parse("https://www.vendor.example/en/faq"));
            } catch (ActivityNotFoundException unused2) {
                // launchUrl throws ActivityNotFoundException when no app can handle the tab
                // intent, so a plain ACTION_VIEW intent for the same link is tried next.
                try {
                    settings2.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.vendor.example/en/faq")));
                } catch (ActivityNotFoundException unused3) {
                    UiUtils.ToastHelper.showToast(settings2.requireContext(), settings2.getString(R.string.sync_auth_error));
                }
            }
        }
    }
}
