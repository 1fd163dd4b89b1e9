/*
 * Shows one card per observed mail address in a RecyclerView. The constructor loads the address
 * list and the check times from AppPreferences, empties the address list and calls onListCleared
 * when BillingActivity.isPaid is false, and observes WorkManager jobs tagged
 * "tag-breach-check-manually-worker" through an ErrorHandler. Each bind reads the breach entries
 * stored under the card's address and splits them by the seen flag. It also checks whether the
 * address appears among the values of loadingMails, and these results decide the spinner or icon,
 * the status text and the visibility of the details button.
 */
package app.breach;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import billing.AppPreferences;
import billing.BillingActivity;

import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;

import ui.common.UiUtils;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import app.permission.ui.ActionClickListener;

import app.textfield.ErrorHandler;

import ui.MultiActionClickListener;

import app.util.AndroidUtils;

public final class BreachListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface BreachListListener {
        void onListCleared();
    }

    /**
     * The constructor receives the same ActivityBreaches as both context and listener.
     * onListCleared is called on it from the constructor when the unpaid branch runs.
     */
    public final ActivityBreaches listener;

    public final LayoutInflater inflater;

    /**
     * Adapter position N shows mails.get(N), and getItemCount is its size. The constructor
     * replaces this initial empty list with the stored one.
     */
    public ArrayList<String> mails = new ArrayList<>();
    public ArrayList<Long> checkTimes = new ArrayList<>();
    /**
     * Only the values are consulted, through containsValue, which is a linear scan. An address
     * shows as checking while any UUID maps to it, so it must be removed for every UUID before the
     * spinner goes away.
     */
    public final HashMap<UUID, String> loadingMails = new HashMap<>();

    public final FragmentActivity context;
    public final AppPreferences storage;

    public BreachListAdapter(@NonNull ActivityBreaches context, @NonNull ActivityBreaches listener) {
        this.context = context;
        this.storage = new AppPreferences(context);

        this.inflater = LayoutInflater.from(context);
        this.listener = listener;

        // getStringList and getLongList read the "observed_mails" and "observed_checks" keys. The
        // adapter keeps these lists in fields.
        mails = storage.getStringList("observed_mails");
        checkTimes = storage.getLongList("observed_checks");

        // Without the paid version the observed mails are cleared
        if (!BillingActivity.isPaid(context)) {
            // Clears both the in-memory list and the stored key, so the cards disappear now and
            // after a restart. "observed_checks" and the per-address breach lists are left in
            // storage.
            mails.clear();
            storage.remove("observed_mails");
            listener.onListCleared();
        }

        // Any Throwable from obtaining WorkManager or registering the observer is swallowed. In
        // that case the adapter still binds cards, but without live updates from those jobs.
        try {
            // Observe the workers tagged "tag-breach-check-manually-worker"
            DeviceStatus.instance.getWorkManager().getWorkInfosByTagLiveData("tag-breach-check-manually-worker").observe(context,
                new ErrorHandler(this));
        } catch (Throwable ignore) {
        }
    }

    @Override
    public int getItemCount() {
        return mails.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast is valid because onCreateViewHolder only ever creates BreachViewHolder.
        BreachViewHolder view = (BreachViewHolder) holder;
        ArrayList<String> mailAccounts = mails;
        String mailAddress = mailAccounts.get(position);

        // Adding a text for a header
        view.titleView.setText(mailAddress);

        // Getting all stored breaches for current viewed element of the RecycleView from internal app storage.
        ArrayList<BreachEntry> breachEntryList = storage.getList(BreachEntry.class, mailAddress);

        // Split the stored breaches into unseen and seen ones
        ArrayList<BreachEntry> unseenBreaches = new ArrayList<>();
        ArrayList<BreachEntry> seenBreaches = new ArrayList<>();
        // The loop variable is Object and checked with instanceof, so stored items that are not
        // BreachEntry are skipped instead of causing a ClassCastException.
        for (Object breach : breachEntryList) {
            if (!(breach instanceof BreachEntry)) {
                continue;
            }

            if (((BreachEntry) breach).seen) {
                seenBreaches.add((BreachEntry) breach);
            } else {
                unseenBreaches.add((BreachEntry) breach);
            }
        }

        // The spinner and the icon are mutually exclusive: exactly one of them is visible for each
        // card.
        boolean isLoading = loadingMails.containsValue(mailAddress);
        view.progressBar.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
        view.iconView.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);

        // Adding a text for a status
        view.iconView.setImageResource(unseenBreaches.isEmpty() ? R.drawable.ic_warning
                : R.drawable.ic_progress);
        // The tint is chosen by the same condition as the icon above: green with ic_warning when
        // nothing is unseen, orange with ic_progress when at least one breach is unseen.
        ImageViewCompat.setImageTintList(view.iconView,
                ColorStateList.valueOf(ContextCompat.getColor(context, unseenBreaches.isEmpty() ? R.color.green
                        : R.color.orange)));
        if (isLoading) {
            view.statusView.setText(context.getString(R.string.breach_status_checking));
        } else {
            // The checking text takes priority over the other statuses. Otherwise the status is
            // chosen in this order: no stored entries, all entries seen, or a count of unseen
            // entries. For example, 3 unseen entries format the new-breaches string with "3".
            view.statusView.setText(breachEntryList.isEmpty()
                    ? context.getString(R.string.breach_status_no_breaches_recent)
                    : unseenBreaches.isEmpty() ? context.getString(R.string.breach_status_no_result) : String.format(
                    context.getString(R.string.breach_status_new_breaches), String.valueOf(unseenBreaches.size())));
        }

        // Adding a button to watch found breaches
        view.detailsButton.setVisibility(breachEntryList.isEmpty() ? View.GONE : View.VISIBLE);
        // The listener captures this bind's unseen list. A later change in storage is only
        // reflected after the card is bound again.
        view.detailsButton.setOnClickListener(new MultiActionClickListener(this, mailAddress, unseenBreaches, 4));

        // Action button of the mail entry
        ActionClickListener actionClickListener = new ActionClickListener(this, 9, mailAddress);
        view.actionButton.setOnClickListener(actionClickListener);

        // The margins are reset to 0 unless the card is first or last, so a recycled view does not
        // keep the extra space from a previous position. The first card gets 10dp on top, the last
        // gets 55dp at the bottom, a single card gets both, and every card gets 15dp on each side.
        int marginTop = 0;
        if (position == 0) {
            marginTop = AndroidUtils.dpToPx(context, 10.0);
        }
        int marginBottom = 0;
        if (position == mailAccounts.size() - 1) {
            marginBottom = AndroidUtils.dpToPx(context, 55.0);
        }
        UiUtils.setMargins(view.itemView, AndroidUtils.dpToPx(context, 15.0),
                marginTop, AndroidUtils.dpToPx(context, 15.0), marginBottom);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creating a holder for a list of breaches
        return new BreachViewHolder(inflater.inflate(R.layout.holder_breach, parent, false));
    }

    /**
     * Looks up the row's views once per inflated R.layout.holder_breach, so each bind only sets
     * values. The IDs must exist in that layout, or the fields are null and binding fails.
     */
    public static final class BreachViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView statusView;
        public final ProgressBar progressBar;
        public final Button detailsButton;
        public final Button actionButton;
        public final AppCompatImageView iconView;

        public BreachViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.title);
            statusView = view.findViewById(R.id.status);
            progressBar = view.findViewById(R.id.progress_bar);

            detailsButton = view.findViewById(R.id.brief_details_button);
            actionButton = view.findViewById(R.id.action_button);

            iconView = view.findViewById(R.id.icon);
        }
    }
}
