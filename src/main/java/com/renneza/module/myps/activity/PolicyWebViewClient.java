/*
 * WebView client for the policy screen. It recolors every link after a page loads and opens any
 * link the user follows outside the WebView through an ACTION_VIEW intent.
 */
package com.renneza.module.myps.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class PolicyWebViewClient extends WebViewClient {
    public final MYPSPolicy policy;
    /**
     * Spliced into a single-quoted script literal, so it must be a CSS color value with no quote
     * characters.
     */
    public final String linkColor;
    public final MYPSPolicy activity;

    public PolicyWebViewClient(MYPSPolicy policy, String linkColor, MYPSPolicy activity) {
        this.policy = policy;
        this.linkColor = linkColor;
        this.activity = activity;
    }

    @Override
    @SuppressLint({"ObsoleteSdkInt"})
    public final void onPageFinished(WebView webView, String str) {
        WebView webView2 = this.policy.webView;
        // Recolor all links on the loaded page
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:(function() {");
        sb.append("var elements = document.getElementsByTagName('a');");
        sb.append("for (var i = 0; i < elements.length; i++) {");
        sb.append("elements[i].style.color = '" + linkColor + "';");
        sb.append("}");
        sb.append("})()");
        String sb2 = sb.toString();
        // The script runs in the policy screen's web view, not in the webView argument passed to
        // this callback.
        webView2.evaluateJavascript(sb2, null);
        super.onPageFinished(webView, str);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", webResourceRequest.getUrl()));
            // Returning true, even when no app can open the link, keeps the WebView from
            // navigating itself.
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return true;
        }
    }
}
