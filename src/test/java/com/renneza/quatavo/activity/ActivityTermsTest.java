/*
 * Opens ActivityTerms with the "view" extra that picks the page, and checks the toolbar title. It
 * then reads the bundled HTML asset that the WebView loaded and searches it for a known heading.
 * The helper open returns that asset's text, following the URL the WebView last loaded.
 */
package com.renneza.quatavo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.renneza.quatavo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ActivityTermsTest {

    private String open(int view, int title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTerms.class).putExtra("view", view);
        ActivityTerms terms = Robolectric.buildActivity(ActivityTerms.class, intent).setup().get();
        assertEquals(terms.getString(title), ((Toolbar) terms.findViewById(R.id.toolbar)).getTitle().toString());
        // The WebView is expected as the first child of the R.id.linear layout.
        WebView page = (WebView) ((LinearLayout) terms.findViewById(R.id.linear)).getChildAt(0);
        String url = shadowOf(page).getLastLoadedUrl();
        String asset = url.substring("file:///android_asset/".length());
        try (InputStream in = terms.getAssets().open(asset)) {
            // "\A" matches only at the start of input, so next() returns the whole stream as one
            // token.
            return new Scanner(in).useDelimiter("\\A").next();
        }
    }

    @Test
    public void showsTheBundledPolicyAndDisclosure() throws Exception {
        assertTrue(open(0, R.string.feature_privacy_policy).contains("Privacy Policy"));
        assertTrue(open(1, R.string.setting_credits_usage).contains("Credits and usage"));
    }
}
