/*
 * A screen where the user keeps a list of observed email addresses and sees breach results for
 * them. The view is built by D, and the add-address controls are enabled only when AppUtils.isPro
 * is true. The fragment registers with c_2.b() in C and unregisters in E, so onMessageEvent
 * receives BreachUpdateEvent in between and refreshes the adapter. An activity launched through
 * launcher can return a "mail" extra, which the result callback looks up in adapter.mails.
 * countBreachedMails is static and reads the stored lists directly, with no need for a fragment
 * instance.
 */
package com.renneza.quatavo.activity.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.m_2;
import androidx.fragment.app.n_2;
import androidx.fragment.app.o_2;
import androidx.fragment.app.p_2;
import androidx.fragment.app.s_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import breach.Breach;
import breach.BreachMailAdapter;

import com.renneza.quatavo.android.R;
import com.renneza.quatavo.modules.breaches.BreachCheckWorker;

import common.AppUtils;
import common.ObjectStore;

import events.BreachUpdateEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import listeners.EditorDoneListener;
import listeners.ViewClickListener;

import org.greenrobot.eventbus.ThreadMode;

import yb.c_2;
import yb.j_2;

/**
 * Views and the adapter are null until D runs, so any method touching them must cope with that.
 */
public class ScreenSecurityBreaches extends m_2 implements BreachMailAdapter.Listener {
    public View v;
    public BreachMailAdapter adapter;
    public EditText emailInput;
    public final p_2 launcher;

    public ScreenSecurityBreaches() {
        d.c_2 contract = new d.c_2();
        // Runs when the activity started via launcher returns; it acts only on RESULT_OK with a
        // non-null intent that carries a "mail" string.
        androidx.activity.result.b_2 callback = new androidx.activity.result.b_2() {
            @Override
            public final void c(Object o) {
                androidx.activity.result.a_2 result = (androidx.activity.result.a_2) o;
                if (result.g == Activity.RESULT_OK && result.h != null) {
                    String email = result.h.getStringExtra("mail");
                    if (email != null) {
                        int index;
                        if (adapter != null) {
                            // indexOf gives -1 for an address not in the list, so an unknown mail
                            // is ignored and adapter.e is never called with a negative index.
                            if ((index = adapter.mails.indexOf(email)) >= 0)
                                adapter.e(index);
                        }
                    }
                }
            }
        };
        n_2 registryProvider = new n_2(this);
        // Registration must happen while g_3 is at most 1, which is why it is done in the
        // constructor and not later in the lifecycle.
        if (g_3 > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        AtomicReference reference = new AtomicReference<>();
        o_2 registration = new o_2(this, registryProvider, reference, contract, callback);
        // With g_3 below zero the registration is queued in Y instead of being run now.
        if (g_3 >= 0) {
            registration.a();
        } else {
            // registered later, once the fragment gets attached
            Y.add(registration);
        }
        // The launcher shares the reference that the registration fills, so launching only works
        // once registration.a() has run.
        launcher = new p_2(reference);
    }

    /**
     * Counts observed addresses that have at least one unresolved breach; e.g. two stored
     * addresses, one with only resolved breaches and one with an unresolved one, give 1.
     */
    public static int countBreachedMails(Context c) {
        int count = 0;
        ObjectStore objectStore = new ObjectStore(c);
        List<String> localPasswords = objectStore.getStringList("observed_mails");
        for (String localPassword : localPasswords) {
            List<Breach> results = new ArrayList<>();
            // Elements that are not Breach instances are skipped, so they never count toward the
            // total.
            for (Object result : objectStore.getObjectList(Breach.class, localPassword))
                if (result instanceof Breach) {
                    Breach localBreach = (Breach) result;
                    if (!localBreach.resolved) results.add(localBreach);
                }
            if (!results.isEmpty()) count++;
        }
        return count;
    }

    @Override
    public final void C(Bundle savedInstanceState) {
        super.C(savedInstanceState);
        c_2.b().i(this);
    }

    @Override
    public final View D(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.screen_security_breaches, null);
        Context c = q();

        // Read once per view creation, so a change in pro status shows only after the view is
        // rebuilt.
        boolean isPro = AppUtils.isPro(c);
        {
            s_2 context = o();
            adapter = new BreachMailAdapter(context, this);
            RecyclerView mRecyclerView = v.findViewById(R.id.mRecyclerView);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(c, RecyclerView.VERTICAL, false));
            mRecyclerView.setAdapter(adapter);

            emailInput = v.findViewById(R.id.email);
            ImageButton addEmail = v.findViewById(R.id.addEmail);

            TextView mProBreaches = v.findViewById(R.id.mProBreaches);
            mProBreaches.setVisibility(isPro ? View.GONE : View.VISIBLE);
            // Tapping the pro notice forwards to addEmail through performClick instead of having
            // its own handler.
            mProBreaches.setOnClickListener((View v) -> addEmail.performClick());
            addEmail.setEnabled(isPro);
            ((View) addEmail.getParent()).setVisibility(isPro ? View.VISIBLE : View.INVISIBLE);
            addEmail.setOnClickListener(new ViewClickListener(this, 0, mRecyclerView));

            emailInput.setText("");
            emailInput.setEnabled(isPro);
            emailInput.setOnEditorActionListener(new EditorDoneListener(addEmail));

            updateAmountText();
            updateEmptyState();
        }
        return v;
    }

    @Override
    public final void E() {
        // Unregisters first so no update event reaches this fragment while it is being torn down.
        c_2.b().k(this);
        J = true;
        BreachCheckWorker.j(q());
    }

    @Override
    public final void onResume() {
        updateAmountText();
        updateEmptyState();
    }

    public final void updateAmountText() {
        try {
            TextView amountEmails = v.findViewById(R.id.amountEmails);
            // With one address in the list the format receives "1" and "2".
            amountEmails.setText(String.format(x(R.string.amount_emails_added), String.valueOf(adapter.mails.size()),
                    String.valueOf(2)));
        } catch (Throwable ignored) {
        }
    }

    public final void updateEmptyState() {
        try {
            v.findViewById(R.id.mEmpty).setVisibility(adapter.mails.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Throwable ignored) { }
    }

    @Override
    public final void finishWithTransition(Intent i) {
        // The intent is launched through the registered launcher so its result reaches the
        // callback, and the transition is applied right after.
        launcher.a(i);
        try {
            o().overridePendingTransition(
                    R.anim.activity_transition_close_in, R.anim.activity_transition_close_out);
        } catch (Throwable ignored) {}
    }

    @j_2(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressLint("NotifyDataSetChanged")
    public void onMessageEvent(BreachUpdateEvent event) {
        // Only this exact message string triggers a refresh, and only once the adapter exists.
        if (event.message.equals("event_update_data_breaches"))
            if (adapter != null) adapter.d();
    }
}
