/*
 * Runs the first-launch flow, and forwards straight to Home when the "firstLaunch" flag is already
 * false and "policy_accepted" is true. A CustomViewPager holds a storage-permission page and a
 * policy page from TabsPagerAdapter. Each page selection calls updatePage, which redraws the dot
 * indicator, swaps the title and description through setTextAnimated, and sets the shared action
 * button. The button is also changed from outside: by PermissionCallback from the storage page, by
 * BooleanHolder events on EventBus while the last page shows, and by permission results for
 * request code 1111. The handler is shared by the delayed text swaps and is cleared when paging
 * locks and in onDestroy.
 */
package com.renneza.quatavo.activity;

import app.scan.ThreatScanner;
import app.scan2.AppMatch;
import app.scan2.Match;
import app.textfield.ErrorHandler;
import app.util.AndroidUtils;
import app.util.BooleanHolder;
import billing.AppPreferences;


import scan.FileUtils;
import scan.rules.Rule;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.SimplePageChangeListener;
import com.renneza.quatavo.utility.adapter.TabsPagerAdapter;
import com.renneza.quatavo.utility.view.CustomViewPager;
import com.renneza.quatavo.utility.view.MainButton;

import getmodpc.dialog;
import getmodpc.update;

import listeners.FirstlaunchContinueListener;
import listeners.TextFadeRunnable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityFirstlaunch extends AppCompatActivity {
    /**
     * Set to 0 in the static block. It is the start page on a fresh launch and the lower bound for
     * stepping back in onBackPressed.
     */
    public static final int initialPageIndex;
    /**
     * Built in the constructor with the no-argument Handler, so it posts to the looper of the
     * thread that creates the activity. It carries the delayed TextFadeRunnable posts from
     * setTextAnimated.
     */
    public final Handler handler;
    public AppPreferences preferences;
    public LinearLayout pageIndicator;
    public MainButton actionButton;
    public TextView titleView, descriptionView;
    public CustomViewPager pager;

    public ActivityFirstlaunch() {
        handler = new Handler();
    }

    /**
     * Told by the storage-permission page whether access is granted: Continue follows it.
     */
    public static final class PermissionCallback {
        /**
         * Writes to activity.actionButton, so callbacks must arrive after onCreate has assigned
         * the button.
         */
        public final ActivityFirstlaunch activity;

        public PermissionCallback(ActivityFirstlaunch activity) {
            this.activity = activity;
        }

        /**
         * A grant gives a blue, enabled Continue button. A denial gives the Disabled mode and a
         * disabled button, so the flow cannot move past this page.
         */
        public void onPermissionChanged(boolean granted) {
            activity.actionButton.setMode(granted ? MainButton.Mode.Blue : MainButton.Mode.Disabled, false);
            activity.actionButton.setText(activity.getString(R.string.global_continue));
            activity.actionButton.setEnabled(granted);
        }
    }

    /**
     * Rebuilds layout params for every indicator dot: the active dot is 20dp wide, the others 7dp,
     * all 7dp tall with 3dp side margins. For example, index 1 of two dots gives widths 7dp and
     * 20dp. An index with no case below changes only the dots.
     */
    public final void updatePage(int index, boolean animate) {
        int margin = AndroidUtils.dpToPx(this, 3);
        for (int i = 0; i < pageIndicator.getChildCount(); i++) {
            View view = pageIndicator.getChildAt(i);
            view.setBackgroundResource(index == i ? R.drawable.background_page_indicator_active : R.drawable.background_page_indicator_inactive);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            params.height = AndroidUtils.dpToPx(this, 7);
            params.width = AndroidUtils.dpToPx(this, index == i ? 20 : 7);
            view.setLayoutParams(params);
        }

        switch (index) {
            case 0:
                setTextAnimated(getString(R.string.firstlaunch_warning_installed), titleView, 0.87f, animate);
                setTextAnimated(getString(R.string.firstlaunch_warning_installed_desc), descriptionView, 0.6f, animate);
                actionButton.setMode(MainButton.Mode.Blue, false);
                actionButton.setText(getString(R.string.global_continue));
                break;

            case 1:
                setTextAnimated(getString(R.string.firstlaunch_accessibility), titleView, 0.87f, animate);
                setTextAnimated(getString(R.string.firstlaunch_accessibility_desc), descriptionView, 0.6f, animate);
                actionButton.setMode(MainButton.Mode.Blue, false);
                actionButton.setText(getString(R.string.global_continue));
                break;

            case 2:
                setTextAnimated(getString(R.string.firstlaunch_camera), titleView, 0.87f, animate);
                setTextAnimated(getString(R.string.firstlaunch_camera_desc), descriptionView, 0.6f, animate);
                actionButton.setMode(MainButton.Mode.Blue, false);
                actionButton.setText(getString(R.string.global_continue));
                break;

            case 3:
                setTextAnimated(getString(R.string.firstlaunch_screen_protector), titleView, 0.87f, animate);
                setTextAnimated(getString(R.string.firstlaunch_screen_protector_desc), descriptionView, 0.6f, animate);
                actionButton.setMode(MainButton.Mode.Blue, false);
                actionButton.setText(getString(R.string.global_continue));
                actionButton.setEnabled(true);
                break;

            case 4:
                // Cases 4 and 5 lock swiping and drop pending text posts before fading out the
                // title, description and dots. This stops a queued TextFadeRunnable from bringing
                // text back over the page's own content.
                pager.setPagingEnabled(false);
                handler.removeCallbacksAndMessages(null);
                // With animate false the fades take 0ms, which is the path used by the first
                // updatePage call from onCreate.
                AndroidUtils.ScrollerFader.fadeOut(titleView, animate ? 200 : 0, false);
                AndroidUtils.ScrollerFader.fadeOut(descriptionView, animate ? 200 : 0, false);
                AndroidUtils.ScrollerFader.fadeOut(pageIndicator, animate ? 200 : 0, false);
                actionButton.setMode(MainButton.Mode.Disabled, !animate);
                actionButton.setText(getString(R.string.global_continue));
                // Continue is only enabled once storage access is already held. From Android 11
                // (R) this is checked through FileUtils.hasAllFilesAccess().
                actionButton.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? FileUtils.hasAllFilesAccess() : FileUtils.hasStoragePermission(this));
                break;

            case 5:
                pager.setPagingEnabled(false);
                handler.removeCallbacksAndMessages(null);
                // Unlike case 4, this case always fades over 200ms. The Agree button stays
                // disabled until onMessageEvent receives a true BooleanHolder.
                AndroidUtils.ScrollerFader.fadeOut(titleView, 200, false);
                AndroidUtils.ScrollerFader.fadeOut(descriptionView, 200, false);
                AndroidUtils.ScrollerFader.fadeOut(pageIndicator, 200, false);
                actionButton.setMode(MainButton.Mode.Disabled, false);
                actionButton.setText(getString(R.string.global_agree));
                actionButton.setEnabled(false);
                break;
        }
    }

    /**
     * Starts a 200ms fade to alpha 0 at once, then posts a TextFadeRunnable carrying the new text
     * and target alpha after the same 200ms, or immediately when not animated. updatePage passes
     * 0.87 for titles and 0.6 for descriptions.
     */
    public final void setTextAnimated(String text, TextView textView, float alpha, boolean animate) {
        int duration = 200;
        textView.animate().alpha(0).setDuration(duration);
        handler.postDelayed(new TextFadeRunnable(textView, text, alpha), animate ? duration : 0);
    }

    /**
     * Copies any launch extras into a new Bundle so Home receives them. finish() removes this
     * activity so Back from Home does not return here.
     */
    public final void openHome(boolean animate) {
        Intent home = new Intent(this, Home.class);
        Bundle extras = getIntent().getExtras();
        if (extras != null) home.putExtras(new Bundle(extras));
        startActivity(home);
        if (animate) overridePendingTransition(R.anim.in, R.anim.out);
        finish();
    }

    @Override
    public final void onBackPressed() {
        // Steps back one page only when the current index is above initialPageIndex and below the
        // pager's child view count minus 2. For example, with 5 child views only indices 1 and 2
        // step back. Any other case falls through to the default Back behaviour.
        if (pager != null && pager.getCurrentItem() > initialPageIndex &&
                pager.getCurrentItem() < pager.getChildCount() - 2)
            pager.setCurrentItem(Math.max(0, pager.getCurrentItem() - 1), true);
        else super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        dialog.daIvik(this);
        update.daIvik(this);
        super.onCreate(savedInstanceState);

        /* Setup app preferences */
        preferences = new AppPreferences(this);
        // A missing "firstLaunch" reads as true and a missing "policy_accepted" reads as false. A
        // fresh install therefore starts at page 0, and a user who never accepted comes back here.
        boolean firstLaunch = preferences.preferences.getBoolean("firstLaunch", true);
        boolean policyAccepted = preferences.preferences.getBoolean("policy_accepted", false);

        if (firstLaunch || !policyAccepted) {

            // Register EventBus for listening to BooleanHolder
            EventBus.getDefault().register(this);

            // The flag is cleared at once, so a relaunch before accepting skips to the policy page
            // instead of replaying the whole flow.
            preferences.putBoolean("firstLaunch", false);
            setContentView(R.layout.activity_firstlaunch);
            try {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.secondBackground));
            } catch (Exception ignored) {
            }

            if (firstLaunch) {
                preferences.putInt(6607, "first_version_code");

                // Report that the device has never been scanned yet
                try {
                    // Adds a WARNING-level "NeverScanned" result to the device's threat scanner.
                    // Any exception is swallowed so the first-launch screen still opens.
                    AppMatch match = new AppMatch("com.renneza.quatavo.never_scanned");
                    ThreatScanner.RiskLevel severity = ThreatScanner.RiskLevel.WARNING;
                    match.escalateType(severity);
                    match.addTag(new Rule.ThreatDescriptor("NeverScanned", severity));
                    DeviceStatus.instance.getThreatScanner().addResult(new Match(match), true, true, false, false);
                } catch (Exception ignored) {
                }
            }

            /* Setup Viewpager */
            TabsPagerAdapter.PolicyFragment fragmentPolicy = new TabsPagerAdapter.PolicyFragment();
            // The policy page reports through ErrorHandler and the storage page through
            // PermissionCallback, both holding this activity.
            fragmentPolicy.policyCallback = new ErrorHandler(this);
            TabsPagerAdapter.PermissionFragment fragmentStoragePermission = new TabsPagerAdapter.PermissionFragment();
            fragmentStoragePermission.callback = new PermissionCallback(this);
            TabsPagerAdapter fragmentAdapter = new TabsPagerAdapter(getSupportFragmentManager());
            // The order is relied on: storage is index 0 and policy is last. Both onMessageEvent
            // and the returning-user start position treat the last index as the policy page.
            fragmentAdapter.pages.add(fragmentStoragePermission);
            fragmentAdapter.pages.add(fragmentPolicy);

            pager = findViewById(R.id.pager);
            pager.setAdapter(fragmentAdapter);
            pager.setPagingEnabled(true);
            // Returning users who have not accepted land directly on the last page, the policy
            // page.
            pager.setCurrentItem(firstLaunch ? initialPageIndex : fragmentAdapter.pages.size() - 1);
            pager.animate().alpha(1).setDuration(200);
            // The offscreen limit equals the page count, so the pager keeps every page alive and
            // their callbacks stay attached.
            pager.setOffscreenPageLimit(fragmentAdapter.pages.size());
            pager.addOnPageChangeListener(new SimplePageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updatePage(position, true);
                }
            });

            /* Main action button */
            actionButton = findViewById(R.id.frontbutton);
            // Enabled only on a fresh launch; for returning users the button waits for a
            // BooleanHolder event.
            actionButton.setEnabled(firstLaunch);
            actionButton.clickArea.setOnClickListener(new FirstlaunchContinueListener(this, fragmentAdapter));

            /* Title */
            titleView = findViewById(R.id.title);
            // Returning users land on the policy page, where this text is not used, so it starts
            // invisible.
            titleView.setVisibility(firstLaunch ? View.VISIBLE : View.INVISIBLE);

            /* Description */
            descriptionView = findViewById(R.id.description);
            descriptionView.setVisibility(firstLaunch ? View.VISIBLE : View.INVISIBLE);

            /* Page indicator */
            pageIndicator = findViewById(R.id.pageIndicator);
            int count = fragmentAdapter.pages.size();
            int margin = AndroidUtils.dpToPx(ActivityFirstlaunch.this, 3);
            // Creates one dot per adapter page with dot 0 marked active. The updatePage call below
            // then corrects the active dot for the actual start page.
            for (int i = 0; i < count; i++) {
                View view = new View(ActivityFirstlaunch.this);
                view.setBackgroundResource(i == 0 ? R.drawable.background_page_indicator_active : R.drawable.background_page_indicator_inactive);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(margin, 0, margin, 0);
                params.height = AndroidUtils.dpToPx(ActivityFirstlaunch.this, 7);
                params.width = AndroidUtils.dpToPx(ActivityFirstlaunch.this, i == 0 ? 20 : 7);
                view.setLayoutParams(params);
                pageIndicator.addView(view);
            }

            // Passing animate false applies the first page's text and button state without the
            // 200ms delay.
            updatePage(pager.getCurrentItem(), false);
        } else {
            // Starts Home without the custom transition.
            openHome(false);
        }
    }

    @Override
    public final void onDestroy() {

        // EventBus unsubscribe
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Clearing after super.onDestroy() still prevents any pending TextFadeRunnable from
        // touching views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the main thread and acts only while the last adapter page (the policy page) is
     * current. A true value gives a blue, enabled Agree button; false disables it. A
     * NullPointerException from the pager, adapter or button is caught and printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BooleanHolder holder) {
        try {
            if (pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                actionButton.setMode(holder.value ? MainButton.Mode.Blue : MainButton.Mode.Disabled, false);
                actionButton.setText(getString(R.string.global_agree));
                actionButton.setEnabled(holder.value);
            }
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as for a cancelled request, throws
        // ArrayIndexOutOfBoundsException, a subclass of the caught type. The fallback then
        // re-reads the storage permission. A denial with a non-empty array leaves the button
        // unchanged.
        if (requestCode == 1111) {
            try {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    actionButton.setMode(MainButton.Mode.Green, false);
                    actionButton.setText(getString(R.string.global_continue));
                    actionButton.setEnabled(true);
                }
            } catch (IndexOutOfBoundsException e) {
                boolean hasPermission = FileUtils.hasStoragePermission(this);
                actionButton.setMode(hasPermission ? MainButton.Mode.Green : MainButton.Mode.Disabled, false);
                actionButton.setEnabled(hasPermission);
            }
        }
    }

    static {
        initialPageIndex = 0;
    }
}
