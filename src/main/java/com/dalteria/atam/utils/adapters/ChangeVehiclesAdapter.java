/*
 * Shows the given vehicles in a RecyclerView, one card per vehicle labelled with its plate and
 * name. The card whose vehicle id matches the active vehicle gets highlight colours and a visible
 * icon. The list and the active vehicle are set once in the constructor and read on every bind.
 * After changing the list, a caller redraws every row with refresh.
 */
package com.dalteria.atam.utils.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.dao.Vehicles;

import java.util.List;

public class ChangeVehiclesAdapter extends RecyclerView.Adapter<ChangeVehiclesAdapter.ViewHolder> {

    /**
     * Read on every bind to pick the highlighted row, so it has to be non-null before the first
     * row binds.
     */
    private Vehicles activeVehicle;
    private List<Vehicles> vehicles;
    private Context context;

    public ChangeVehiclesAdapter(Context context, List<Vehicles> vehicles, Vehicles activeVehicle) {
        this.context = context;
        this.vehicles = vehicles;
        this.activeVehicle = activeVehicle;
    }

    @NonNull
    @Override
    public ChangeVehiclesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View vehicleView = inflater.inflate(R.layout.vehicle_item, parent, false);
        ChangeVehiclesAdapter.ViewHolder viewHolder = new ChangeVehiclesAdapter.ViewHolder(vehicleView);
        return viewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull ChangeVehiclesAdapter.ViewHolder holder, int position) {
        Vehicles vehicle = vehicles.get(position);

        TextView name = holder.name;
        // The label is the plate, a spaced vertical bar, then the name; plate "AB123CD" and name
        // "Van" give "AB123CD | Van".
        name.setText(vehicle.getLicensePlate() + " | " + vehicle.getName());
        // The ids are compared with equals, so a different object for the same vehicle still
        // matches; the row vehicle's id must not be null.
        if (vehicle.getId().equals(activeVehicle.getId())) {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_parking_list));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.action.setVisibility(View.VISIBLE);
            holder.action.setImageResource(R.drawable.veicolo_scelto);
        } else {
            // Both branches set the background, text colour and icon visibility, so a recycled
            // view that showed the active vehicle loses its highlight here.
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_tickets_list));
            holder.action.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    /**
     * Rebinds every row with no per-item change events; call it after the list passed in has been
     * edited.
     */
    public void refresh() {
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CardView cardView;
        public TextView name;
        public ImageView action;

        public ViewHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder and reused on every bind.
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            name = (TextView) itemView.findViewById(R.id.name);
            action = (ImageView) itemView.findViewById(R.id.action);
        }
    }
}
