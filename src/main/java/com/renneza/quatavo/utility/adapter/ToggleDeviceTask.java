package com.renneza.quatavo.utility.adapter;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;

import app.async.CallbackTask;
import ui.common.ProgressDialogBuilder;
import app.scan2.FileMatch;
import app.util.AndroidUtils;

/**
 * Restores a matched file to targetPath in the background. originalPath is the path the match
 * returns to if the restore fails.
 */
public final class ToggleDeviceTask extends CallbackTask {
    public final String targetPath;
    public final String originalPath;
    public final DetailsAdapter.Owner owner;
    public final DetailsAdapter.Item item;
    public final FileMatch.Result result;
    public final ProgressDialogBuilder progress;

    public ToggleDeviceTask(DetailsAdapter.Owner owner, DetailsAdapter.Item item, String targetPath, String originalPath, ProgressDialogBuilder progress, FileMatch.Result result) {
        this.owner = owner;
        this.item = item;
        this.targetPath = targetPath;
        this.originalPath = originalPath;
        this.progress = progress;
        this.result = result;
    }

    @Override
    public Object doInBackground() {
        // The path is switched first so that the store check and add below see the new path.
        item.match.getFileMatch().setFilePath(targetPath);
        // Records whether this task registered the path, so a failure removes only what this task
        // added.
        boolean addedToWhitelist = !DeviceStatus.instance.getWhitelist().isWhitelisted(null,
                item.match.getFileMatch().getFilePath());
        if (addedToWhitelist)
            DeviceStatus.instance.getWhitelist().setIgnored(item.match, false);
        FileMatch.Result pendingResult = item.match.getFileMatch().restoreTo(owner.adapter.context,
                targetPath, false);
        // Undo the registration and the path change when the restore failed
        if (pendingResult != FileMatch.Result.SUCCESS) {
            if (addedToWhitelist)
                DeviceStatus.instance.getWhitelist().remove(item.match.getFileMatch().getFilePath());
            item.match.getFileMatch().setFilePath(originalPath);
        }
        return pendingResult;
    }

    @Override
    public void onPostExecute(Object scanResult) {
        final FileMatch.Result pendingResult = (FileMatch.Result) scanResult;
        // The progress dialog is closed on both outcomes.
        progress.dismissDialog();
        if (pendingResult == FileMatch.Result.SUCCESS) {
            owner.adapter.removeItem(item, false);
            // The match store is keyed by the old path. The path is switched back briefly to
            // remove that entry, then set to targetPath again.
            item.match.getFileMatch().setFilePath(originalPath);
            DeviceStatus.instance.getThreatScanner().removePath(item.match.getFileMatch().getFilePath());
            item.match.getFileMatch().setFilePath(targetPath);

            if (owner.adapter.home != null)
                owner.adapter.home.showIgnoredMessage(item.match);
        } else {
            result.toString();
            AndroidUtils.ToastHelper.showToast(owner.adapter.context,
                    owner.adapter.context.getString(R.string.failed_t_restore));
        }
    }
}
