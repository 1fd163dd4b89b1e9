/*
 * Shows one risk tab's packages in a RecyclerView, using the list the host assigned before the
 * view was created. The adapter reports whether the list is empty. The fragment then shows or
 * hides its empty message and tells the host, which ends the loading state.
 */
package com.renneza.quatavo.activity.security.permission;

import app.permission.PermissionLevel;
import app.util.AndroidUtils;

import permission.apps.PermissionAppAdapter;
import permission.apps.PermissionAppItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.renneza.quatavo.R;

import java.util.ArrayList;

public class PermissionByRiskFragment extends Fragment {
    public PermissionByRisk host;
    public View rootView;
    public RecyclerView recyclerView;
    public TextView emptyText;
    public PermissionAppAdapter adapter;
    public PermissionLevel riskLevel;
    /**
     * The host replaces this list before the pager creates the view; the adapter receives whatever
     * list is set at that moment.
     */
    public ArrayList<PermissionAppItem> items = new ArrayList<>();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_apps, null);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        emptyText = rootView.findViewById(R.id.emptyText);

        FastScroller fastScroller = rootView.findViewById(R.id.fastScroller);
        AndroidUtils.ScrollerFader.autoHideScroller(recyclerView, fastScroller);

        // The host serves as the adapter's callback, and the emptiness report goes to
        // notifyDataChanged below.
        adapter = new PermissionAppAdapter(requireContext(), inflater, items, host, this::notifyDataChanged);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    /**
     * Every report reaches the host, even before emptyText exists.
     */
    private void notifyDataChanged(boolean isEmpty) {
        if (emptyText != null) {
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

        host.notifyDataChanged();
    }
}
