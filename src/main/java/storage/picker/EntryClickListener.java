/*
 * Handles taps on a row of the storage list. If the volume's path exists, it shows the loading
 * indicator and runs an AddStorageTask on a new fixed-pool executor. Otherwise it repaints the row
 * in the style FileListAdapter binds for unavailable storage.
 */
package storage.picker;

import app.async.ExecutorUtils;

import androidx.core.content.ContextCompat;

import androidx.core.widget.ImageViewCompat;

import android.content.res.ColorStateList;
import android.view.View;

import com.renneza.quatavo.R;

import java.io.File;

import scan.StorageInfo;

public final class EntryClickListener implements View.OnClickListener {

    public final FileListAdapter adapter;
    public final File file;
    public final StorageInfo storage;
    public final FileListAdapter.EntryViewHolder holder;

    public EntryClickListener(final FileListAdapter adapter, final File file, final StorageInfo storage, final FileListAdapter.EntryViewHolder holder) {
        this.adapter = adapter;
        this.file = file;
        this.storage = storage;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        if (file.exists()) {
            adapter.callback.fadeInHint();
            new ExecutorUtils.FixedPoolExecutor().execute(new AddStorageTask(adapter, storage, holder));
        } else {
            // Existence is checked again for each property, so a path that appeared since the
            // first check gets the white style with an arrow; normally the row gets the nonaccent
            // colour and no arrow.
            int foregroundColor = file.exists() ? android.R.color.white : R.color.nonaccent;

            holder.nameView.setTextColor(ContextCompat.getColor(adapter.context, foregroundColor));
            holder.detailView.setTextColor(ContextCompat.getColor(adapter.context, file.exists() ? android.R.color.white : R.color.nonaccent));
            holder.arrow.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
            ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(adapter.context,
                    file.exists() ? android.R.color.white : R.color.nonaccent)));
        }
    }
}
