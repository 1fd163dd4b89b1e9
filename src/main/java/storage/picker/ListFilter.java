package storage.picker;

import android.widget.Filter;

import lists.ListUtils;

/**
 * Filters the current level. Filter runs performFiltering on a worker thread and publishResults on
 * the UI thread.
 */
public final class ListFilter extends Filter {

    public final FileListAdapter adapter;

    public ListFilter(final FileListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final FilterResults performFiltering(CharSequence query) {
        // The listing and its filter cache are read while rows bind, so both are only touched in
        // publishResults, on the UI thread.
        return new FilterResults();
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        // Lowercased so DirectoryListing matching and the highlight in onBindViewHolder both
        // compare lowercase text.
        adapter.query = constraint.toString().toLowerCase();
        // resetSearch is false so the search field stays open while typing.
        adapter.callback.onListChanged(null, adapter.roots.size(),
                adapter.roots.isEmpty() ? 0 : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, adapter.roots)).filter(adapter.query).length, false);
        adapter.notifyDataSetChanged();
    }
}
