/*
 * Shows the timer settings for one relay as a list built by TimerConfigAdapter. It reads the
 * relay, day and position from the arguments, sets the activity title to the day name and the
 * relay's custom name, and passes the highest set bit position of the relay's timer-period mask to
 * the adapter.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.TimerConfigAdapter;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;

import java.util.ArrayList;
import java.util.List;

public class OutputConfigTimer extends Fragment {

    Relay relay;
    int day, relayPosition;
    TimerConfigAdapter timerConfigAdapter;
    Context context;
    RecyclerView timerRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle b = getArguments();
        relay = (Relay) b.getSerializable(Constants.BUNDLE_RELAY);
        day = b.getInt(Constants.BUNDLE_DAY);
        relayPosition = b.getInt(Constants.BUNDLE_RELAY_POSITION);
        context = getContext();
        getActivity().setTitle(Constants.getDayName(context, day) + " - " + Constants.getCustomName(context, relayPosition));
        return inflater.inflate(R.layout.fragment_timer, container, false);
    }

    /**
     * Returns the 1-based position of the highest set bit, or 1 for 0; for example 0b0110 gives 3.
     */
    private static int bitPositions(int n) {
        int out = 1;
        List<Integer> bitPositions = new ArrayList<Integer>();
        int position = 1;
        while (n != 0) {
            if ((n & 1) != 0) bitPositions.add(position);
            ++position;
            n >>>= 1;
        }
        if (bitPositions.size() != 0) {
            out = bitPositions.get(bitPositions.size() - 1);
            if (out <= 0) {
                out = 1;
            }
        }

        return out;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        timerRecyclerView = view.findViewById(R.id.timer_recycler_view);
        timerRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The context was stored in onCreateView, which runs before this method.
        timerConfigAdapter = new TimerConfigAdapter(context, relay, day, relayPosition, bitPositions(relay.getTimerPeriods()));
        timerRecyclerView.setAdapter(timerConfigAdapter);
    }

}
