/*
 * Keeps the full app list in items and the filtered subset in visibleItems, which alone feeds the
 * rows. Calling update or filter rebuilds the subset from items, the selected sources and the
 * remembered query. Each row shows the lock icon from isAllowed and gets an ItemClickListener,
 * except apps that are always allowed.
 */
package screenprotector;

import app.permission.ui.ItemClickListener;
import app.util.EventSource;
import billing.AppPreferences;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityScreenProtector;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The installed apps of the screen protector, filtered by source and search text. A tap allows an
 * app to be shown without the protector, or takes that back (ItemClickListener mode 1); the apps
 * of ActivityScreenProtector.ALWAYS_ALLOWED_APPS are always allowed.
 */
public final class AllowedAppsAdapter extends RecyclerView.Adapter<AllowedAppsAdapter.AppHolder> {
    public final Context context;
    public final AppPreferences preferences;
    /**
     * Read once from the preferences in the constructor; isAllowed checks it together with the
     * fixed always allowed list.
     */
    public final HashSet<String> allowedPackages;
    /**
     * Starts empty, and filter drops every entry whose source is not listed, so nothing shows
     * until a source is added.
     */
    public final ArrayList<EventSource> sources = new ArrayList<>();
    public ArrayList<AllowedAppEntry> items = new ArrayList<>();
    public ArrayList<AllowedAppEntry> visibleItems = new ArrayList<>();
    /**
     * Remembered so that update can apply the current search again to newly loaded apps.
     */
    public String query = "";
    public boolean changed = false;

    public AllowedAppsAdapter(Context context, AppPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
        this.allowedPackages = preferences.getStringSet("screen_protector_allowed_apps");
    }

    public static final class AppHolder extends RecyclerView.ViewHolder {
        public final ImageView icon, lock;
        public final TextView title, subtitle;

        public AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            lock = view.findViewById(R.id.lock);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
        }
    }

    public boolean isAllowed(String packageName) {
        // True if the app is in either the user's set or the fixed list.
        return allowedPackages.contains(packageName) || ActivityScreenProtector.ALWAYS_ALLOWED_APPS.contains(packageName);
    }

    /** Replaces the loaded apps and filters them again. */
    public void update(List<AllowedAppEntry> entries, boolean notify) {
        // The entries are copied into a new list, so later changes to the caller's list do not
        // reach the adapter.
        items = new ArrayList<>(entries);
        filter(query, notify);
    }

    /** Keeps the apps of the selected sources whose label or package name holds the query. */
    public void filter(String text, boolean notify) {
        // A null text counts as an empty query, which keeps every app of the selected sources.
        query = text == null ? "" : text;
        String lower = query.toLowerCase();
        ArrayList<AllowedAppEntry> result = new ArrayList<>();
        for (AllowedAppEntry entry : items) {
            // An entry is judged on its source first, then on the text.
            if (!sources.contains(entry.system ? EventSource.System : EventSource.NonSystem)) continue;
            // Matching ignores case: the query "cam" keeps an app labelled "Camera" or one whose
            // package name contains "camera".
            if (lower.isEmpty() || entry.label.toLowerCase().contains(lower) || entry.packageInfo.packageName.toLowerCase().contains(lower))
                result.add(entry);
        }
        visibleItems = result;
        // With notify false the list is swapped without a redraw, leaving it to the caller.
        if (notify) notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.adapter_allowed_apps_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        // Positions refer to visibleItems, not to the full items list.
        AllowedAppEntry entry = visibleItems.get(position);
        holder.title.setText(entry.label);
        holder.subtitle.setText(entry.packageInfo.packageName);
        // The icon is loaded from the package manager each time a row is bound.
        holder.icon.setImageDrawable(entry.packageInfo.applicationInfo.loadIcon(context.getPackageManager()));
        boolean allowed = isAllowed(entry.packageInfo.packageName);
        holder.lock.setImageResource(allowed ? R.mipmap.ic_whitelist_unlock : R.mipmap.ic_whitelist_lock);
        // The always allowed apps cannot be taken out.
        holder.itemView.setOnClickListener(ActivityScreenProtector.ALWAYS_ALLOWED_APPS.contains(entry.packageInfo.packageName) ? null
                : new ItemClickListener(this, entry, position, 1));
    }

    @Override
    public int getItemCount() {
        // The row count follows the filtered list.
        return visibleItems.size();
    }
}
