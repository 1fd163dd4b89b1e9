/*
 * Shows a bundled HTML policy page in a WebView added to the activity's layout. onCreate picks the
 * general or the account policy file from the "view" intent extra. showPolicy turns a color
 * resource into a hex text color and hands both to loadPolicyPage. That method looks for the page
 * in the asset folder of the device's first locale language, uses the English folder when the file
 * isn't listed there, and sets up the WebView with JavaScript on and file access off.
 */
package com.renneza.module.myps.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.renneza.module.myps.R;

import java.io.File;
import java.util.Arrays;

import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;
import ui.common.UiUtils;

public class MYPSPolicy extends BaseActivity {
	public static final int DEFAULT_INT = 0;


	public WebView webView = null;

	@SuppressLint({"ObsoleteSdkInt", "SetJavaScriptEnabled"})
	public final WebView loadPolicyPage(MYPSPolicy context, String policy, String textColor) {
		// The WebView is built from a context created with an empty Configuration rather than from
		// the activity itself.
		webView = new WebView(context.createConfigurationContext(new Configuration()));
		String lang;
		try {
			Configuration configuration = getResources().getConfiguration();
			LocaleListCompat locales = ConfigurationCompat.getLocales(configuration);
			// Only the language of the first locale is used; an empty language or any failure
			// falls back to "en".
			lang = locales.get(0).getLanguage();
			if (lang.isEmpty()) {
				lang = "en";
			}
		} catch (Throwable ignored) {
			lang = "en";
		}

		// For example, policy "myps_policy.html" with language "fr" gives
		// "myps/fr/myps_policy.html", which is split at its last separator into folder "myps/fr"
		// and file "myps_policy.html".
		final String pagePath = "myps/" + lang + "/" + policy;
		final String file = pagePath
				.contains(File.separator) ? pagePath
				.substring(pagePath.lastIndexOf(File.separator) + 1) : pagePath;
		final String folder = pagePath
				.contains(File.separator) ? pagePath
				.substring(0, pagePath.lastIndexOf(File.separator)) : "";

		boolean contains = false;
		try {
			// If listing the assets fails, contains stays false and the English copy is loaded.
			contains = Arrays.asList(getResources().getAssets()
					.list(folder)).contains(file);
		} catch (Throwable ignored) {
		}

		webView.loadUrl("file:///android_asset/" + (contains ?
				pagePath : "myps/en/" + policy));
		webView.setLongClickable(false);
		// Long presses are turned off both by the flag and by a listener.
		webView.setOnLongClickListener(new LongClickListener(0));
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The client receives this activity, the hex text color and the context.
		webView.setWebViewClient(new PolicyWebViewClient(this, textColor, context));

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);

		return webView;
	}

	public final void showPolicy(String policy) {
		try {
			//noinspection all
			String textColor = String.format("#%06x", 0xFFFFFF & ContextCompat.getColor(this, R.color.cardview_title));

			WebView webText = loadPolicyPage(this, policy, textColor);
			LinearLayout layout = findViewById(R.id.mainPageLayout);
			layout.addView(webText);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypspolicy);

		// Any value other than 1, including a missing extra that defaults to 0, shows the general
		// policy.
		if (getIntent().getIntExtra("view", DEFAULT_INT) != 1) {
			showPolicy("myps_policy.html");

			UiUtils.ToolbarHelper.setToolbarTitle(this, getString(R.string.privacy_policy));
		} else {
			showPolicy("myps_policy_account.html");

			UiUtils.ToolbarHelper.setToolbarTitle(this, getString(R.string.my_ps_privacy_account));
		}
	}
}
