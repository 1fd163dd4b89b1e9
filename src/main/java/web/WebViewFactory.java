/*
 * Builds a WebView for an HTML page from the app's assets. create looks in the asset folder named
 * by the language and uses "language/asset" when that folder lists the page, otherwise the bare
 * asset path. The view is transparent, ignores long presses, runs JavaScript and has file access
 * off. Its client recolours every anchor once a page finishes, and hands each navigation request
 * to an ACTION_VIEW intent instead of loading it.
 */
package web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;

/**
 * A WebView showing a page bundled in the assets: the page in the language's folder when there
 * is one, else the page itself. Links take the given CSS colour and open outside the WebView.
 */
public final class WebViewFactory {

    @SuppressLint("SetJavaScriptEnabled")
    public static WebView create(Context context, String asset, String linkColor, String language) {
        String path = asset;
        try {
            // If listing the folder throws, path stays the bare asset name; e.g. language "de"
            // with "de/help.html" present gives path "de/help.html".
            if (Arrays.asList(context.getAssets().list(language)).contains(asset)) path = language + "/" + asset;
        } catch (Exception ignored) {
        }
        WebView webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLongClickable(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // linkColor is spliced into the script between single quotes, so it has to be a
                // plain CSS colour value without quotes, such as #3366ff.
                view.evaluateJavascript("(function(){var a=document.getElementsByTagName('a');"
                        + "for(var i=0;i<a.length;i++)a[i].style.color='" + linkColor + "';})()", null);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // Returning true stops the WebView from loading the URL itself, also when no
                // activity can open it and the exception is only printed.
                return true;
            }
        });
        webView.loadUrl("file:///android_asset/" + path);
        return webView;
    }
}
