/*
 * Shows the stored data-breach entries for one email address and lets the user mark entries as
 * hidden. onCreate reads the address from the "mail" extra and starts a background task. That task
 * reads the stored list, may sort it by date, and builds a BreachAdapter; the adapter is attached
 * to the RecyclerView once the task is done. The adapter moves hidden entries to the end and binds
 * each entry's JSON fields, and each hide toggle calls back into setDataChanged. finish writes the
 * adapter's list back under the email key and returns the email as a result only when a change was
 * flagged and both email and adapter exist.
 */
package com.renneza.quatavo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import breach.BreachEntry;
import breach.EmailBreachAdapter;

import com.renneza.quatavo.android.R;
import com.renneza.quatavo.service.FirebaseService;

import comparator.BreachDateComparator;

import compat.HtmlHelper;

import dialog.AlertDialogBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import language.LanguageHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.BackgroundTask;
import tasks.CallbackTask;
import tasks.TaskRunner;

import utility.Utility;

public class ActivityListBreaches extends BaseActivity implements EmailBreachAdapter.EmailBreachListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Used as the storage key for the breach list and returned in the result intent.
     */
    public String email;
    /**
     * Assigned on the background thread in doInBackground and null until then, so finishing before
     * the load completes saves nothing.
     */
    public BreachAdapter adapter;
    /**
     * Set only through setDataChanged; finish uses it to decide whether to save and report a
     * result.
     */
    public boolean dataChanged = false;

    /**
     * Called by BreachAdapter's hide toggle through EmailBreachAdapter.EmailBreachListener.
     */
    @Override
    public final void setDataChanged() {
        dataChanged = true;
    }

    @Override
    public final void finish() {
        // The saved list is the adapter's own list, with hidden entries moved after visible ones,
        // not the order read from storage.
        if (dataChanged && email != null && adapter != null) {
            storage.putObjectList(email, adapter.items);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("mail", email);
            setResult(RESULT_OK, returnIntent);
        }
        super.finish();
        overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
    }

    /**
     * Intentionally does nothing with new intents.
     */
    @Override
    public final void handleNewIntent(Intent intent) {

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseService.logScreenView(getClass().getName());
        setContentView(R.layout.activity_list_breaches);
        checkOnResume = false;

        email = getIntent().getStringExtra("mail");
        // Without an address there is nothing to load, so the screen closes; dataChanged is still
        // false, so finish sets no result.
        if (email == null || email.isEmpty()) {
            Utility.ToastUtility.show(this, getString(R.string.error_occurred));
            finish();
            return;
        }

        Utility.ToolbarUtility.setup(this, getString(R.string.data_breaches), email);

        findViewById(R.id.mLoading).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // With no item animator, notifyItemChanged from the hide toggle redraws the row in place
        // without a change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        Utility.FastScrollUtility.setup(recyclerView, findViewById(R.id.fastScroller));

        loadTask = new CallbackTask() {

            @Override
            public final Object doInBackground() {

                int viewType = DEFAULT_VALUE;

                ArrayList items = storage.getObjectList(BreachEntry.class, email);
                // Sorting is skipped for empty or single-entry lists and when the first entry
                // already carries the sorted flag; the comparator is given a yyyy-MM-dd format.
                if (items.size() > 1 && !((BreachEntry) items.get(0)).sorted) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", LanguageHelper.getLocale());
                    Collections.sort(items, new BreachDateComparator(sdf));
                }

                // Observes the flag set in onDestroy, so no adapter is built for a destroyed
                // screen after a long sort.
                if (cancelled) return null;

                // The activity is passed both as context and as the listener that receives
                // setDataChanged.
                adapter = new BreachAdapter(ActivityListBreaches.this, items, ActivityListBreaches.this);

                return null;
            }

            @Override
            public final void onPostExecute(Object obj) {
                findViewById(R.id.mLoading).setVisibility(View.GONE);
                recyclerView.setAdapter(adapter);
            }
        };

        TaskRunner.Worker executor = new TaskRunner.Worker();
        executor.execute(loadTask);
    }

    public BackgroundTask loadTask;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_breach, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (loadTask != null) {
            // Cancellation is cooperative: it only takes effect at the cancelled check inside
            // doInBackground.
            loadTask.cancelled = true;
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow goes through finish so that pending hide changes are saved.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_help) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setTitle(getString(R.string.breach_help_title));
            builder.setMessage(getString(R.string.breach_help_desc));
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds a reordered copy of the breach entries and renders one card per entry.
     */
    public static final class BreachAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final Context context;

        /**
         * Typed as Object but filled only with BreachEntry by the constructor, which is why
         * onBindViewHolder casts each item.
         */
        public final ArrayList<Object> items;
        public final LayoutInflater inflater;
        public final EmailBreachAdapter.EmailBreachListener listener;

        /**
         * Output format used to display a breach date.
         */
        public final SimpleDateFormat sdf;

        /**
         * Input format used to parse the stored breach date before reformatting it.
         */
        public final SimpleDateFormat sdf_day;

        public BreachAdapter(ActivityListBreaches context, ArrayList items, ActivityListBreaches listener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;

            /* Make hidden breaches appear last in the list */
            ArrayList visible = new ArrayList<BreachEntry>(), gone = new ArrayList<BreachEntry>();
            // Anything that is not a BreachEntry is dropped. Each group keeps its relative order,
            // so [A, B hidden, C] becomes [A, C, B].
            for (Object obj : items) {
                if (!(obj instanceof BreachEntry)) continue;
                BreachEntry breachEntry = (BreachEntry) obj;
                if (breachEntry.hidden) gone.add(breachEntry);
                else visible.add(breachEntry);
            }
            visible.addAll(gone);
            // The adapter keeps this new list rather than the one passed in, and finish saves this
            // list.
            this.items = visible;

            this.sdf = new SimpleDateFormat("EEE, d MMM yyyy", LanguageHelper.getLocale());
            this.sdf_day = new SimpleDateFormat("yyyy-MM-dd", LanguageHelper.getLocale());
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BreachViewHolder viewHolder = (BreachViewHolder) holder;
            BreachEntry entry = (BreachEntry) items.get(position);
            JSONObject data = entry.data;

            // A missing key leaves the default, so the title shows blank instead of failing the
            // bind.
            String title = "";
            try {
                title = data.getString("Title");
            } catch (JSONException ignore) {
            }
            viewHolder.titleView.setText(title);

            String domain = "";
            try {
                domain = data.getString("Domain");
            } catch (JSONException ignore) {
            }
            viewHolder.nameView.setText(domain);
            // The domain line collapses when empty so no blank row is left.
            viewHolder.nameView.setVisibility(viewHolder.nameView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

            TextView timeView = viewHolder.timeView;
            // Both branches render the description's HTML and enable LinkMovementMethod so links
            // in it can be tapped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.subtitleView.setText(HtmlHelper.fromHtml(entry.getDescription()));
                viewHolder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.subtitleView.setText(Html.fromHtml(entry.getDescription()));
                viewHolder.subtitleView.setMovementMethod(LinkMovementMethod.getInstance());
            }


            // A date in yyyy-MM-dd form is shown as weekday, day, month and year; if parsing
            // fails, the raw string is shown unchanged.
            try {
                Date date = sdf_day.parse(entry.getBreachDate());
                timeView.setText(sdf.format(date));
            } catch (ParseException ignore) {
                timeView.setText(entry.getBreachDate());
            }

            // -1 is displayed when PwnCount is absent or not an integer.
            int amount = -1;
            try {
                amount = data.getInt("PwnCount");
            } catch (JSONException ignore) {
            }
            viewHolder.amountView.setText(String.valueOf(amount));

            // The leaked data categories come from the entry and are shown as one comma-separated
            // line.
            String leaked = TextUtils.join(", ", entry.getLeakedData(context));
            viewHolder.leakedView.setText(leaked);

            if (entry.hidden) {
                viewHolder.hideButton.setImageResource(R.drawable.vector_visibility_off);
            } else {
                viewHolder.hideButton.setImageResource(R.drawable.vector_visibility_on);
            }
            // Toggle the breach's hidden state and report the change
            viewHolder.hideButton.setOnClickListener(view -> {
                // The captured position stays valid because the adapter's list never changes order
                // or size after construction. A newly hidden entry stays in its slot until the
                // list is rebuilt.
                entry.hidden = !entry.hidden;
                listener.setDataChanged();
                // Rebinding this row updates its icon and dimming.
                notifyItemChanged(position);
            });

            // Hidden entries are dimmed rather than removed.
            viewHolder.itemView.setAlpha(entry.hidden ? 0.6f : 1);
            // Padding is reset on every bind because recycled views keep old values: 10dp above
            // the first row, 40dp below the last, and both on a single-item list.
            viewHolder.itemView.setPadding(0, position == 0 ? Utility.dpToPx(context, 10.0) : 0, 0, position == items.size() - 1 ? Utility.dpToPx(context, 40.0) : 0);
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout's own root layout_ parameters are not
            // applied.
            return new BreachViewHolder(inflater.inflate(R.layout.adapter_breach, null));
        }

        public static final class BreachViewHolder extends RecyclerView.ViewHolder {

            public final AppCompatImageView hideButton;

            public final TextView nameView;

            public final TextView titleView;

            public final TextView subtitleView;

            public final TextView leakedView;

            public final TextView timeView;

            public final TextView amountView;

            /**
             * Looks up the card's views once so binding can reuse them.
             */
            public BreachViewHolder(View itemView) {
                super(itemView);

                AppCompatImageView mIcon = itemView.findViewById(R.id.mIcon);
                this.hideButton = itemView.findViewById(R.id.mHide);

                this.nameView = itemView.findViewById(R.id.mName);
                this.titleView = itemView.findViewById(R.id.mTitle);
                this.subtitleView = itemView.findViewById(R.id.mSubtitle);
                this.leakedView = itemView.findViewById(R.id.mSubtitleLeaked);
                this.timeView = itemView.findViewById(R.id.mSubtitleTime);
                this.amountView = itemView.findViewById(R.id.mSubtitleAmount);
            }
        }
    }
}
