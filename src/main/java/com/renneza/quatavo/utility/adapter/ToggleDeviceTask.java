package com.renneza.quatavo.utility.adapter;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

import app.async.CallbackTask;
import ui.common.ProgressDialogBuilder;
import app.scan2.FileMatch;
import app.util.AndroidUtils;

/**
 * Restores a matched file to packageName in the background. pendingName is the path the match
 * returns to if the restore fails.
 */
public final class ToggleDeviceTask extends CallbackTask {
    public final String packageName;
    public final String pendingName;
    public final DetailsAdapter.Owner owner;
    public final DetailsAdapter.Item app;
    public final FileMatch.Result result;
    public final ProgressDialogBuilder progress;

    public ToggleDeviceTask(DetailsAdapter.Owner owner, DetailsAdapter.Item app, String packageName, String pendingName, ProgressDialogBuilder progress, FileMatch.Result result) {
        this.owner = owner;
        this.app = app;
        this.packageName = packageName;
        this.pendingName = pendingName;
        this.progress = progress;
        this.result = result;
    }

    @Override
    public Object doInBackground() {
        // The path is switched first so that the store check and add below see the new path.
        app.match.getFileMatch().setFilePath(packageName);
        // Records whether this task registered the path, so a failure removes only what this task
        // added.
        boolean toggleDeviceStatesChanged = !DeviceStatus.instance.getWhitelist().isWhitelisted(null,
                app.match.getFileMatch().getFilePath());
        if (toggleDeviceStatesChanged)
            DeviceStatus.instance.getWhitelist().setIgnored(app.match, false);
        FileMatch.Result pendingResult = app.match.getFileMatch().restoreTo(owner.adapter.context,
                packageName, false);
        // Undo the registration and the path change when the restore failed
        if (pendingResult != FileMatch.Result.SUCCESS) {
            if (toggleDeviceStatesChanged)
                DeviceStatus.instance.getWhitelist().remove(app.match.getFileMatch().getFilePath());
            app.match.getFileMatch().setFilePath(pendingName);
        }
        return pendingResult;
    }

    @Override
    public void onPostExecute(Object scanResult) {
        final FileMatch.Result pendingResult = (FileMatch.Result) scanResult;
        // The progress dialog is closed on both outcomes.
        progress.dismissDialog();
        if (pendingResult == FileMatch.Result.SUCCESS) {
            owner.adapter.removeItem(app, false);
            // The match store is keyed by the old path. The path is switched back briefly to
            // remove that entry, then set to packageName again.
            app.match.getFileMatch().setFilePath(pendingName);
            DeviceStatus.instance.getThreatScanner().removePath(app.match.getFileMatch().getFilePath());
            app.match.getFileMatch().setFilePath(packageName);

            if (owner.adapter.home != null)
                owner.adapter.home.showIgnoredMessage(app.match);
        } else {
            result.toString();
            AndroidUtils.ToastHelper.showToast(owner.adapter.context,
                    owner.adapter.context.getString(R.string.failed_t_restore));
        }
    }
}
