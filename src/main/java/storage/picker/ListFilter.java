package storage.picker;

import android.widget.Filter;

import lists.ListUtils;

import java.util.ArrayList;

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
        // Lowercased so DirectoryListing matching and the highlight in onBindViewHolder both
        // compare lowercase text.
        adapter.query = query.toString().toLowerCase();

        final FilterResults results = new FilterResults();
        results.values = adapter.roots.isEmpty()
                ? new ArrayList<String>()
                : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, adapter.roots)).filter(adapter.query);
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        // resetSearch is false so the search field stays open while typing.
        adapter.callback.onListChanged(null, adapter.roots.size(),
                adapter.roots.isEmpty() ? 0 : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, adapter.roots)).filter(adapter.query).length, false);
        adapter.notifyDataSetChanged();
    }
}
