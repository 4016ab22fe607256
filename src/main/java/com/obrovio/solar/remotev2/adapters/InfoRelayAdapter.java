/*
 * Shows one row per relay with its name and a state badge. The badge's background, text colour,
 * text size and symbol depend on the relay's value string and on whether the relay is PWM.
 * onCreateViewHolder inflates the row, the holder caches its two text views, and onBindViewHolder
 * picks one of four looks for each row.
 */
package com.obrovio.solar.remotev2.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.models.RelayObjectNew;
import com.obrovio.solar.remotev2.models.TinyDB;

import java.util.List;

public class InfoRelayAdapter extends RecyclerView.Adapter<InfoRelayAdapter.InfoRelayViewHolder> {

    private List<RelayObjectNew> relayObjects;
    private Context context;
    private TinyDB tinyDB;

    public InfoRelayAdapter(List<RelayObjectNew> relayObjects, Context context) {
        this.relayObjects = relayObjects;
        this.context = context;
        this.tinyDB = new TinyDB(context);
    }


    @NonNull
    @Override
    public InfoRelayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_relay_item, parent, false);
        return new InfoRelayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull InfoRelayViewHolder holder, int position) {

        // The value string is compared with equals, so getValue must not return null for any row.
        RelayObjectNew relayObject = relayObjects.get(position);
        holder.name.setText(relayObject.getName());

        String state = relayObjects.get(position).getValue();

        // For PWM relays, any value other than "0" or "255" is shown as the number itself on the
        // lit badge; for example, "128" displays 128 lit. "0" shows the off circle, and "255"
        // shows N/A in smaller 25sp text.
        if (relayObject.getPwm()) {
            if (!state.equals("0") && !state.equals("255")) {
                holder.state.setBackground(context.getDrawable(R.drawable.shape_led_on));
                holder.state.setTextColor(context.getResources().getColor(R.color.ledOnTextColor, null));
                holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP,33);
                holder.state.setText(state);
            } else {
                if (state.equals("0")) {
                    holder.state.setBackground(context.getDrawable(R.drawable.shape_led_off));
                    holder.state.setTextColor(context.getResources().getColor(R.color.ledOffTextColor, null));
                    holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP,33);
                    holder.state.setText("〇");
                }
                else {
                    holder.state.setBackground(context.getDrawable(R.drawable.shape_led_off));
                    holder.state.setTextColor(context.getResources().getColor(R.color.ledOffTextColor, null));
                    holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP,25);
                    holder.state.setText("N/A");
                }
            }

        } else {

            // Non-PWM relays are binary here: exactly "0" is off, and any other string, such as
            // "1" or "255", shows the lit I.
            if (state.equals("0")) {
                holder.state.setBackground(context.getDrawable(R.drawable.shape_led_off));
                holder.state.setTextColor(context.getResources().getColor(R.color.ledOffTextColor, null));
                holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP,33);
                holder.state.setText("〇");
            } else {
                holder.state.setBackground(context.getDrawable(R.drawable.shape_led_on));
                holder.state.setTextColor(context.getResources().getColor(R.color.ledOnTextColor, null));
                holder.state.setTextSize(TypedValue.COMPLEX_UNIT_SP,33);
                holder.state.setText("I");
            }
        }
    }

    @Override
    public int getItemCount() {
        return relayObjects.size();
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores the type and always inflates the same
     * layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Looks up the name and state views once per inflated row.
     */
    public static class InfoRelayViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        TextView state;

        public InfoRelayViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.relayName);
            state = itemView.findViewById(R.id.relayState);
        }
    }
}
