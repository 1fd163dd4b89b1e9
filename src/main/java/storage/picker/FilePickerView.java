/*
 * Builds and drives the folder-picker panel, either inside a given layout or over a Home
 * activity's content view. initViews looks up the picker views, wires the buttons and the search
 * field, and creates the FileListAdapter with a PickerCallback that keeps breadcrumbs, hints and
 * the apply button in step. onBackPressed, resetSearch and clearEntries change the adapter's roots
 * stack or query, and the callback then refreshes the panel. listener receives close, selection
 * and list-change events.
 */
package storage.picker;

import app.textfield.ClickHandler;

import app.util.AndroidUtils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;

import lists.ListUtils;


public final class FilePickerView {

    /**
     * Null until initViews reaches its end, and stays null if the root could not be queried; this
     * is why the methods below check it.
     */
    public FileListAdapter adapter;
    public EditText searchField;
    public LinearLayout pathBar;

    public final LayoutInflater inflater;
    public final PickerListener listener;
    public final Context context;
    public final View rootView;
    /**
     * True for the layout-hosted picker. It is also passed to the adapter as hideSystem, so the
     * embedded picker lists no /system or /vendor entries and adds no bottom padding.
     */
    public final boolean embedded;

    public FilePickerView(final Context context, final RelativeLayout root, final PickerListener embeddedListener) {
        inflater = LayoutInflater.from(context);
        this.listener = embeddedListener;
        this.context = context;
        rootView = root;
        embedded = true;

        // Embedded pickers get a list at least 50 dp tall; the one over Home uses 210 dp.
        initViews(50);
    }

    public FilePickerView(final Home context, final PickerListener listener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.context = context;
        rootView = context.findViewById(android.R.id.content).getRootView();
        embedded = false;

        initViews(210);
    }

    /**
     * Shows the last breadcrumb at full opacity and the rest at 0.6, so the current level stands
     * out; each child must contain a TextView with id text.
     */
    public static void highlightLast(final FilePickerView panel, final LinearLayout pathBar) {
        for (int i = 0; i < pathBar.getChildCount(); i++) {
            View breadcrumb = pathBar.getChildAt(i);
            TextView text = breadcrumb.findViewById(R.id.text);
            text.setAlpha(i == pathBar.getChildCount() - 1 ? 1.0f : 0.6f);
        }
    }

    public final void onBackPressed() {
        // A missing adapter counts as being at the storage list, so Back closes the picker.
        if (adapter != null ? adapter.roots.isEmpty() : true) {
            if (listener != null)
                listener.onClose();
        } else {
            final FileListAdapter adapter = this.adapter;
            // Pops one level; the null path tells the callback to trim breadcrumbs to the new
            // depth. The reported count is that of the revealed level under the current query, or
            // 0 at the storage list.
            adapter.roots.remove(adapter.roots.size() - 1);
            adapter.callback.onListChanged(null, adapter.roots.size(),
                    adapter.roots.isEmpty() ? 0 : ((FileListAdapter.DirectoryListing) ListUtils.fromEnd(1, adapter.roots)).filter(adapter.query).length, true);
            adapter.notifyDataSetChanged();
        }
    }

    public final void initViews(final int listHeight) {
        // Leave the views untouched if the root cannot be queried
        try {
            rootView.findViewById(R.id.folder_picker_container);
        } catch (Throwable t) {
            return;
        }

        LinearLayout hintScroll = rootView.findViewById(R.id.folder_picker_hint_scroll);
        // The hint panel starts hidden; PickerCallback shows it once a level is open.
        hintScroll.setVisibility(View.GONE);

        TextView buttonCancel = rootView.findViewById(R.id.folder_picker_cancel_button);
        buttonCancel.setOnClickListener(new ToolbarClickListener(this, 0));

        pathBar = rootView.findViewById(R.id.folder_picker_path_bar);

        searchField = rootView.findViewById(R.id.folder_picker_search_field);
        searchField.setVisibility(View.GONE);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change builds a new ListFilter; Filter.filter ends in publishResults, which
                // sets the adapter query and refreshes the list.
                if (adapter != null)
                    new ListFilter(adapter).filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only dismisses the keyboard and is consumed, because the filter already
                // follows every keystroke.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });

        ImageView buttonSearch = rootView.findViewById(R.id.folder_picker_search_button);
        buttonSearch.setOnClickListener(new ClickHandler(17, this));

        LinearLayout breadcrumbs = rootView.findViewById(R.id.folder_picker_breadcrumbs);
        HorizontalScrollView breadcrumbsScroll = rootView.findViewById(R.id.folder_picker_breadcrumbs_scroll);

        Button buttonExclude = rootView.findViewById(R.id.folder_picker_exclude);
        buttonExclude.setOnClickListener(new com.renneza.module.myps.activity.ClickHandler(9, this));

        Button buttonApply = rootView.findViewById(R.id.folder_picker_select);
        // Stays disabled until PickerCallback sees an open level with at least one visible row.
        buttonApply.setEnabled(false);
        buttonApply.setAlpha(0.5f);
        buttonApply.setOnClickListener(new ToolbarClickListener(this, 1));

        View emptyHint = rootView.findViewById(R.id.folder_picker_hint);
        emptyHint.setVisibility(View.GONE);

        View loading = rootView.findViewById(R.id.folder_picker_loading);
        // The loading indicator starts invisible; fadeInHint fades it in and onListChanged fades
        // it out.
        loading.setAlpha(0f);

        final FastScroller scroller = rootView.findViewById(R.id.folder_picker_fast_scroller);

        final RecyclerView recyclerView = rootView.findViewById(R.id.folder_picker_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setMinimumHeight(AndroidUtils.dpToPx(context, listHeight));
        // Creating the adapter starts the storage scan at once.
        adapter = new FileListAdapter(context, embedded,
                new PickerCallback(this, recyclerView, hintScroll, breadcrumbs, breadcrumbsScroll, buttonApply));
        recyclerView.setAdapter(adapter);

        AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, scroller);
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getRootView().getWindowToken(), 0);
        searchField.clearFocus();
    }

    /**
     * Returns to the breadcrumb bar, hides the search field and keyboard, and clears the query by
     * filtering with an empty string.
     */
    public final void resetSearch() {
        pathBar.setVisibility(View.VISIBLE);
        searchField.setVisibility(View.GONE);
        hideKeyboard();

        if (adapter != null)
            new ListFilter(adapter).filter("");
    }

    /**
     * Goes back to the storage list in one step; it does nothing when already there or when there
     * is no adapter.
     */
    public final void clearEntries() {
        if (adapter != null && !adapter.roots.isEmpty()) {
            adapter.roots.clear();
            adapter.callback.onListChanged(null, adapter.roots.size(), 0, true);
            adapter.notifyDataSetChanged();
        }
    }
}
