/*
 * Binds a list of Transport arrivals to rows that show the line, a "start - end" terminus text and
 * the time left. Left times under 60 are shown in minutes: yellow at 5 or less, "arriving" at 1 or
 * less, and a bus icon only when both coordinates are non-zero. Other rows show the arrival time,
 * or a more-than-an-hour label when no arrival time exists. Colours and strings come from the
 * application context, not the parent view.
 */
package com.dalteria.atam.utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.model.Transport;

import java.util.Date;
import java.util.List;

public class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.ViewHolder> {

    private List<Transport> transports;
    Date time = new Date();

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView line;
        public TextView terminus;
        public TextView timeLeft;
        public ImageView bus;

        public ViewHolder(View itemView) {
            super(itemView);

            line = itemView.findViewById(R.id.line);
            terminus = itemView.findViewById(R.id.terminus);
            timeLeft = itemView.findViewById(R.id.time_left);
            bus = itemView.findViewById(R.id.bus);
            // A TextView's marquee scrolling runs only while the view is selected, so the terminus
            // is selected once per inflated row.
            terminus.setSelected(true);
        }
    }

    public TransportAdapter(List<Transport> transports) {
        this.transports = transports;
    }

    @NonNull
    @Override
    public TransportAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                        int viewType) {
        View transportItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.transport_item, parent, false);

        ViewHolder viewHolder = new ViewHolder(transportItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TransportAdapter.ViewHolder holder, int position) {
        Transport transport = transports.get(position);
        holder.line.setText(transport.getLine());
        holder.terminus.setText(transport.getStartTerminal() + " - " + transport.getTerminal());

        // Example: 3 shows "3" plus the minutes label in yellow; 1 or 0 shows the arriving label;
        // 30 shows dark grey minutes. A null or ≥ 60 left time takes the else branch.
        if(transport.getLeftTime() != null && transport.getLeftTime() < 60){
            //time left
            if(transport.getLeftTime() <= 5){
                holder.timeLeft.setTextColor(ContextCompat.getColor(AtamApplication.getAppContext(),R.color.yellow));
            }else{
                holder.timeLeft.setTextColor(ContextCompat.getColor(AtamApplication.getAppContext(),R.color.dark_grey));
            }
            if(transport.getLeftTime() <= 1){
                holder.timeLeft.setText(AtamApplication.getAppContext().getString(R.string.arriving));
            }else{
                holder.timeLeft.setText(transport.getLeftTime()+" "+ AtamApplication.getAppContext().getString(R.string.minutes));
            }

            // Both coordinates must be non-zero, so a vehicle exactly on the equator or the prime
            // meridian counts as having no known position.
            if(transport.getLatitude() != 0.0 && transport.getLongitude() != 0.0) { //vehicle position known
                holder.bus.setVisibility(View.VISIBLE);
            }else{
                holder.bus.setVisibility(View.INVISIBLE);
            }
        }else{
            // The colour and bus icon are reset here because a reused row may keep the yellow
            // colour or the visible icon from a previous bind.
            holder.timeLeft.setTextColor(ContextCompat.getColor(AtamApplication.getAppContext(),R.color.dark_grey));
            holder.bus.setVisibility(View.INVISIBLE);
            if(transport.getArrivalDateTime() != null){
                //arrival time
                holder.timeLeft.setText(transport.getArrivalDateTime());
            }else{
                //hour+
                holder.timeLeft.setText(AtamApplication.getAppContext().getString(R.string.greater_than_hour));
            }
        }
    }

    @Override
    public int getItemCount() {
        return transports.size();
    }

}
