/*
 * Shows the stored camera-use history as a list, one row per entry. The constructor reads the
 * history list and the set of ignored package names from AppPreferences once, and every bind reads
 * from those two in-memory copies. Each row resolves the app's label and icon through the
 * PackageManager, writes the time as a relative date and marks the app as ignored or notified by
 * checking the set. A tap is handled by a DetailsClickListener built with this adapter, the row's
 * entry and its holder.
 */
package camera;

import app.history.CameraUsage;
import billing.AppPreferences;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.utility.adapter.DetailsClickListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The camera-use history, newest first. A tap on a row ignores or un-ignores that app's camera
 * notifications (DetailsClickListener's default branch).
 */
public final class CameraAccessAdapter extends RecyclerView.Adapter<CameraAccessAdapter.AppHolder> {
    public final Context context;
    public final AppPreferences preferences;
    /**
     * The same object as preferences, so a write through either name goes to the same store.
     */
    public final AppPreferences settings;
    /**
     * Not final, so the list can be replaced; the row count always follows whatever list is held
     * here.
     */
    public ArrayList<CameraUsage> items;
    /**
     * Read on every bind, so once the set changes, a row's state text updates at its next bind.
     */
    public final HashSet<String> ignoredApps;

    public CameraAccessAdapter(Context context) {
        this.context = context;
        this.preferences = new AppPreferences(context);
        this.settings = preferences;
        // Loaded only here, so uses recorded after construction do not appear until the list is
        // replaced.
        this.items = preferences.getList(CameraUsage.class, "camera_usage_history_list");
        this.ignoredApps = preferences.getStringSet("camera_usage_ignored_apps");
    }

    public static final class AppHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText, timeText, stateText;

        public AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            nameText = view.findViewById(R.id.name);
            timeText = view.findViewById(R.id.time);
            stateText = view.findViewById(R.id.state);
        }
    }

    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.adapter_camera_access, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder holder, int position) {
        CameraUsage item = items.get(position);
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(item.packageName, 0);
            holder.nameText.setText(info.loadLabel(pm));
            holder.icon.setImageDrawable(info.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException e) {
            holder.nameText.setText(item.packageName);
            holder.icon.setImageDrawable(null);
        }
        // Recent times are given to the minute, such as "5 minutes ago". Entries older than a week
        // show their date instead.
        holder.timeText.setText(DateUtils.getRelativeDateTimeString(context, item.time, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0));
        holder.stateText.setText(ignoredApps.contains(item.packageName) ? R.string.camera_usage_app_ignored : R.string.camera_usage_app_notified);
        // A new listener on each bind, so a recycled holder never acts on the entry it showed
        // before.
        holder.itemView.setOnClickListener(new DetailsClickListener(this, item, holder, 3));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
