/*
 * Shows a relay's on/off switch and a three-step slider for its mode, and hosts a matching child
 * fragment (standard, timer or differential) in the frame_selector container. onCreateView reads
 * the relay, day and relay position from the argument bundle before onViewCreated uses them. That
 * same bundle, with the relay put back in, becomes each child's arguments. Every switch toggle and
 * every slider step writes the relay back through Constants.workingWeekList.setRelay, keyed by
 * day, position and a one-letter code taken from the relay variant.
 */
package com.obrovio.solar.remotev2.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.Constants;
import com.obrovio.solar.remotev2.models.Relay;

public class OutputConfig extends Fragment {

    private final String TAG = "OutConf_Frag_TAG";
    private int relayPosition, day;
    private String relayType;
    private Context context;
    private TextView relayTypeText;
    private SeekBar relayTypeSelector;
    private SwitchCompat activeRelaySwitch;
    private ConstraintLayout relayConfigView;
    private Relay relay;
    private Bundle receivedBundle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        receivedBundle = getArguments();
        // The arguments must be present and hold a Relay under BUNDLE_RELAY; the cast fails
        // otherwise.
        relay = (Relay) receivedBundle.getSerializable(Constants.BUNDLE_RELAY);
        // Maps variant 0, 1 or 2 to the letter passed to every setRelay call from this fragment.
        switch (relay.getRelayVariant()) {
            case 0:
                relayType = "R";
                break;
            case 1:
                relayType = "P";
                break;
            case 2:
                relayType = "A";
                break;
        }
        relayPosition = receivedBundle.getInt(Constants.BUNDLE_RELAY_POSITION);
        day = receivedBundle.getInt(Constants.BUNDLE_DAY);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        return inflater.inflate(R.layout.fragment_config_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activeRelaySwitch = view.findViewById(R.id.relay_active_switch);
        relayTypeText = view.findViewById(R.id.relay_type_text);
        relayConfigView = view.findViewById(R.id.relay_config_view);


        relayTypeSelector = view.findViewById(R.id.relay_type_selector);
        // This single transaction carries the initial child and is only committed further down, on
        // a fresh creation.
        FragmentManager childFragMan = getChildFragmentManager();
        FragmentTransaction childFragTrans = childFragMan.beginTransaction();


        // An isActiveRelay of 0 means off and hides the whole configuration area; any other value
        // shows it.
        if (relay.getIsActiveRelay() == 0) {
            activeRelaySwitch.setChecked(false);
            relayConfigView.setVisibility(View.GONE);
        } else {
            activeRelaySwitch.setChecked(true);
            relayConfigView.setVisibility(View.VISIBLE);
        }
        // Each toggle stores 1 or 0 in the relay and saves at once, so the stored state follows
        // the switch without a separate save step.
        activeRelaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    relayConfigView.setVisibility(View.VISIBLE);
                    relay.setIsActiveRelay(1);
                    saveRelayToConfig();
                } else {
                    relayConfigView.setVisibility(View.GONE);
                    relay.setIsActiveRelay(0);
                    saveRelayToConfig();
                }
            }
        });

        // The stored relay type picks both the slider position and the first child; a type outside
        // 0 to 2 adds no child.
        switch (relay.getRelayType()) {
            case 0:
                relayTypeSelector.setProgress(0);
                relayTypeText.setText(context.getResources().getString(R.string.standard));
                OutputConfigStandard outputConfigStandard = new OutputConfigStandard();
                // The relay is put back into the fragment's own argument bundle before that bundle
                // is handed to the child, so the child reads the relay from it.
                relay.setRelayType(0);
                receivedBundle.putSerializable(Constants.BUNDLE_RELAY, relay);
                outputConfigStandard.setArguments(receivedBundle);
                childFragTrans.add(R.id.frame_selector, outputConfigStandard);
                break;
            case 1:
                relayTypeSelector.setProgress(1);
                relayTypeText.setText(context.getResources().getString(R.string.timer));
                OutputConfigTimer outputConfigTimer = new OutputConfigTimer();
                relay.setRelayType(1);
                receivedBundle.putSerializable(Constants.BUNDLE_RELAY, relay);
                outputConfigTimer.setArguments(receivedBundle);
                childFragTrans.add(R.id.frame_selector, outputConfigTimer);
                break;
            case 2:
                relayTypeSelector.setProgress(2);
                relayTypeText.setText(context.getResources().getString(R.string.differential));
                OutputConfigDifferential outputConfigDifferential = new OutputConfigDifferential();
                relay.setRelayType(2);
                receivedBundle.putSerializable(Constants.BUNDLE_RELAY, relay);
                outputConfigDifferential.setArguments(receivedBundle);
                childFragTrans.add(R.id.frame_selector, outputConfigDifferential);
                break;
        }
        // A restored fragment (after rotation) gets its old child back from the child manager.
        if (savedInstanceState == null) childFragTrans.commit();
        // Swapping the child spans a whole drag. Touch start removes the current child, and each
        // progress change builds a fresh uncommitted transaction that puts in the new type. Release
        // commits only the last one, so a single child ends up in the frame. A change by keys or
        // accessibility, without a touch, commits its own transaction at once.
        relayTypeSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The pending transaction and the tracking flag live on the listener so that one
            // drag's touch-start, progress and release callbacks can share them.
            FragmentTransaction childFragTrans;
            FragmentManager childFragMan;
            boolean tracking;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                childFragMan = getChildFragmentManager();
                childFragTrans = childFragMan.beginTransaction();
                // Changing the type also clears the thermostat flag, and the relay is saved on
                // every step, not just at release.
                relay.setRelayType(progress);
                relay.setIsThermostatActive(0);
                Constants.workingWeekList.setRelay(relay, day, relayPosition, relayType, context);
                // The child is chosen from the new progress and given the same argument bundle
                // that holds the relay, so it starts from the state just saved.
                switch (progress) {
                    case 0:
                        relayTypeText.setText(context.getResources().getString(R.string.standard));
                        OutputConfigStandard outputConfigStandard = new OutputConfigStandard();
                        outputConfigStandard.setArguments(receivedBundle);
                        childFragTrans.replace(R.id.frame_selector, outputConfigStandard);
                        break;
                    case 1:
                        relayTypeText.setText(context.getResources().getString(R.string.timer));
                        OutputConfigTimer outputConfigTimer = new OutputConfigTimer();
                        outputConfigTimer.setArguments(receivedBundle);
                        childFragTrans.replace(R.id.frame_selector, outputConfigTimer);
                        break;
                    case 2:
                        relayTypeText.setText(context.getResources().getString(R.string.differential));
                        OutputConfigDifferential outputConfigDifferential = new OutputConfigDifferential();
                        outputConfigDifferential.setArguments(receivedBundle);
                        childFragTrans.replace(R.id.frame_selector, outputConfigDifferential);
                        break;
                }
                if (!tracking)
                    childFragTrans.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                childFragMan = getChildFragmentManager();
                // The current child is looked up by container id, so exactly one fragment is
                // expected in frame_selector when a drag starts.
                Fragment thisFrag = childFragMan.findFragmentById(R.id.frame_selector);
                FragmentTransaction trans = childFragMan.beginTransaction();
                trans.remove(thisFrag);
                trans.commit();
                // Until the type changes, release puts a new child of the same type back.
                childFragTrans = childFragMan.beginTransaction().add(R.id.frame_selector,
                        Fragment.instantiate(context, thisFrag.getClass().getName(), thisFrag.getArguments()));
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                // Commits whatever transaction is pending: the same-type re-add from touch start,
                // or the replace built by the last progress change.
                childFragTrans.commit();
            }
        });

    }

    /**
     * Used by the active switch; it saves the relay under this fragment's day, position and
     * variant letter.
     */
    private void saveRelayToConfig(){
        Constants.workingWeekList.setRelay(relay ,day, relayPosition, relayType, context);
    }
}
