package com.renneza.quatavo.activity.settings;

import billing.BaseActivity;

import callbacks.DialogClickListener;

import common.Clock;

import app.dialog.CustomDialogBuilder;
import dialog.DialogActionListener;

import app.util.AndroidUtils;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityTerms;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import java.util.Arrays;

/**
 * Support screen with links to the FAQ, social pages, sharing, terms and privacy.
 */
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
        // The toolbar home arrow closes this screen.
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
            // OR-ing with 0xFF000000 forces full alpha, so the toolbar and navigation bar colours
            // are always opaque.
            int color = 0xFF000000 | F.a_2.b(context, R.color.primary);
            int barColor = 0xFF000000 | F.a_2.b(context, R.color.primary);

            r.a_2.d_2 builder = new r.a_2.d_2();
            // In Custom Tabs a title visibility of 1 shows the page title.
            builder.a.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            if (builder.d == null) {
                builder.d = new SparseArray<>();
            }
            SparseArray<Bundle> colorSchemes = builder.d;
            Bundle colorBundle = new Bundle();
            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", color);
            colorBundle.putInt("androidx.browser.customtabs.extra.NAVIGATION_BAR_COLOR", barColor);
            // Key 2 is the Custom Tabs dark colour scheme, so these colours apply in dark mode.
            colorSchemes.put(2, colorBundle);
            builder.b();
            builder.c = ActivityOptions.makeCustomAnimation(context, R.anim.slide_in_right, R.anim.slide_out_left);
            builder.c(context);
            builder.d();
            try {
                r.a_2 customTabsIntent = builder.a();
                String lang = Clock.getLanguage();
                // The FAQ path uses the app language only for "en" or "de". Any other language
                // falls back to "en".
                String url = "https://www.acmesoft.example/" + (Arrays.asList("en", "de").contains(lang) ? lang : "en") + "/faq";
                customTabsIntent.a(context, Uri.parse(url));
            } catch (Exception exception) {
                try {
                    String lang = Clock.getLanguage();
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
            alert.showTitleText(context.getString(2131887029));
            // The social link is opened only after the user confirms. Cancel just dismisses the
            // dialog.
            alert.showMessageText(String.format(context.getString(2131887031), "facebook.com/acmesoft"));
            alert.addDismissButton(android.R.string.cancel);
            // The confirm action is chosen by the code passed to the listener: 9 here, 7 for the
            // twitter dialog below.
            alert.addNegativeButton(android.R.string.yes, new DialogClickListener(9, this));
            alert.showDialog();
        }
    };
    public final View.OnClickListener twitterListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = SettingsSupport.this;
            CustomDialogBuilder alert = new CustomDialogBuilder(context);
            alert.showTitleText(context.getString(2131887030));
            alert.showMessageText(String.format(context.getString(2131887031), "twitter.com/acmesoft"));
            alert.addDismissButton(android.R.string.cancel);
            alert.addNegativeButton(android.R.string.yes, new DialogActionListener(7, this));
            alert.showDialog();
        }
    };

    public final View.OnClickListener emailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AndroidUtils.shareApp(SettingsSupport.this);
        }
    };

    public final View.OnClickListener termsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Terms and privacy share one activity; the "view" extra, 0 here and 1 below, tells
            // them apart.
            startActivityWithTransition(new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 0));
        }
    };

    public final View.OnClickListener privacyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityWithTransition(new Intent(SettingsSupport.this, ActivityTerms.class).putExtra("view", 1));
        }
    };
}
