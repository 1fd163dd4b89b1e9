/*
 * Keeps the picker dialog's negative button in step with the picker: after each list change it is
 * enabled only when the adapter has roots. It is dimmed otherwise. The callback's arguments are
 * not used; the state is read from the builder's picker.
 */
package app.dialog;

import android.view.View;

import storage.picker.PickerListener;

import com.renneza.quatavo.R;

import storage.picker.FileListAdapter;

public final class EmptyStateButtonUpdater implements PickerListener {

    public final StatefulDialogBuilder owner;

    public EmptyStateButtonUpdater(StatefulDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final void onListChanged(String rootPath, int fileCount, int itemCount, boolean isContentsHidden) {
        final StatefulDialogBuilder builder = this.owner;

        View negativeButton = builder.view.findViewById(R.id.negative_button);
        FileListAdapter adapter = builder.state.adapter;
        // No adapter counts as empty, the same test that ActionClickListener case 0 uses to decide
        // between dismissing and stepping back.
        boolean isEmpty = adapter == null || adapter.roots.isEmpty();
        negativeButton.setEnabled(!isEmpty);
        negativeButton = builder.view.findViewById(R.id.negative_button);
        adapter = builder.state.adapter;
        isEmpty = adapter == null || adapter.roots.isEmpty();
        // Half alpha marks the disabled state visually; full alpha restores it.
        negativeButton.setAlpha(isEmpty ? 0.5f : 1f);
    }
}
