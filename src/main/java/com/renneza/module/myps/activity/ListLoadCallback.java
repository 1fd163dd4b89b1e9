/*
 * Receives the result of loading the app list on the activate screen and updates its list, empty
 * view and loading view. A successful load fills the list with a ScanEntryAdapter. An error clears
 * the list and shows the empty view, and for an unauthorized error it also offers the offline
 * dialog.
 */
package com.renneza.module.myps.activity;

import app.dialog.DialogActionListener;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.renneza.quatavo.R;
import com.renneza.module.myps.LicenseManager;
import exceptions.UnauthorizedException;
import model.AppInfo;
import ui.common.UiUtils;

public final class ListLoadCallback {
    public final MYPSActivate activity;
    public final RecyclerView list;
    public final LinearLayout emptyView;
    public final LinearLayout loadingView;

    public ListLoadCallback(MYPSActivate mYPSActivate, RecyclerView list, LinearLayout emptyView, LinearLayout loadingView) {
        this.activity = mYPSActivate;
        this.list = list;
        this.emptyView = emptyView;
        this.loadingView = loadingView;
    }

        public final void onError(Throwable error) {
        MYPSActivate activity = this.activity;
        if (!activity.isActive()) {
            return;
        }
        this.list.setAdapter(null);
        // The values 0 and 8 are View.VISIBLE and View.GONE.
        this.emptyView.setVisibility(0);
        this.loadingView.setVisibility(8);
        if (error instanceof UnauthorizedException) {
            try {
                // ActionClickListener type 0 leads to the login screen in auth mode and closes
                // this activate screen.
                LicenseManager.showOfflineDialog(activity, true, new ActionClickListener(0, this), new DialogActionListener(2, this));
            } catch (Exception e) {
                UiUtils.ToastHelper.showToast(activity, activity.getString(R.string.sync_auth_error));
            }
        }
    }

        public final void onSuccess(ArrayList<AppInfo> appInfos) {
        MYPSActivate activity = this.activity;
        if (activity.isActive()) {
            this.list.setAdapter(new ScanEntryAdapter(activity, appInfos, activity));
            int i = 8;
            // The empty view appears only for an empty list, and the loading view is hidden in
            // either case.
            this.emptyView.setVisibility(appInfos.isEmpty() ? 0 : i);
            this.loadingView.setVisibility(i);
        }
    }
}
