/*
 * Opens a storage volume as the first navigation level; EntryClickListener starts this task when a
 * mounted storage row is tapped. doInBackground lists the volume's root path. onPostExecute
 * appends the listing to adapter.roots, reports the new depth and visible row count with
 * resetSearch set, and refreshes the list.
 */
package storage.picker;

import app.async.CallbackTask;

import java.io.File;

import scan.StorageInfo;

public final class AddStorageTask extends CallbackTask {

    public final FileListAdapter adapter;
    public final StorageInfo storage;
    public final FileListAdapter.EntryViewHolder holder;

    public AddStorageTask(final FileListAdapter adapter, final StorageInfo storage, final FileListAdapter.EntryViewHolder holder) {
        this.adapter = adapter;
        this.storage = storage;
        this.holder = holder;
    }

    @Override
    public final Object doInBackground() {
        final FileListAdapter.DirectoryListing root = new FileListAdapter.DirectoryListing(storage.path, FileListAdapter.listChildren(new File(storage.path)));
        return root;
    }

    @Override
    public final void onPostExecute(Object object) {
        final FileListAdapter.DirectoryListing root = (FileListAdapter.DirectoryListing) object;
        adapter.roots.add(root);
        // The breadcrumb label is the text the tapped storage row shows, such as the internal or
        // external storage label, rather than the raw path.
        adapter.callback.onListChanged(holder.nameView.getText().toString(), adapter.roots.size(), root.filter(adapter.query).length, true);
        adapter.notifyDataSetChanged();
    }
}
