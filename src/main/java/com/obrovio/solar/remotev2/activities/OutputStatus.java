/*
 * Shows the output states for one day of the week as a three-column grid, with a tab row to choose
 * the day. The chosen tab is kept in the static Constants.SELECTED_TAB, so it outlives this
 * fragment and is restored when the view is created again. Each tab change stores the new position
 * and attaches a fresh OutputStatusAdapter for that day.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.OutputStatusAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.TinyDB;
import com.google.android.material.tabs.TabLayout;

public class OutputStatus extends Fragment {

    private RecyclerView outputStateView;
    private OutputStatusAdapter outputStatusAdapter;
    private TabLayout dayTabs;
    private TinyDB tinyDB;
    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        getActivity().setTitle(getContext().getResources().getString(R.string.title_activity_config));
        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dayTabs = view.findViewById(R.id.dayOfTheWeekTab);

        outputStateView = view.findViewById(R.id.outputStatusRecyclerView);
        outputStateView.setLayoutManager(new GridLayoutManager(context, 3));
        // The first adapter is built for the stored tab, so the grid already matches it before any
        // tab event fires.
        outputStatusAdapter = new OutputStatusAdapter(context, Constants.SELECTED_TAB);
        outputStateView.setAdapter(outputStatusAdapter);

        dayTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored before the adapter is rebuilt because the adapter is
                // created from Constants.SELECTED_TAB.
                Constants.SELECTED_TAB = tab.getPosition();
                outputStatusAdapter = new OutputStatusAdapter(context, Constants.SELECTED_TAB);
                outputStateView.setAdapter(outputStatusAdapter);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Runs after the listener is registered, so selecting a different tab rebuilds the adapter
        // through onTabSelected. If the tab is already selected, the adapter from above already
        // shows the right day.
        dayTabs.selectTab(dayTabs.getTabAt(Constants.SELECTED_TAB));

    }
}
