/*
 * Detail screen for the breaches of the single mail address passed in the "mail" extra. onCreate
 * starts a CallbackTask that reads the stored BreachEntry list for that mail from preferences and
 * sorts it by date. The task builds a BreachesAdapter that shares that same list, and
 * onPostExecute attaches it. The adapter draws each breach as a card with year headers, an HTML
 * description, a formatted date and count, and an eye icon for the seen state. Once onListCleared
 * has set finishRequested, the next finish writes the adapter's list back under the mail key and
 * returns RESULT_OK with the mail, so the caller can redraw that row.
 */
package com.renneza.quatavo.activity.security;

import app.util.AndroidUtils;
import app.async.CallbackTask;
import app.async.ExecutorUtils;
import app.breach.BreachEntry;
import app.breach.BreachListAdapter;
import billing.BaseActivity;
import ui.BreachDateComparator;
import ui.BreachItemClickListener;
import compat.ToolbarLocaleCompat;
import common.Clock;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.renneza.quatavo.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBreachesList extends BaseActivity implements BreachListAdapter.BreachListListener {
    public static final int RESULT_UNUSED = 0;
    /**
     * Used as the preferences key for both loading and saving, and returned as the result extra.
     */
    public String mail = null;
    /**
     * Kept so onDestroy can mark it cancelled.
     */
    public CallbackTask loadTask;
    public BreachesAdapter breachesAdapter;
    /**
     * Set only by onListCleared. While false, finish neither saves the list nor sets a result.
     */
    public boolean finishRequested = false;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaches_list);
        animateExit = false;

        mail = getIntent().getStringExtra("mail");

        // An empty or missing mail ends the screen at once; finishRequested is still false, so
        // nothing is written.
        if (mail == null || mail.isEmpty()) {
            AndroidUtils.ToastHelper.showToast(this, getString(R.string.invalid_mail));
            finish();
        } else {
            AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.title_data_breaches), mail);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);

            ((TextView) findViewById(R.id.edit_mail)).setText(R.string.data_breaches_breaches_for_mail);

            // A missing extra counts as 0, which picks the "no longer in breaches" text and a
            // 300dp max width; for example, 4 formats the details string with "4" and uses 250dp.
            final int amount = getIntent().getIntExtra("amount", 0);
            final TextView breachesTitle = findViewById(R.id.description);
            breachesTitle.setText(amount == 0 ? getString(R.string.data_breaches_no_longer_in_breaches_free) : String.format(getString(R.string.data_breaches_found_free_details), String.valueOf(amount)));
            breachesTitle.setMaxWidth(AndroidUtils.dpToPx(this, amount == 0 ? 300.0 : 250.0));

            final RecyclerView recyclerView = findViewById(R.id.list);
            // No item animator, so rebinding a changed row redraws it without the default change
            // animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, (FastScroller) findViewById(R.id.scroller));

            loadTask = new CallbackTask() {
                @Override
                public final Object doInBackground() {
                    ArrayList<Object> items = preferences.getList(BreachEntry.class, mail);

                    // The list is sorted only when it has more than one entry and the first entry
                    // is not hidden; otherwise the stored order is kept. The adapter's year
                    // separators compare only neighbouring rows, so they rely on this date order.
                    if (items.size() > 1 && !((BreachEntry) items.get(0)).hidden) {

                        // Sort
                        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Clock.getLocale());
                        Collections.sort(items, new BreachDateComparator(dateFormat));
                    }

                    // If onDestroy marked the task cancelled before this point, no adapter is
                    // built and breachesAdapter stays null. finish then skips the save.
                    if (!cancelled) {
                        breachesAdapter = new BreachesAdapter(ActivityBreachesList.this, items, ActivityBreachesList.this);
                    }

                    return null;
                }

                @Override
                public final void onPostExecute(final Object unused) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    recyclerView.setAdapter(breachesAdapter);
                }
            };
            new ExecutorUtils.FixedPoolExecutor().execute(loadTask);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_breaches_list, menu);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The flag is only checked once, just before the adapter is built; the read and sort
        // already under way are not stopped.
        if (loadTask != null) loadTask.cancelled = true;
    }

    @Override
    public final void finish() {
        if (finishRequested) {
            if (mail != null && breachesAdapter != null) {
                // Saves the adapter's own list, with any seen or other changes made on screen,
                // over the stored list for this mail.
                preferences.putList(mail, breachesAdapter.items);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("mail", mail);
                setResult(RESULT_OK, resultIntent);
            }
        }

        super.finish();
        // The fade runs on every finish, including the early exit for an invalid mail.
        overridePendingTransition(R.anim.anim_fade, R.anim.anim_stable);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.info) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);
            bottomSheetDialog.setContentView(R.layout.sheet_breaches);
            ((TextView) bottomSheetDialog.findViewById(R.id.sheet_title)).setText(getString(R.string.data_breaches_data_breaches));
            ((TextView) bottomSheetDialog.findViewById(R.id.sheet_text1)).setText(getString(R.string.breaches_sheet_text1));
            ((TextView) bottomSheetDialog.findViewById(R.id.description)).setText(getString(R.string.breaches_sheet_text2));
            bottomSheetDialog.show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onListCleared() {
        // Only marks the list for saving; the screen stays open until the user leaves it.
        finishRequested = true;
    }

    /**
     * Adapter over a list of plain Objects, each cast to BreachEntry when bound. apiDateFormat
     * parses the stored "yyyy-MM-dd" dates, and the other two formats produce the text shown.
     */
    public static final class BreachesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final Context context;
        public final LayoutInflater inflater;
        public final BreachListAdapter.BreachListListener listener;
        
        /**
         * The same list object the activity persists in finish, so changes made through the
         * adapter are what get saved.
         */
        public final ArrayList<Object> items;
        
        public final SimpleDateFormat displayDateFormat;
        public final SimpleDateFormat apiDateFormat;
        public final SimpleDateFormat yearFormat;

        public BreachesAdapter(final Context context, final ArrayList<Object> items, BreachListAdapter.BreachListListener listener) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.listener = listener;
            this.items = items;

            // The three formats use the locale from Clock.getLocale and are only used while
            // binding.
            this.displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy", Clock.getLocale());
            this.apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Clock.getLocale());
            this.yearFormat = new SimpleDateFormat("yyyy", Clock.getLocale());
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BreachViewHolder(inflater.inflate(R.layout.data_breaches_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            BreachViewHolder viewHolder = (BreachViewHolder) holder;

            BreachEntry item = (BreachEntry) items.get(pos);
            String breachDate = item.getBreachDate();

            JSONObject breach = item.json;

            // Year
            viewHolder.headerLayout.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
            viewHolder.headerView.setText(getYearOfItem(pos));

            // Year separator
            boolean sameYear = false;

            // The year is the text before the first dash. For the last row, get(pos + 1) throws
            // and the catch leaves sameYear false. Example: "2019-05-01" followed by "2019-11-20"
            // hides the separator, while "2019-05-01" followed by "2017-03-02" shows it with
            // "2017".
            try {
                BreachEntry nextItem = (BreachEntry) items.get(pos + 1);
                String[] date = breachDate.split("-");
                String[] nextDate = nextItem.getBreachDate().split("-");
                sameYear = date[0].equals(nextDate[0]);
            } catch (Throwable ignored) { }

            if (sameYear) {
                viewHolder.yearLayout.setVisibility(View.GONE);
            } else {
                viewHolder.yearLayout.setVisibility(View.VISIBLE);
                // On the last row the separator shows the "comes next" text and no divider. On
                // other rows it shows the next row's year.
                viewHolder.yearView.setText(pos == (items.size() - 1) ? context.getString(R.string.data_breaches_comes_next) : getYearOfItem(pos + 1));
                viewHolder.divider.setVisibility(pos == (items.size() - 1) ? View.GONE : View.VISIBLE);
            }

            // Title
            String title = "";
            try {
                // A missing key leaves an empty title rather than failing the bind.
                title = breach.getString("Title");
            } catch (JSONException ignored) {}
            viewHolder.titleView.setText(title);

            // Domain
            String domain = "";
            try {
                domain = breach.getString("Domain");
            } catch (JSONException ignored) {}
            viewHolder.domainView.setText(domain);
            // Hidden when the Domain key is missing or empty.
            viewHolder.domainView.setVisibility(viewHolder.domainView.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

            // Text and breach date
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                viewHolder.contentView.setText(ToolbarLocaleCompat.fromHtmlText(item.getDescription()));
                viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.contentView.setText(Html.fromHtml(item.getDescription()));
                viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            }

            try {
                // "2019-05-01" becomes "Wed, 1 May 2019" in an English locale; a date that does
                // not parse is shown as stored.
                Date parsedDate = apiDateFormat.parse(item.getBreachDate());
                viewHolder.dateView.setText(displayDateFormat.format(parsedDate));
            } catch (ParseException ignored) {
                viewHolder.dateView.setText(item.getBreachDate());
            }

            // Group separators follow the locale, so 1234567 shows as "1,234,567" in English; a
            // missing PwnCount shows "-1".
            DecimalFormat numberFormat = new DecimalFormat("#,##0");
            numberFormat.setDecimalFormatSymbols(new DecimalFormatSymbols(Clock.getLocale()));

            int pwnCount = -1;
            try {
                pwnCount = breach.getInt("PwnCount");
            } catch (JSONException ignored) {}
            viewHolder.pwnCountView.setText(numberFormat.format(pwnCount));

            // Data sources
            String dataSources = TextUtils.join(", ", item.getDataClasses(context));
            viewHolder.sourceView.setText(dataSources);

            // Item state
            int icon = R.drawable.icon_eye_passive;
            // A seen breach gets the active eye and is drawn at 60% opacity; an unseen one gets
            // the passive eye at full opacity.
            boolean seen = item.seen;

            if (seen) {
                icon = R.drawable.icon_eye_active;
            }

            viewHolder.icon.setImageResource(icon);
            // The position is fixed when the row is bound and is passed along with the entry and
            // this adapter.
            viewHolder.icon.setOnClickListener(new BreachItemClickListener(this, item, pos));

            viewHolder.contentLayout.setAlpha(seen ? 0.6f : 1f);

            // Padding
            int padding5 = AndroidUtils.dpToPx(context, 5.0);
            int padding7 = AndroidUtils.dpToPx(context, 7.0);
            int padding10 = AndroidUtils.dpToPx(context, 10.0);
            int padding40 = AndroidUtils.dpToPx(context, 40.0);

            // 5dp on the left and 7dp on the right for every row, with 10dp extra on top of the
            // first row and 40dp below the last.
            holder.itemView.setPadding(padding5, pos == 0 ? padding10 : 0, padding7, pos == getItemCount() - 1 ? padding40 : 0);
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        /**
         * Returns "" on any failure, whether an index out of range or an unparseable date;
         * "2019-05-01" gives "2019".
         */
        public final String getYearOfItem(final int index) {
            try {
                BreachEntry item = (BreachEntry) items.get(index);
                Date parsedDate = apiDateFormat.parse(item.getBreachDate());
                return yearFormat.format(parsedDate);
            } catch (Throwable ignored) { }
            return "";
        }

        /**
         * Looks up every view of one breach card once, so binding does not search the layout
         * again.
         */
        public static final class BreachViewHolder extends RecyclerView.ViewHolder {
            public final TextView titleView;
            public final TextView domainView;
            public final TextView contentView;
            public final TextView dateView;
            public final TextView sourceView;
            public final TextView pwnCountView;
            public final TextView headerView;
            public final TextView yearView;

            public final AppCompatImageView icon;

            public final LinearLayout headerLayout;
            public final LinearLayout yearLayout;
            public final LinearLayout contentLayout;

            public final View divider;

            public BreachViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.item_icon);

                domainView = itemView.findViewById(R.id.domain);
                titleView = itemView.findViewById(R.id.title);
                contentView = itemView.findViewById(R.id.content);
                sourceView = itemView.findViewById(R.id.data_sources);
                dateView = itemView.findViewById(R.id.date);
                pwnCountView = itemView.findViewById(R.id.pwn_count);

                headerView = itemView.findViewById(R.id.header);
                headerLayout = itemView.findViewById(R.id.header_layout);
                contentLayout = itemView.findViewById(R.id.content_layout);

                yearView = itemView.findViewById(R.id.year);
                yearLayout = itemView.findViewById(R.id.year_layout);

                divider = itemView.findViewById(R.id.divider);
            }
        }
    }

}
