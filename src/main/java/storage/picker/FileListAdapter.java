/*
 * Backs the picker's RecyclerView, showing either the storage volumes or the contents of the
 * directory currently open. roots is a stack of DirectoryListing levels. While it is empty the
 * rows come from storages, which loadStorages fills asynchronously; otherwise they come from the
 * last level, filtered by query. Tasks, click listeners and FilePickerView push, pop or clear
 * roots, then report through callback and call notifyDataSetChanged. Every row uses the single
 * entry_path layout held by EntryViewHolder.
 */
package storage.picker;

import app.util.AndroidUtils;

import app.async.CallbackTask;
import app.async.ExecutorUtils;

import androidx.core.content.ContextCompat;

import lists.ListUtils;

import localization.LocaleHelper;

import androidx.core.widget.ImageViewCompat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.StatFs;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import scan.StorageInfo;

import permission.apps.ActionClickListener;

public final class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * When true, /system and /vendor are not added to the storage list and the last row gets no
     * extra bottom padding; FilePickerView passes its embedded flag here.
     */
    public final boolean hideSystem;
    public final Context context;
    public final LayoutInflater inflater;
    public final PickerCallback callback;
    public final SimpleDateFormat dateFormat;
    /**
     * Navigation stack with one listing per opened level, the last being the directory on screen;
     * empty means the storage list is shown.
     */
    public final ArrayList<DirectoryListing> roots = new ArrayList<>();
    public ArrayList<StorageInfo> storages;
    public CallbackTask storageLoader;
    /**
     * Set while storageLoader runs; it turns further loadStorages calls into no-ops until the load
     * finishes.
     */
    public boolean loading = false;
    /**
     * Lowercased search text set by ListFilter; the empty string shows every entry.
     */
    public String query = "";

    public FileListAdapter(final Context context, final boolean hideSystem, final PickerCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.callback = callback;
        // Yields e.g. "3 Mar 14:05" on a 24-hour clock and "3 Mar 02:05 PM" otherwise.
        this.dateFormat = new SimpleDateFormat("d MMM " + (DateFormat.is24HourFormat(context) ? "HH:mm" : "hh:mm a"), LocaleHelper.getLocale());
        this.hideSystem = hideSystem;
        this.storages = new ArrayList<>();

        // Starts the storage scan at once; storages stays empty, so the list has no rows, until
        // the loader's onPostExecute replaces it.
        this.loadStorages(hideSystem, false);
    }

    /**
     * Returns an empty array for a path that is missing, unreadable or not a directory, or when
     * listFiles returns null, so callers never receive null.
     */
    public static File[] listChildren(final File file) {
        if (file.exists() && file.canRead() && file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                // Sorting before the split keeps both groups in name order, since each list
                // receives files in sorted sequence; e.g. [A, b.txt, c] with A and c folders
                // becomes [A, c, b.txt].
                Arrays.sort(files, new FileNameComparator());
                // Directories first, then files, each sorted by name
                final ArrayList<File> fileList = new ArrayList<>();
                final ArrayList<File> dirList = new ArrayList<>();
                for (final File fi : files)
                    if (fi.isDirectory())
                        dirList.add(fi);
                    else
                        fileList.add(fi);
                dirList.addAll(fileList);
                return dirList.toArray(new File[0]);
            }
        }

        return new File[0];
    }

    @Override
    public final int getItemCount() {
        // Counts from the same source the rows bind from: storages when no level is open,
        // otherwise the entries of the current listing that match query.
        return roots.isEmpty() ? storages.size() : ((DirectoryListing) ListUtils.fromEnd(1, roots)).filter(query).length;
    }

    @Override
    public final int getItemViewType(int position) {
        // The type depends only on whether a level is open, so all rows share one type at a time
        // and onBindViewHolder branches on it.
        return roots.isEmpty() ? 0 : 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);

        if (viewType == 0) { // Storage selector
            final EntryViewHolder entryHolder = (EntryViewHolder) holder;

            final StorageInfo storage = storages.get(position);
            final File file = new File(storage.path);

            // Paths are matched case-insensitively for the system and vendor cases; e.g. a
            // non-internal volume at /storage/sdcard1 reads as the external label followed by
            // "(sdcard1)".
            final String label = storage.internal
                    ? context.getString(R.string.internal_directory)
                    : storage.path.toLowerCase().startsWith("/system")
                    ? context.getString(R.string.root_directory)
                    : storage.path.toLowerCase().startsWith("/vendor")
                    ? "Vendor"
                    : context.getString(R.string.external_directory) + " (" + storage.path.replace("/storage/", "") + ")";
            entryHolder.nameView.setText(label);

            // A path that does not exist keeps the not-mounted text and skips StatFs.
            String storageText = context.getString(R.string.not_mounted);
            if (file.exists()) {
                long used = 0;
                // Used space is total minus free bytes. If StatFs throws, the value stays 0 and
                // the volume is marked not writable; the total below has the same fallback, giving
                // text of the form used / total.
                try {
                    final StatFs fs = new StatFs(storage.path);
                    used = fs.getTotalBytes() - fs.getFreeBytes();
                } catch (final Exception e) {
                    storage.writable = false;
                }
                storageText = AndroidUtils.formatFileSize(used) + " / ";

                long total = 0;
                try {
                    total = new StatFs(storage.path).getTotalBytes();
                } catch (final Exception e) {
                    storage.writable = false;
                }
                storageText += AndroidUtils.formatFileSize(total);
            }
            entryHolder.detailView.setText(storageText);

            final int icon = storage.internal
                    ? R.drawable.storage_internal
                    : storage.path.toLowerCase().startsWith("/system")
                    ? R.drawable.storage_system
                    : storage.path.toLowerCase().startsWith("/vendor")
                    ? R.drawable.system_blue
                    : R.drawable.storage_external;
            entryHolder.icon.setImageResource(icon);

            // Only the last row loses its divider.
            entryHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            int foregroundColor = file.exists() ? android.R.color.white : R.color.nonaccent;

            entryHolder.nameView.setTextColor(ContextCompat.getColor(context, foregroundColor));
            entryHolder.detailView.setTextColor(ContextCompat.getColor(context, file.exists() ? android.R.color.white : R.color.nonaccent));
            entryHolder.arrow.setVisibility(file.exists() ? View.VISIBLE : View.GONE);
            ImageViewCompat.setImageTintList(entryHolder.icon, ColorStateList.valueOf(ContextCompat.getColor(context,
                    file.exists() ? android.R.color.white : R.color.nonaccent)));

            // A new listener on every bind, so a recycled holder always acts on the storage it now
            // shows.
            final EntryClickListener clickListener = new EntryClickListener(this, file, storage, entryHolder);
            entryHolder.rowView.setOnClickListener(clickListener);

        } else if (viewType == 1) { // File selector
            final EntryViewHolder entryHolder = (EntryViewHolder) holder;
            // position indexes the filtered array, as getItemCount does, so both must use the same
            // query.
            final File file = ((DirectoryListing) ListUtils.fromEnd(1, roots)).filter(query)[position];

            final String fileName = file.getName();
            final SpannableString entryName = new SpannableString(fileName);
            // Only the first occurrence is coloured. query is already lowercase, so e.g. "MyMusic"
            // with query "mus" colours characters 2 up to 5, end exclusive.
            if (!query.isEmpty() && fileName.toLowerCase().contains(query)) {
                int start = fileName.toLowerCase().indexOf(query);
                int end = start + query.length();
                entryName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.accent)),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            entryHolder.nameView.setText(entryName);

            final String dateString = dateFormat.format(new Date(file.lastModified()));
            entryHolder.detailView.setText(dateString);

            final int icon = file.isDirectory() ? R.drawable.storage_folder : R.drawable.storage_file;
            entryHolder.icon.setImageResource(icon);

            entryHolder.arrow.setVisibility(file.isDirectory() ? View.VISIBLE : View.GONE);

            entryHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);

            // Plain files are dimmed, get no ripple and no click listener; only folders can be
            // opened.
            entryHolder.rowView.setAlpha(file.isDirectory() ? 1f : 0.5f);
            final int background;
            if (file.isDirectory()) {
                // Ripple of the current theme for clickable folders
                final TypedValue value = new TypedValue();
                context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
                background = value.resourceId;
            } else {
                background = 0;
            }
            entryHolder.rowView.setBackgroundResource(background);
            entryHolder.rowView.setOnClickListener(!file.isDirectory() ? null : new ActionClickListener(this, 9, file));
        }

        // Adds 10 dp above the first file row and, unless hideSystem is set, 60 dp below the last
        // row of either list. Every other row has its padding reset to 0, which matters because
        // holders are recycled.
        final int entryTop = position == 0 && viewType == 1 ? AndroidUtils.dpToPx(context, 10.0) : 0;
        final int entryBottom = position == getItemCount() - 1 ? AndroidUtils.dpToPx(context, hideSystem ? 0.0 : 60.0) : 0;
        holder.itemView.setPadding(0, entryTop, 0, entryBottom);
    }

    @Override
    public final Filter getFilter() {
        // Each call returns a fresh ListFilter; FilePickerView builds its own the same way.
        return new ListFilter(this);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryViewHolder(inflater.inflate(R.layout.entry_path, parent, false));
    }

    /**
     * Does nothing while a load is pending. The hideSystem argument, not the field, decides
     * whether /system/ and /vendor/ are appended after the volumes that StorageInfo.listStorages
     * reports.
     */
    public final void loadStorages(final boolean hideSystem, final boolean notifyIfEmpty) {
        if (!loading) {
            loading = true;
            callback.fadeInHint();

            storageLoader = new CallbackTask() {
                @Override
                public Object doInBackground() {
                    final ArrayList<StorageInfo> loaded = new ArrayList<>(Arrays.asList(StorageInfo.listStorages(context)));
                    if (!hideSystem) {
                        loaded.add(new StorageInfo("/system/", false, false));
                        loaded.add(new StorageInfo("/vendor/", false, false));
                    }
                    return loaded;
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onPostExecute(Object object) {
                    storages = (ArrayList<StorageInfo>) object;
                    // A null path lets the callback only trim breadcrumbs. The list itself is
                    // refreshed here only when no level is open and notifyIfEmpty is set.
                    callback.onListChanged(null, roots.size(), 0, true);
                    if (roots.isEmpty() && notifyIfEmpty)
                        notifyDataSetChanged();
                    // Cleared last, so the next loadStorages call can start a new scan.
                    loading = false;
                }
            };
            new ExecutorUtils.FixedPoolExecutor().execute(storageLoader);
        }
    }

    /**
     * One navigation level: the path, its children in the order listChildren returns, and a
     * one-entry cache of the last filter result.
     */
    public static final class DirectoryListing {

        public File[] filtered;
        public String lastFilter = "";
        public final String path;
        public final File[] files;

        public DirectoryListing(final String path, final File[] files) {
            this.path = path;
            this.files = files;
        }

        /**
         * An empty query returns all files and leaves the cache alone. Otherwise the result is
         * recomputed only when the query differs from lastFilter, ignoring case. E.g. [Music,
         * music.txt, Photos] with "mus" gives [Music, music.txt], and a following "MUS" returns
         * that same array. Because the empty case returns first, filtered is always set before a
         * non-empty query reads it.
         */
        public final File[] filter(final String query) {
            if (query.isEmpty())
                return files;
            else if (!query.equalsIgnoreCase(lastFilter)) {
                lastFilter = query;
                final ArrayList<File> fileList = new ArrayList<>();
                for (final File file : files)
                    if (file.getName().toLowerCase().contains(query.toLowerCase()))
                        fileList.add(file);
                filtered = fileList.toArray(new File[0]);
            }
            return filtered;
        }
    }

    /**
     * Views of one entry_path row, shared by storage rows and file rows.
     */
    public static final class EntryViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon, arrow;
        public final LinearLayout rowView;
        public final TextView nameView, detailView;
        public final View divider;

        public EntryViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            arrow = view.findViewById(R.id.arrow);
            nameView = view.findViewById(R.id.text);
            detailView = view.findViewById(R.id.details);
            rowView = view.findViewById(R.id.row);
            divider = view.findViewById(R.id.divider);
        }
    }
}
