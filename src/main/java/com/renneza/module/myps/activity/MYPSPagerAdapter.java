/*
 * Pager adapter and the two page fragments of the account screen. The adapter serves fragments and
 * titles from two parallel lists that MYPSMain fills in matching order. Licenses shows a spinner,
 * then fetches licenses through the activity's LicenseManager and shows them grouped in an
 * AppGroupAdapter, with an empty view when no groups come back. Settings wires its terms, support
 * and logout rows to click listeners. Both pages extend General, which takes a weak self-reference
 * in onAttach and holds the activity reference that MYPSMain sets before use.
 */
package com.renneza.module.myps.activity;

import com.renneza.module.myps.LicenseGroup;
import java.util.Collection;
import android.content.Context;
import androidx.fragment.app.FragmentPagerAdapter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.GroupedLicensesCallback;
import com.renneza.module.myps.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.textfield.SearchClickListener;

public final class MYPSPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel to fragments: the title at index i labels the fragment at index i, so both lists
     * must be added to together.
     */
    public final ArrayList<String> titles = new ArrayList<>();
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public MYPSPagerAdapter(FragmentManager
                             fragmentManager) {
        // With this behavior, only the page on screen is moved to the resumed state; the others
        // stop at started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
    @Override
    public final Fragment getItem(int pos) {
        return fragments.get(pos);
    }
    @Override
    public final int getCount() {
        return fragments.size();
    }
    @Override
    public final CharSequence getPageTitle(int p) {
        return titles.get(p);
    }

    public static class Licenses extends General {
        public LinearLayout emptyView;
        public ProgressBar progressBar;
        public RecyclerView recyclerView;
        /**
         * Guards against overlapping fetches: it is set before the request and cleared in the
         * callback, or when starting the request throws.
         */
        public boolean loading = false;

        public Licenses() {
            super(0);
        }

        @Nullable
        @Override
        public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
            // Inflated with a null parent, so the root's layout_ parameters from XML aren't
            // applied against the container.
            View view = inflater.inflate(R.layout.content_product_list, null);

            recyclerView =  view.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

            progressBar = view.findViewById(R.id.progress_bar);
            // The spinner shows until the first load completes; later loads don't show it again.
            progressBar.setVisibility(View.VISIBLE);

            emptyView = view.findViewById(R.id.contentEmpty);
            emptyView.setVisibility(View.GONE);


            // The retry button's listener is refreshListener, built with this fragment.
            view.findViewById(R.id.button).setOnClickListener(refreshListener);


            return view;
        }

        /**
         * Needs fragmentRef from onAttach; before attach it is null, the throw is caught, and the
         * method returns false.
         */
        public final boolean isFragmentActive() {
            try {
                Fragment fragment = fragmentRef.get();
                return fragment != null && fragment.isAdded() &&
                        !fragment.isDetached() && !fragment.isRemoving();
            } catch (Throwable ignored) {}

            return false;
        }

        /**
         * Does nothing when the fragment isn't active or a load is already running; otherwise it
         * hides the empty view and starts one fetch.
         */
        public final void loadLicenses() {
            if (!isFragmentActive()) {
                return;
            }

            if (!loading) {
                loading = true;

                emptyView.setVisibility(View.GONE);

                try {
                    mainActivity.getAccountManager()
                            .fetchPurchases(true, new GroupedLicensesCallback(this, licenses -> {
                                loading = false;
                                if (!isFragmentActive()) {
                                    return;
                                }

                                final AppGroupAdapter adapter = new AppGroupAdapter(requireContext(), licenses,
                                        mainActivity);
                                recyclerView.setAdapter(adapter);
                                progressBar.setVisibility(View.GONE);
                                // The empty view shows only when the new adapter has no groups.
                                emptyView.setVisibility(adapter.groups.size() > 0 ?
                                        View.GONE : View.VISIBLE);
                            }));
                } catch (Throwable ignored) {
                    // Resetting the flag lets a later call retry; the spinner and empty view keep
                    // whatever state they had.
                    loading = false;
                }
            }
        }

        /** Receives the licences grouped by product. */
        public interface LicensesCallback {
            void onGroups(Collection<LicenseGroup> groups);
        }

        /**
         * A field initializer runs during construction, so this listener holds the fragment from
         * the start.
         */
        public final SearchClickListener refreshListener
                = new SearchClickListener(4, this);
    }

    public static class Settings extends General {
        public Settings() {
            super(0);
        }

        @Nullable
        @Override
        public final View onCreateView(@NonNull LayoutInflater _inflater, @Nullable ViewGroup container,
                      @Nullable Bundle savedInstanceState) {
            View mainView = _inflater.inflate(R.layout.content_settings, null);

            // The general terms and support rows pass 0, and the account rows below pass 1, to the
            // same two listener classes.
            mainView.findViewById(R.id.terms_of_use).setOnClickListener(new SettingsClickListener(this,0));
            mainView.findViewById(R.id.support).setOnClickListener(new HelpClickListener(this,0));
            mainView.findViewById(R.id.logout).setOnClickListener(new SearchClickListener(5, this));

            mainView.findViewById(R.id.terms_of_use_account).setOnClickListener(new SettingsClickListener(this,1));
            mainView.findViewById(R.id.support_account).setOnClickListener(new HelpClickListener(this,1));

            return mainView;
        }
    }

    /**
     * Base for both pages; the int constructor argument is ignored and only delegates to the
     * private no-arg constructor.
     */
    public static class General extends Fragment {
        // weak reference to this fragment, checked before updating views
        public WeakReference<Fragment> fragmentRef;

        /**
         * Set by MYPSMain right after construction; loadLicenses dereferences it without a null
         * check.
         */
        public MYPSMain mainActivity;

        private General() {}

        public General(int i) {
            this();
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);

            // Created on attach so isFragmentActive can check this fragment's state.
            fragmentRef = new WeakReference<>(this);
        }
    }
}
