/*
 * Keeps the picker's controls in step with the adapter after every navigation or search change,
 * and forwards each change to the FilePickerView's own listener. onListChanged derives the
 * breadcrumbs, hint panel, apply button, loading view and empty hint from the new depth and
 * visible row count. fadeInHint shows the loading indicator before asynchronous work.
 */
package storage.picker;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import ui.ScrollRunnable;

public final class PickerCallback implements PickerListener {

    public final FilePickerView owner;
    public final Button confirmButton;
    public final RecyclerView listView;
    public final LinearLayout hintPanel, breadcrumbs;
    public final HorizontalScrollView breadcrumbScroll;

    public PickerCallback(final FilePickerView owner, final RecyclerView listView, final LinearLayout hintPanel, final LinearLayout breadcrumbs, final HorizontalScrollView breadcrumbScroll, final Button confirmButton) {
        this.owner = owner;
        this.listView = listView;
        this.hintPanel = hintPanel;
        this.breadcrumbs = breadcrumbs;
        this.breadcrumbScroll = breadcrumbScroll;
        this.confirmButton = confirmButton;
    }

    @Override
    public final void onListChanged(String path, final int pathCount, final int childCount, final boolean resetSearch) {
        final boolean isRootDir = pathCount == 0;

        // resetSearch ends in a ListFilter with an empty query, whose publishResults calls this
        // method again with resetSearch false, so the repeat stops there.
        if (resetSearch)
            owner.resetSearch();
        listView.scrollToPosition(0);

        hintPanel.setVisibility(isRootDir ? View.GONE : View.VISIBLE);

        if (isRootDir) {
            breadcrumbs.removeAllViews();
        } else {
            // A non-null path means one level was pushed, so a breadcrumb is appended and bound to
            // the depth it opened. A null path means levels were popped or only the filter
            // changed, so breadcrumbs beyond pathCount are removed; e.g. 4 breadcrumbs at
            // pathCount 2 leave the first 2.
            if (path != null) {
                View pathBar = owner.inflater.inflate(R.layout.item_folderpath, null, false);
                TextView text = pathBar.findViewById(R.id.text);
                text.setText(">  " + path);
                text.setOnClickListener(new RemoveEntryListener(owner, pathCount));
                breadcrumbs.addView(pathBar);
                FilePickerView.highlightLast(owner, breadcrumbs);
                breadcrumbs.postDelayed(new ScrollRunnable(breadcrumbScroll), 100);
            } else {
                for (int i = breadcrumbs.getChildCount() - 1; i >= pathCount; i--)
                    breadcrumbs.removeViewAt(i);
                FilePickerView.highlightLast(owner, breadcrumbs);
                breadcrumbs.postDelayed(new ScrollRunnable(breadcrumbScroll), 100);
            }
        }

        // Selection needs an open directory with at least one visible entry.
        confirmButton.setEnabled(!isRootDir && childCount > 0);
        confirmButton.setAlpha(isRootDir || childCount == 0 ? 0.5f : 1);

        owner.rootView.findViewById(R.id.folder_picker_loading).animate().alpha(0).setDuration(100);
        // The empty hint appears only inside a directory with no visible entries, e.g. when a
        // search matches nothing.
        owner.rootView.findViewById(R.id.folder_picker_hint).setVisibility(pathCount > 0 && childCount == 0 ? View.VISIBLE : View.GONE);

        if (owner.listener != null)
            owner.listener.onListChanged(path, pathCount, childCount, resetSearch);
    }

    public final void fadeInHint() {
        owner.rootView.findViewById(R.id.folder_picker_loading).animate().alpha(1).setDuration(100);
    }
}
