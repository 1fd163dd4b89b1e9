/*
 * Screen for entering a license key. onCreate loads the user's purchases into a vertical list, and
 * submitKey sends a typed key either for verification or for activation. Both use the
 * LicenseManager created in onCreate, and their results come back through ListLoadCallback and
 * ActivateCallback.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.FilteredLicensesCallback;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;


import ui.common.ProgressDialogBuilder;
import ui.common.UiUtils.ToastHelper;
import ui.common.UiUtils.ToolbarHelper;

public class MYPSActivate extends BaseActivity {
    public static final int REQUEST_MODE = 0;

    public LicenseManager manager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window when the keyboard opens, so the focused field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_myps_activate);

        ToolbarHelper.setToolbarTitle(this, getString(R.string.myps_title));

        manager = new LicenseManager(this);

        findViewById(R.id.activate).setOnClickListener(new ClickHandler(0, this));

        try {
            LinearLayout loadingLayout = findViewById(R.id.loadingLayout);
            LinearLayout mypsEmpty = findViewById(R.id.mypsEmpty);
            RecyclerView keysList = findViewById(R.id.keysList);
            keysList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            keysList.setItemAnimator(null); // no item animations

            // FilteredLicensesCallback sits between the purchase fetch and ListLoadCallback, which
            // receives the list, the empty view and the loading view.
            manager.fetchPurchases(true, new FilteredLicensesCallback(manager, new ListLoadCallback(this, keysList, mypsEmpty, loadingLayout)));
        } catch (Throwable t) {
            finishActivity(true);
            ToastHelper.showToast(this, getString(R.string.myps_error_generic));
        }
    }

    public final void submitKey(String text, boolean verifyOnly) {
        // A null key does nothing. Otherwise a progress dialog is shown before the request, and
        // ActivateCallback dismisses it. The key is upper-cased for the request, so "ab12" is sent
        // as "AB12".
        if (text != null) {
            ProgressDialogBuilder progress = new ProgressDialogBuilder(this);
            progress.setMessageText(getString(R.string.title_please_wait_dots));
            progress.showDialog();
            final ActivateCallback callback = new ActivateCallback(this, progress, text);
            if (verifyOnly) {
                manager.verifyCode(true, text.toUpperCase(), callback);
            } else {
                manager.activate(true, text.toUpperCase(), callback);
            }
        }
    }
}
