/*
 * Handles confirm-style dialog clicks for several screens in one class: kind picks the action,
 * target is the object acted on, and payload carries the data that action needs. The actions queue
 * a ToggleDeviceTask for a picked directory, open a link or an update URL in another app, remove a
 * device from an account, or show a progress dialog before a delayed activation step. Unlike
 * ActionClickListener, any kind other than 0 to 3 falls through to the update case.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.updater.UpdateManager;
import app.util.AndroidUtils;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.quatavo.utility.adapter.ScanArgs;
import com.renneza.quatavo.utility.adapter.ToggleDeviceTask;
import com.renneza.module.myps.activity.AccountListAdapter;
import com.renneza.module.myps.activity.ActivateCallback;
import com.renneza.module.myps.activity.RemoveCallback;
import com.renneza.module.myps.activity.DelayedAction;

import lists.ListUtils;

import model.UpdateInfo;
import model.DeviceActivation;

import storage.picker.FileListAdapter;

import ui.common.ProgressDialogBuilder;

import java.util.ArrayList;

public final class MultiActionClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Object target;
    public final Object payload;

    // region: CONSTRUCTOR

    public MultiActionClickListener(Object target, int kind, Object payload) {
        // The constructor takes its arguments in the order target, kind, payload, which differs
        // from the field order.
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // endregion: CONSTRUCTOR

    // region: DISPATCH

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final int kind = this.kind;
        final Object target = this.target;
        final Object payload = this.payload;

        switch (kind) {
            case 0: { // StatefulDialogBuilder confirm
                final StatefulDialogBuilder builder = (StatefulDialogBuilder) target;
                final ScanArgs args = (ScanArgs) payload;
                final String rootParent;

                FileListAdapter adapter = builder.state.adapter;
                if (adapter != null) {
                    ArrayList<FileListAdapter.DirectoryListing> roots = adapter.roots;
                    // With roots present, rootParent is the path of the entry that
                    // ListUtils.fromEnd(1, roots) returns. With an empty list it is the empty
                    // string, so the target path becomes a slash followed by the file name.
                    rootParent = roots.isEmpty() ? "" : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, roots)).path;
                } else {
                    rootParent = null;
                }

                final DetailsAdapter.Owner callback = args.owner;
                // The progress dialog is shown before the task is queued, and the confirm dialog
                // is dismissed only after execute returns.
                args.progressDialog.showDialog();
                DetailsAdapter.Item item = args.item;
                final String originalPath = item.match.getFileMatch().getFilePath();
                // Joins rootParent and the file name: rootParent /sdcard/Music with name a.mp3
                // gives /sdcard/Music/a.mp3. originalPath keeps the file's current full path.
                final String targetPath = rootParent + "/" + item.match.getFileMatch().getFileName();
                final ToggleDeviceTask task = new ToggleDeviceTask(callback, item, targetPath, originalPath, args.progressDialog, args.result);
                args.executor.execute(task);
                dialog.dismiss();
                break;
            }
            case 1: { // DetailsAdapter open link
                final String url = (String) payload;
                final Context context = ((DetailsAdapter) target).context;
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK lets startActivity work from a context that is not an Activity.
                    // NO_HISTORY keeps the opened activity off the back stack once the user leaves
                    // it, and MULTIPLE_TASK together with NEW_TASK starts it in a new task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    context.startActivity(i);
                } catch (Exception e) {
                    // Any exception from parsing the URL or starting the activity, such as no app
                    // handling the link, ends in a toast instead of a crash.
                    AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.error_unknown));
                }
                break;
            }
            case 2: { // AccountListAdapter remove account
                final AccountListAdapter listAdapter = (AccountListAdapter) target;
                final DeviceActivation acc = (DeviceActivation) payload;
                final RemoveCallback callback = new RemoveCallback(listAdapter, acc);
                // Removal is handed to the account manager, with a RemoveCallback built from the
                // adapter and the account being removed.
                listAdapter.accountManager.removeDevice(true, false, callback, acc.getId());
                break;
            }
            case 3: { // MYPSActivate show progress, then run the delayed action
                final ActivateCallback callback = (ActivateCallback) target;
                final Context context = callback.activity;
                final ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(context);
                progressDialog.setMessageText(context.getString(R.string.accounts_activated));
                progressDialog.showDialog();
                // new Handler() binds to the calling thread's Looper, which is the UI thread for a
                // dialog click, so DelayedAction runs there after 1500 ms. The progress dialog is
                // already showing when the delay starts. payload must be the Intent passed on.
                new Handler().postDelayed(new DelayedAction(callback, progressDialog, (Intent) payload, 0), 1500);
                break;
            }
            default: { // UpdateManager open download URL
                // Reached for every kind outside 0 to 3, so target must be an UpdateManager and
                // payload an UpdateInfo.
                final UpdateManager manager = (UpdateManager) target;
                final UpdateInfo updateInfo = (UpdateInfo) payload;
                final Context context = manager.context;
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.url)));
                } catch (Exception e) {
                    AndroidUtils.ToastHelper.showToast(context, context.getString(R.string.error_unknown));
                }
                break;
            }
        }
    }

    // endregion: DISPATCH
}
