/*
 * Shows installed apps in a RecyclerView, each row with its icon, name, package name and a
 * permission risk marker. The full list is kept in allItems, and visibleItems holds whatever
 * AppFilter last published. Both start as the same list, and each constructor starts a filter pass
 * with an empty query so the callback's source-type filters apply. AppFilter also writes the
 * lowercased query back into query, which onBindViewHolder uses to color the matched text. Tapping
 * a row goes through ActionClickListener code 0 back to the callback's openAppDetails.
 */
package permission.apps;

import app.util.AndroidUtils;
import app.color.ColorCompat;
import com.renneza.quatavo.R;
import lists.AppListHost;
import app.permission.PermissionLevel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * An adapter for displaying a list of apps with their permission risk levels.
 */
public final class PermissionAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public final LayoutInflater inflater;
    public final PackageManager packageManager;
    /**
     * Unfiltered source list that AppFilter reads on every pass. The field is final, so the
     * reference never changes.
     */
    public final ArrayList<PermissionAppItem> allItems;
    /**
     * Rows currently shown. AppFilter replaces this list when it publishes results, so
     * getItemCount and binding follow the last filter pass.
     */
    public ArrayList<PermissionAppItem> visibleItems;
    public final AppListCallback callback;
    /**
     * When set, filter results report to this host whether the list is empty. When null, AppFilter
     * calls callback.notifyDataChanged instead.
     */
    public AppListHost host;
    /**
     * Lowercased, trimmed search text from the last published filter pass. An empty value means
     * nothing is highlighted.
     */
    public String query = "";

    public PermissionAppAdapter(Context context, LayoutInflater inflater, ArrayList<PermissionAppItem> allItems, AppListCallback callback, AppListHost host) {
        this.context = context;
        this.inflater = inflater;
        this.packageManager = context.getPackageManager();
        this.allItems = allItems;
        // Android's Filter runs the pass on a worker thread and publishes on the UI thread, so
        // every item shows until results arrive. An empty query lets each app of an allowed source
        // type through, and having no filter types makes the list empty.
        this.visibleItems = allItems;
        this.callback = callback;
        this.host = host;

        // Apply initial filtering
        new AppFilter(this).filter(query);
    }

    /**
     * Builds its own inflater from the context and leaves host null, so filter results go to
     * callback.notifyDataChanged.
     */
    public PermissionAppAdapter(Context context, ArrayList<PermissionAppItem> allItems, AppListCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.packageManager = context.getPackageManager();
        this.allItems = allItems;
        this.visibleItems = allItems;
        this.callback = callback;

        // Apply initial filtering
        new AppFilter(this).filter(query);
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;

        final PermissionAppItem item = visibleItems.get(position);
        SpannableString appName = new SpannableString(item.appName);

        // Highlight the search query in the app name
        if (!query.isEmpty() && item.appName.toLowerCase().contains(query)) {
            // Only the first match is colored. For query "cal" and name "Calculator", indexOf
            // gives 0 and the span covers characters 0 to 3.
            int startPos = item.appName.toLowerCase().indexOf(query);
            appName.setSpan(new ForegroundColorSpan(ColorCompat.getColor(context, R.color.colorAccent)), startPos, startPos + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        SpannableString packageName = new SpannableString(item.packageInfo.packageName);

        // Highlight the search query in the package name
        if (!query.isEmpty() && item.packageInfo.packageName.toLowerCase().contains(query)) {
            int startPos = item.packageInfo.packageName.toLowerCase().indexOf(query);
            packageName.setSpan(new ForegroundColorSpan(ColorCompat.getColor(context, R.color.colorAccent)), startPos, startPos + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The icon is loaded from the package manager on each bind rather than stored in the item.
        final Drawable icon = packageManager.getApplicationIcon(item.packageInfo.applicationInfo);

        viewHolder.icon.setImageDrawable(icon);
        viewHolder.nameText.setText(appName);
        viewHolder.packageText.setText(packageName);

        // Set the risk level icon
        PermissionLevel permissionRisk = item.permissionRisk;
        // A negative level marks an unrated app: the risk icon is hidden and the info icon is
        // shown in its place. Level 0 gets the safe icon and level 1 or above the risky icon, and
        // either is tinted with the level's color.
        viewHolder.levelIcon.setVisibility(permissionRisk.getLevel() >= 0 ? View.VISIBLE : View.GONE);
        viewHolder.levelIcon.setImageResource(permissionRisk.getLevel() >= 1 ? R.drawable.ic_level_risky : R.drawable.ic_level_safe);
        ImageViewCompat.setImageTintList(viewHolder.levelIcon, ColorStateList.valueOf(ColorCompat.getColor(context, permissionRisk.getColor())));

        // Set the info icon visibility based on the risk level
        viewHolder.infoIcon.setVisibility(permissionRisk.getLevel() >= 0 ? View.GONE : View.VISIBLE);

        // Hide the bottom divider and the expand icon
        viewHolder.bottomDivider.setVisibility(View.GONE);
        viewHolder.expandIcon.setVisibility(View.GONE);

        // Set click listener to open app details
        viewHolder.container.setOnClickListener(new ActionClickListener(this, 0, item));

        // Set the background style based on the item's position in the list
        final View view = viewHolder.itemView;
        view.setElevation(6);

        // Row shape depends on position. A list of one row gets the single background; otherwise
        // the last row gets the bottom shape, the first the top shape and the rest the middle one.
        // This check must come first, because a lone row is both first and last.
        if (position == 0 && position == (visibleItems.size() - 1)) {
            view.setBackgroundResource(R.drawable.bg_row_single);
        } else if (position == visibleItems.size() - 1) {
            view.setBackgroundResource(R.drawable.bg_row_bottom);
        } else if (position == 0) {
            view.setBackgroundResource(R.drawable.bg_row_top);
        } else {
            view.setBackgroundResource(R.drawable.bg_row_middle);
        }

        // Every row except the last shows its top divider.
        viewHolder.topDivider.setVisibility(position != visibleItems.size() - 1 ? View.VISIBLE : View.GONE);

        // Adjust margins based on the risk level and position
        if (permissionRisk.getLevel() >= 0) {
            // Rated rows get 17 dp side margins, 15 dp above the first row and 55 dp below the
            // last. Unrated rows use 10 dp and 15 dp there instead. Margins are set on every bind
            // because recycled views keep the values from their previous position.
            AndroidUtils.setMargins(view,
                    AndroidUtils.dpToPx(context, 17),
                    position == 0 ? AndroidUtils.dpToPx(context, 15) : 0,
                    AndroidUtils.dpToPx(context, 17),
                    position == visibleItems.size() - 1 ? AndroidUtils.dpToPx(context, 55) : 0);
        } else {
            AndroidUtils.setMargins(view,
                    AndroidUtils.dpToPx(context, 17),
                    position == 0 ? AndroidUtils.dpToPx(context, 10) : 0,
                    AndroidUtils.dpToPx(context, 17),
                    position == visibleItems.size() - 1 ? AndroidUtils.dpToPx(context, 15) : 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView adds the row itself and the parent only
        // supplies layout parameters.
        return new AppViewHolder(inflater.inflate(R.layout.adapter_permission_app, parent, false));
    }

    /**
     * ViewHolder class for holding references to the UI elements of an app item.
     */
    public static final class AppViewHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView nameText;
        public final TextView packageText;
        public final View topDivider;
        public final View bottomDivider;
        public final LinearLayout container;
        public final ImageView levelIcon;
        public final ImageView infoIcon;
        public final ImageView expandIcon;

        /**
         * Looks up each child once per inflated row, so binding doesn't search the view tree
         * again.
         */
        public AppViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.appIcon);
            nameText = view.findViewById(R.id.appLabel);
            packageText = view.findViewById(R.id.packageName);
            topDivider = view.findViewById(R.id.topDivider);
            bottomDivider = view.findViewById(R.id.bottomDivider);
            container = view.findViewById(R.id.container);
            levelIcon = view.findViewById(R.id.riskIcon);
            infoIcon = view.findViewById(R.id.unknownIcon);
            expandIcon = view.findViewById(R.id.expandIcon);
        }
    }
}
