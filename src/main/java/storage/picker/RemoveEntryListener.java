/*
 * Handles a tap on a breadcrumb by returning to the level it was created for. position is the size
 * of roots just after that level was pushed, so the stack is cut back to that many entries.
 */
package storage.picker;

import android.view.View;

import lists.ListUtils;

import java.util.ArrayList;

public final class RemoveEntryListener implements View.OnClickListener {

    public final FilePickerView panel;
    public final int position;

    public RemoveEntryListener(final FilePickerView panel, final int position) {
        this.panel = panel;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        if (panel.adapter != null) {
            final ArrayList<FileListAdapter.DirectoryListing> roots = panel.adapter.roots;
            // Tapping the breadcrumb of the current level does nothing. With 4 levels and position
            // 2, entries 2 and 3 are removed, leaving 2, and the callback trims the breadcrumbs to
            // match.
            if (roots.size() != position) {
                // Drop every level below the clicked breadcrumb
                if (roots.size() > position)
                    roots.subList(position, roots.size()).clear();

                panel.adapter.callback.onListChanged(null, roots.size(),
                        roots.isEmpty() ? 0 : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, roots)).filter(panel.adapter.query).length, true);
                panel.adapter.notifyDataSetChanged();
            }
        }
    }
}
