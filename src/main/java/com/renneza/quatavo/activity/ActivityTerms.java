/*
 * Displays a bundled HTML document in a WebView. The "view" intent extra picks policy.html (0,
 * also the default) or disclosure.html (1) and sets the matching toolbar title. Any other value
 * loads nothing and sets no title.
 */
package com.renneza.quatavo.activity;

import app.util.AndroidUtils;
import billing.BaseActivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.renneza.quatavo.R;

import common.Clock;

import web.WebViewFactory;

public class ActivityTerms extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        int view = getIntent().getIntExtra("view", 0);
        switch (view) {
            case 0:
                loadHtml("policy.html");
                AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.feature_privacy_policy), null);
                break;

            case 1:
                loadHtml("disclosure.html");
                AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.setting_credits_usage), null);
                break;
        }
    }

    /**
     * Drops the alpha byte from the theme colour and formats it as #rrggbb for the page, so
     * 0xFF757575 becomes "#757575". Any failure is printed and leaves the container empty.
     */
    public final void loadHtml(String asset) {
        try {
            WebView web = WebViewFactory.create(this, asset,
                    String.format("#%06x", ContextCompat.getColor(this, R.color.textSecondary) & 0xFFFFFF),
                    Clock.getLanguage());

            LinearLayout layout = findViewById(R.id.linear);
            layout.addView(web);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
