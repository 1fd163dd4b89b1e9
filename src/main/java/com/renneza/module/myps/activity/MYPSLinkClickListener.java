/*
 * Opens one of three account destinations from the settings page, chosen by action: 0 starts
 * MYPSChangePass with the open transition, 1 opens the profile page and any other value opens the
 * FAQ page. Both web pages go through a builder styled with the opaque primary colour and the
 * module's open and close animations. If that launch throws ActivityNotFoundException, a plain
 * ACTION_VIEW intent for the same address is tried. If that also fails, an error toast is shown.
 */
package com.renneza.module.myps.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import com.renneza.quatavo.android.R;

import ui.UiHelper;

public final class MYPSLinkClickListener implements View.OnClickListener {

    public final MYPSPagerAdapter.Settings settings;

    /**
     * action is not checked against the constants; values other than 0 and 1 fall to the FAQ
     * branch.
     */
    public MYPSLinkClickListener(final MYPSPagerAdapter.Settings settings, final int action) {
        this.action = action;
        this.settings = settings;
    }

    public final int action;

    /**
     * Only two actions have constants; the third destination is reached through the default
     * branch.
     */
    private static final int ACTION_CHANGE_PASS = 0, ACTION_PROFILE = 1;

    private static final String MYPSProfile = "https://account.vendor.example/app/settings/my-profile";
    private static final String MYPSFAQ = "https://www.vendor.example/en/faq";

    @Override
    public final void onClick(final View view) {
        switch (this.action) {
            case ACTION_CHANGE_PASS: {
                MYPSPagerAdapter.Settings fragment = this.settings;
                fragment.s0(new Intent(fragment.m(), MYPSChangePass.class));
                fragment.i().overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);

                break;
            }
            case ACTION_PROFILE: {
                MYPSPagerAdapter.Settings fragment = this.settings;

                // ORing with 0xFF000000 sets the alpha byte to fully opaque, e.g. 0x002196F3
                // becomes 0xFF2196F3, so the bars get no transparency.
                final int color_blue = b0.a_2.b(fragment.m(), R.color.colorPrimary) | 0xFF000000;

                final o.b_2.a_2 builder = new o.b_2.a_2();
                builder.f(true);
                // The builder's colour-scheme map may still be unset, so it is created before the
                // scheme is stored in it.
                if (builder.d == null)
                    builder.d = new SparseArray<>();
                // Same colour for the toolbar and the navigation bar of colour scheme 2
                final Bundle colorScheme = new Bundle();
                colorScheme.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color_blue);
                colorScheme.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", color_blue);
                // Stored under key 2, the same number passed to b just below.
                builder.d.put(2, colorScheme);

                builder.b(2);
                builder.g(fragment.m(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder.d(fragment.m(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);

                builder.e(0);

                // Only ActivityNotFoundException is caught; any other exception from the launch is
                // not handled here.
                try {
                    builder.a().a(fragment.m(), Uri.parse(MYPSProfile));
                } catch (final ActivityNotFoundException notFound) {
                    try {
                        fragment.s0(new Intent(Intent.ACTION_VIEW, Uri.parse(MYPSProfile)));
                    } catch (final ActivityNotFoundException doubleFail) {
                        UiHelper.MessageToaster.show(fragment.m(), fragment.D(R.string.myps_error));
                    }
                }
                break;
            }
            // Same steps as the profile branch, differing only in the address opened.
            default: {
                MYPSPagerAdapter.Settings fragment = this.settings;
                final int color_blue = b0.a_2.b(fragment.m(), R.color.colorPrimary) | 0xFF000000;

                final o.b_2.a_2 builder = new o.b_2.a_2();
                builder.f(true);
                if (builder.d == null)
                    builder.d = new SparseArray<>();
                // Same colour for the toolbar and the navigation bar of colour scheme 2
                final Bundle colorScheme = new Bundle();
                colorScheme.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color_blue);
                colorScheme.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", color_blue);
                builder.d.put(2, colorScheme);

                builder.b(2);
                builder.g(fragment.m(), R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                builder.d(fragment.m(), R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
                builder.e(0);

                try {
                    builder.a().a(fragment.m(), Uri.parse(MYPSFAQ));
                } catch (final ActivityNotFoundException notFound) {
                    try {
                        fragment.s0(new Intent(Intent.ACTION_VIEW, Uri.parse(MYPSFAQ)));
                    } catch (final ActivityNotFoundException doubleFail) {
                        UiHelper.MessageToaster.show(fragment.m(), fragment.D(R.string.myps_error));
                    }
                }

                break;
            }
        }
    }
}
