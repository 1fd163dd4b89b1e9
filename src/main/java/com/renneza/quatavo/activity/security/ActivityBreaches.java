/*
 * Screen listing the mail addresses whose breaches are tracked, with a mail input and check button
 * that only paid users can use. onCreate builds a BreachListAdapter, which calls back through
 * onListCleared, and a vertical RecyclerView for it. It also registers on the EventBus, so an
 * "event_update_data_breaches" message redraws every row. The launcher field takes a RESULT_OK
 * carrying a "mail" extra, the form ActivityBreachesList.finish returns, and redraws only that
 * mail's row. onDestroy unregisters from the bus and then reschedules the background breach check.
 */
package com.renneza.quatavo.activity.security;

import app.util.AndroidUtils;
import app.util.StringHolder;
import app.breach.BreachEntry;
import app.breach.BreachListAdapter;
import billing.AppPreferences;
import billing.BaseActivity;
import billing.BillingActivity;
import ui.BreachCheckClickListener;
import ui.EmailEditorActionListener;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivitySecurity;
import com.renneza.quatavo.modules.breaches.BreachCheckWorker;
import com.renneza.module.myps.activity.ClickHandler;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityBreaches extends BaseActivity implements BreachListAdapter.BreachListListener {
    public EditText searchField;
    public BreachListAdapter breachAdapter;
    /**
     * Created in the constructor because AndroidX requires registerForActivityResult to run before
     * the activity is started.
     */
    public final ActivityResultLauncher<Intent> breachListLauncher;

    public static final int RESULT_UNUSED = 0;

    public ActivityBreaches() {
        // Refreshes the entry of the mail whose breach list was changed
        breachListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult result) {
                // Nothing refreshes unless all three hold: RESULT_OK, non-null result data, and a
                // non-null "mail" extra.
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String mail = data.getStringExtra("mail");
                        if (mail != null) {
                            BreachListAdapter adapter = ActivityBreaches.this.breachAdapter;
                            if (adapter != null) {
                                // indexOf compares with equals, so only an exact, case-sensitive
                                // match counts, and with duplicates only the first row is redrawn;
                                // -1 means the mail is no longer listed, and then nothing happens.
                                int index = adapter.mails.indexOf(mail);
                                if (index >= 0) {
                                    adapter.notifyItemChanged(index);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breaches);

        AndroidUtils.ToolbarHelper.setupToolbar(this, getString(R.string.title_data_breaches), null);
        // Must stay paired with the unregister in onDestroy; otherwise the bus keeps calling
        // onMessageEvent on a destroyed screen.
        EventBus.getDefault().register(this);

        // The paid state is read once here. It decides both the premium banner's visibility and
        // whether the mail field can be edited.
        boolean isPaid = BillingActivity.isPaid(this);

        this.findViewById(R.id.premium).setVisibility(isPaid ? View.GONE : View.VISIBLE);
        this.findViewById(R.id.premium).setOnClickListener(new ClickHandler(3, this));

        breachAdapter = new BreachListAdapter(this, this);

        RecyclerView recyclerView = findViewById(R.id.mail_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(breachAdapter);

        searchField = findViewById(R.id.edit_mail);

        ImageButton breachCheck = findViewById(R.id.breach_check);
        // The check listener gets the paid flag and the list, so it can apply the same premium
        // gate when the button is pressed.
        breachCheck.setOnClickListener(new BreachCheckClickListener(this, isPaid, recyclerView));

        searchField.setText("");
        searchField.setEnabled(isPaid);
        searchField.setOnEditorActionListener(new EmailEditorActionListener(breachCheck));

        // Both updates read breachAdapter.mails, so they must run after the adapter exists.
        updateTitleCount();
        updateEmptyView();
    }

    @Override
    public final void onBackPressed() {
        // While the mail field has focus, the first back press only hides the keyboard and clears
        // focus. Only a later press leaves the screen.
        if (searchField != null && searchField.hasFocus()) {
            AndroidUtils.hideKeyboard(this);
            searchField.clearFocus();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(StringHolder message) {
        if (message.value.equals("event_update_data_breaches")) {
            if (breachAdapter != null) {
                // Redraws all rows; the title count and empty view are not recomputed by this
                // handler.
                breachAdapter.notifyDataSetChanged();
            }
        }
    }

        @Override
        public final void onDestroy() {
            EventBus.getDefault().unregister(this);
            super.onDestroy();

            // Runs on every destroy, after the bus is unregistered and super has run, so leaving
            // this screen always recomputes the background check schedule.
            BreachCheckWorker.updateSchedule(this);
        }

        @Override
        public final boolean onOptionsItemSelected(MenuItem item) {
            if (item.getItemId() == android.R.id.home) {
                // If this screen is the only one in its task, the security overview is opened
                // first, so Up does not leave the app; finish runs either way.
                if (this.isTaskRoot()) {
                    this.startActivityWithTransition(new Intent(this, ActivitySecurity.class));
                }
                finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        public final void updateTitleCount() {
            try {
                TextView title = findViewById(R.id.breaches_amount);
                // The second format argument is always "2". With one mail the arguments are "1"
                // and "2". Any failure, such as a missing view or a null adapter, is swallowed and
                // the title keeps its old text.
                title.setText(String.format(getString(R.string.data_breaches_found_free), String.valueOf(breachAdapter.mails.size()), String.valueOf(2)));
            } catch (Throwable ignored) {
            }
        }


        @Override
        public final void onListCleared() {
            // Called by the adapter when its list is emptied; both views are recomputed from the
            // adapter's current mails.
            updateTitleCount();
            updateEmptyView();
        }

        public final void updateEmptyView() {
            try {
                // The empty message shows only when mails has size zero; errors are swallowed the
                // same way as in updateTitleCount.
                findViewById(R.id.empty_text).setVisibility(breachAdapter.mails.size() == 0 ? View.VISIBLE : View.GONE);
            } catch (Throwable ignored) {
            }
        }

    /**
     * Counts mail addresses, not breaches: a mail counts once if it has at least one breach with
     * seen false. Example: mail A with two unseen, B with all seen, C with nothing stored gives 1.
     */
    public static int countUnseenBreaches(BaseActivity activity) {
        AppPreferences preferences = new AppPreferences(activity);
        int affectedMails = 0;

        for (String mail : preferences.getStringList("observed_mails")) {
            // The list is only built to test emptiness; its size does not change the count.
            ArrayList<BreachEntry> unseenBreaches = new ArrayList<>();

            // getList returns plain Objects, so anything that is not a BreachEntry is skipped
            // rather than cast.
            for (Object entry : preferences.getList(BreachEntry.class, mail)) {
                if (entry instanceof BreachEntry) {
                    BreachEntry breach = (BreachEntry) entry;
                    if (!breach.seen) {
                        unseenBreaches.add(breach);
                    }
                }
            }

            if (!unseenBreaches.isEmpty()) {
                affectedMails++;
            }
        }

        return affectedMails;
    }

}
