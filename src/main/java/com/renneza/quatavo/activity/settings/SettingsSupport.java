/*
 * Shows the support screen and wires its rows to outside destinations. The FAQ row opens a
 * language-specific web page in a Custom Tab and falls back to a plain view intent, then to an
 * error toast. The two social rows first show a confirmation dialog whose yes button hands a page
 * address to SocialPageListener. The email row calls AndroidUtils.shareApp, and the terms and
 * privacy rows open ActivityTerms with a "view" extra of 0 or 1.
 */
package com.renneza.quatavo.activity.settings;

import billing.BaseActivity;

import listeners.SocialPageListener;
import localization.LocaleHelper;

import app.dialog.CustomDialogBuilder;

import app.util.AndroidUtils;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityTerms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class SettingsSupport extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_support);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.support), null);

        findViewById(R.id.faq).setOnClickListener(faqListener);
        findViewById(R.id.facebook).setOnClickListener(facebookListener);
        findViewById(R.id.twitter).setOnClickListener(twitterListener);
        findViewById(R.id.email).setOnClickListener(emailListener);
        findViewById(R.id.Terms).setOnClickListener(termsListener);
        findViewById(R.id.Privacy).setOnClickListener(privacyListener);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final View.OnClickListener faqListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = SettingsSupport.this;
            // OR-ing with 0xFF000000 forces full opacity, so a colour stored as 0x00123456 becomes
            // 0xFF123456.
            int color = 0xFF000000 | ContextCompat.getColor(context, R.color.primary);
            int barColor = 0xFF000000 | ContextCompat.getColor(context, R.color.primary);

            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);
            // These colours apply to the dark colour scheme.
            builder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, new CustomTabColorSchemeParams.Builder()
                    .setToolbarColor(color).setNavigationBarColor(barColor).build());
            // Slide animations used when the Custom Tab opens.
            builder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
            try {
                CustomTabsIntent customTabsIntent = builder.build();
                String lang = LocaleHelper.getLanguage();
                // Only "en" and "de" get their own page; any other language such as "fr" gets the
                // "en" path.
                String url = "https://www.acmesoft.example/" + (Arrays.asList("en", "de").contains(lang) ? lang : "en") + "/faq";
                customTabsIntent.launchUrl(context, Uri.parse(url));
            } catch (Exception exception) {
                // If the Custom Tab cannot launch, the same address is tried with a plain
                // ACTION_VIEW intent, and a toast is the last resort.
                try {
                    String lang = LocaleHelper.getLanguage();
                    String url = "https://www.acmesoft.example/" + (Arrays.asList("en", "de").contains(lang) ? lang : "en") + "/faq";
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.error));
                }
            }
        }
    };
    public final View.OnClickListener facebookListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = SettingsSupport.this;
            CustomDialogBuilder alert = new CustomDialogBuilder(context);
            alert.showTitleText(context.getString(R.string.settings_facebook_title));
            // The message fills the app's leave-app text with the page name, so the user confirms
            // before leaving the app.
            alert.showMessageText(String.format(context.getString(R.string.details_leave_app), "facebook.com/acmesoft"));
            alert.addDismissButton(android.R.string.cancel);
            // The yes choice sits in the negative button slot, and it is the one that carries the
            // SocialPageListener; cancel only dismisses.
            alert.addNegativeButton(android.R.string.yes, new SocialPageListener(context, "https://www.facebook.com/examplevendor"));
            alert.showDialog();
        }
    };
    public final View.OnClickListener twitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = SettingsSupport.this;
            CustomDialogBuilder alert = new CustomDialogBuilder(context);
            alert.showTitleText(context.getString(R.string.settings_twitter_title));
            alert.showMessageText(String.format(context.getString(R.string.details_leave_app), "twitter.com/acmesoft"));
            alert.addDismissButton(android.R.string.cancel);
            alert.addNegativeButton(android.R.string.yes, new SocialPageListener(context, "https://www.twitter.com/vendor"));
            alert.showDialog();
        }
    };

    public final View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The email row runs AndroidUtils.shareApp with this activity.
            AndroidUtils.shareApp(SettingsSupport.this);
        }
    };

    public final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ActivityTerms gets "view" 0 from the terms row.
            startActivityWithTransition(new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 0));
        }
    };

    public final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same screen as the terms row, with "view" 1 for the privacy row.
            startActivityWithTransition(new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 1));
        }
    };
}
