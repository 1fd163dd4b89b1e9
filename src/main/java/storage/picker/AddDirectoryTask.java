/*
 * Lists a directory's children and pushes them onto the adapter as a new navigation level.
 * doInBackground builds the sorted DirectoryListing. onPostExecute appends it to adapter.roots and
 * reports to the picker callback, passing the directory name as the breadcrumb label and the row
 * count under the current query. It then refreshes the list.
 */
package storage.picker;

import app.async.CallbackTask;

import java.io.File;

public final class AddDirectoryTask extends CallbackTask {

    public final FileListAdapter adapter;
    public final File directory;

    public AddDirectoryTask(final FileListAdapter adapter, final File directory) {
        this.adapter = adapter;
        this.directory = directory;
    }

    @Override
    public final Object doInBackground() {
        final FileListAdapter.DirectoryListing root = new FileListAdapter.DirectoryListing(directory.getAbsolutePath(), FileListAdapter.listChildren(directory));
        return root;
    }

    @Override
    public final void onPostExecute(Object object) {
        final FileListAdapter.DirectoryListing root = (FileListAdapter.DirectoryListing) object;
        adapter.roots.add(root);
        adapter.callback.onListChanged(directory.getName(), adapter.roots.size(), root.filter(adapter.query).length, true);
        adapter.notifyDataSetChanged();
    }
}
