/*
 * Drives a pager of detail lists whose titles and pages are filled in by the caller through the
 * public lists. Each page is a MainFragment subclass that sets its layout and scan scope, then
 * lets the base class build a RecyclerView of the scanner's matches for that scope. The base class
 * also toggles the info and empty panels from the adapter's item count. Returning POSITION_NONE
 * makes the pager rebuild pages whenever the adapter is notified of a change.
 */
package com.renneza.quatavo.utility.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.Home;

import app.scan.ThreatScanner;
import app.util.AndroidUtils;

import java.util.ArrayList;

public final class DetailsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Index-aligned with fragments: getPageTitle reads the same position, so this list needs at
     * least as many entries as fragments or title lookup throws.
     */
    public final ArrayList<String> titles;
    /**
     * Its size alone sets the page count, so adding a fragment without a title still counts as a
     * page.
     */
    public final ArrayList<Fragment> fragments;

    public DetailsPagerAdapter(FragmentManager fm) {
        super(fm);
        titles = new ArrayList<>();
        fragments = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // no fixed position, so the pages are recreated on every change
        return POSITION_NONE;
    }

    /**
     * Base page that owns the list views; subclasses assign layoutId and category, and the caller
     * assigns home, before onCreateView runs.
     */
    public static class MainFragment extends Fragment {
        public Home home;
        public RecyclerView recyclerView;
        public LinearLayout infoLayout;
        public RelativeLayout emptyLayout;
        public FastScroller fastScroller;
        public LinearLayoutManager layoutManager;
        public DetailsAdapter adapter;

        /**
         * Chooses which scanner matches the list shows; it is read in setupRecycler, so changing
         * it later needs another setupRecycler call.
         */
        public ThreatScanner.ScanScope category;
        public int layoutId;

        /**
         * The no-argument constructor is private, so subclasses reach it through the int
         * constructor, whose argument is not used.
         */
        private MainFragment() {
        }

        public MainFragment(int ignored) {
            this();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // layoutId must already hold a real layout resource here; the subclasses assign it
            // just before calling this method.
            View root = inflater.inflate(layoutId, container, false);

            infoLayout = root.findViewById(R.id.infoLayout);
            emptyLayout = root.findViewById(R.id.emptyLayout);

            ImageView scroller = root.findViewById(R.id.scroller);
            // Not every layout has the scroller image, so the click handler is attached only when
            // it is found.
            if (scroller != null) scroller.setOnClickListener(new ViewClickListener(0, this));

            fastScroller = root.findViewById(R.id.fastscroll);
            layoutManager = new LinearLayoutManager(requireContext());
            recyclerView = root.findViewById(R.id.list);
            recyclerView.setLayoutManager(layoutManager);
            // The layout manager has to be set before setupRecycler attaches the adapter.
            setupRecycler();
            return root;
        }

        @SuppressLint("NotifyDataSetChanged")
        public void setupRecycler() {
            // home is passed as it stands when this runs, so it is null here unless the caller set
            // it before the view was created.
            adapter = new DetailsAdapter(requireContext(), category, DetailsAdapter.Item.itemsOf(DeviceStatus.instance.getThreatScanner().getMatches(category)), home);
            recyclerView.setAdapter(adapter);

            // If the fast-scroller auto-hide setup fails, the error is dropped so the list and
            // empty state still get set up.
            try {
                AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, fastScroller);
            } catch (Throwable ignored) {
            }

            updateEmptyState();
        }

        /**
         * The two panels are inverses: with 0 items or no adapter, infoLayout is VISIBLE and
         * emptyLayout GONE; with 3 items it is the reverse. Visibility is written only when it
         * differs, so repeated calls cause no relayout.
         */
        public void updateEmptyState() {
            if (infoLayout != null) {
                int visibility = (adapter == null || adapter.items.size() == 0)
                        ? View.VISIBLE : View.GONE;
                if (infoLayout.getVisibility() != visibility)
                    infoLayout.setVisibility(visibility);
            }
            if (emptyLayout != null) {
                int visibility = (adapter == null || adapter.items.size() == 0)
                        ? View.GONE : View.VISIBLE;
                if (emptyLayout.getVisibility() != visibility)
                    emptyLayout.setVisibility(visibility);
            }
        }
    }

    /**
     * Page listing app matches, using the apps layout and the Apps scan scope.
     */
    public static class AppFragment extends DetailsPagerAdapter.MainFragment {
        public AppFragment() {
            super(0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layoutId = R.layout.item_details_view_apps;
            category = ThreatScanner.ScanScope.Apps;
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public DetailsAdapter getAdapter() {
            return adapter;
        }

        /**
         * The position argument is not used; the list always returns to row 0.
         */
        public void scrollToTop(int position) {
            // jump back to the first row without an offset
            this.layoutManager.scrollToPositionWithOffset(0, 0);
        }

        /**
         * The listener must actually be a Home, or the cast throws ClassCastException.
         */
        public void setHome(DetailsAdapter.DetailsMarker listener) {
            this.home = (Home) listener;
        }
    }

    /**
     * Page listing file matches, using the folders layout and the Files scan scope.
     */
    public static class FilesFragment extends DetailsPagerAdapter.MainFragment {
        public FilesFragment() {
            super(0);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            layoutId = R.layout.item_details_view_folders;
            category = ThreatScanner.ScanScope.Files;
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        public DetailsAdapter getAdapter() {
            return adapter;
        }

        public void scrollToTop(int position) {
            // jump back to the first row without an offset
            this.layoutManager.scrollToPositionWithOffset(0, 0);
        }

        public void setHome(DetailsAdapter.DetailsMarker listener) {
            this.home = (Home) listener;
        }
    }
}
