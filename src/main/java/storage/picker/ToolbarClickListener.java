/*
 * Dispatches the picker's toolbar buttons by mode. Mode 0, used by the cancel button, goes back to
 * the storage list. Any other mode, used by apply with 1, reports the open directory's path to the
 * listener, or an empty string when none is open.
 */
package storage.picker;

import android.view.View;

import lists.ListUtils;

import java.util.ArrayList;

public final class ToolbarClickListener implements View.OnClickListener {

    public final int mode;
    public final FilePickerView panel;

    public ToolbarClickListener(final FilePickerView panel, final int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                panel.clearEntries();
                break;
            default:
                if (panel.listener != null) {
                    final ArrayList<FileListAdapter.DirectoryListing> roots = panel.adapter.roots;
                    panel.listener.onPathSelected(roots.isEmpty() ? "" : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, roots)).path);
                }
                break;
        }
    }
}
