/*
 * Handles a dialog button by switching on an integer kind fixed at construction, which decides how
 * owner and argument are cast and used. Kind 0 stores the monitor hint flag and has the adapter
 * confirm monitoring the item. Kind 1 opens a URL in an external viewer. Kind 2 activates with the
 * license item's key. Any other kind shows a loading dialog and posts a SwitchingRunnable. Callers
 * must pair each kind with matching owner and argument types, or the casts throw
 * ClassCastException.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.statistics.AppUtils;

import com.renneza.module.myps.activity.EntryListAdapter;
import com.renneza.module.myps.activity.MYPSActivate;
import com.renneza.module.myps.activity.MYPSDelete;

import license.LicenseItem;
import dialogs.LoadingDialog;
import tasks.SwitchingRunnable;

public final class ActionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object owner;
    public final Object argument;

    public ActionClickListener(Object owner, int kind, Object argument) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                AppDetailsAdapter adapter = (AppDetailsAdapter) owner;
                AppDetailsAdapter.Item item = (AppDetailsAdapter.Item) argument;

                adapter.preferences.putBoolean("hint_monitor", true);
                adapter.confirmMonitor(item);
                break;
            case 1:
                String url = (String) argument;
                Context context = ((AppDetailsAdapter) owner).context;
                // Any exception from starting the activity, such as no app handling the URL, ends
                // in a toast instead of a crash.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    // no history, new task, multiple task
                    intent.addFlags(1476395008);
                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.ToastHelper.show(context, context.getString(2131886714));
                }
                break;
            case 2:
                ((MYPSActivate) ((EntryListAdapter) owner).listener).activateWithKey(((LicenseItem) argument).getKey(), false);
                break;
            default:
                MYPSDelete.DeleteCallback deleteCallback = (MYPSDelete.DeleteCallback) owner;
                Intent finalIntent = (Intent) argument;

                LoadingDialog loadingDialog = new LoadingDialog(deleteCallback.context);
                loadingDialog.setMessage(deleteCallback.context.getString(2131886678));
                loadingDialog.show();
                // The runnable receives the callback, the shown dialog and the intent, and runs
                // 1500 ms later on the Looper of the thread calling onClick.
                new Handler().postDelayed(new SwitchingRunnable(deleteCallback, loadingDialog, finalIntent, 5), 1500);
                break;
        }
    }
}
