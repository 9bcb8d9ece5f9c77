/*
 * Inflates a layout, finds its RecyclerView, lays it out with a LinearLayoutManager and attaches a
 * NoticesAdapter, keeping both in fields. notifyDataChange reads those fields, so calling it
 * before onCreateView has run throws a NullPointerException.
 */
package org.dortarex.lastpassviewer.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.dortarex.lastpassviewer.R;
import org.dortarex.lastpassviewer.ui.adapter.NoticesAdapter;

/**
 * Shows the filtered notice list in a vertical RecyclerView.
 */
public class NoticesFragment extends Fragment {

    private RecyclerView recyclerView;
    private NoticesAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cardholder, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NoticesAdapter(getContext());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    public void notifyDataChange() {
        // Returning to the top before rebinding makes a changed list start at its first item
        // instead of the old scroll position.
        recyclerView.scrollToPosition(0);
        // The adapter is told that everything changed, so every visible row is bound again.
        adapter.notifyDataSetChanged();
    }

}
