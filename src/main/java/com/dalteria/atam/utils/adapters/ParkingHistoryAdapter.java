/*
 * Binds each parking of the given list to a history row, reading its zone and vehicle through the
 * entity's to-one getters and formatting both dates with one shared formatter. The status string
 * picks both the cost resource and the status text and color, and every bind sets all six views,
 * so a recycled row carries nothing over from its previous parking.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.dao.Parking;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * One row per parking: address, zone, vehicle, start and end, cost and status. The parkings must
 * be loaded from the database, because zone and vehicle are read through their to-one getters.
 * Row taps are handled by the caller (ItemClickSupport).
 */
public class ParkingHistoryAdapter extends RecyclerView.Adapter<ParkingHistoryAdapter.ViewHolder> {

    private List<Parking> parkings;
    private Context context;
    /**
     * Two-digit year keeps the start and end dates short enough for one line in the row.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());

    public ParkingHistoryAdapter(Context context, List<Parking> parkings) {
        this.context = context;
        this.parkings = parkings;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_parking_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Parking parking = parkings.get(position);

        holder.address.setText(parking.getAddress());
        // The zone's code and name fill the two arguments of the resource, for example code "B"
        // and name "Lungomare".
        holder.zone.setText(context.getString(R.string.parking_history_zone, parking.getParkingZone().getCode(), parking.getParkingZone().getName()));
        // Plate first, then name, joined by " | ", which gives "EF456GH | Golf" for a vehicle with
        // that plate and name.
        holder.vehicle.setText(parking.getVehicle().getLicensePlate() + " | " + parking.getVehicle().getName());
        // Dates are epoch seconds.
        holder.dates.setText(context.getString(R.string.parking_history_dates,
                dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(parking.getStartDate()))),
                dateFormat.format(new Date(TimeUnit.SECONDS.toMillis(parking.getEndDate())))));

        // Only the exact status "active" counts as running, as in ParkingDetailActivity: it shows
        // the expected cost, every other status the final one.
        if (parking.getStatus().equals("active")) {
            // A running parking has no final cost yet, so the estimate is shown.
            holder.cost.setText(context.getString(R.string.parking_history_cost_expected, parking.getEstimatedCost()));
            holder.status.setText(context.getString(R.string.status_active));
            // The color is set in both branches because holders are recycled; without the set in
            // the other branch, a terminated row reusing an active one would keep the primary
            // color.
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            // Any status other than "active", whatever its text, lands here with the actual cost
            // and the terminated label.
            holder.cost.setText(context.getString(R.string.parking_history_cost, parking.getActualCost()));
            holder.status.setText(context.getString(R.string.status_terminated));
            holder.status.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference, so the caller must notify the adapter after changing
        // it.
        return parkings.size();
    }

    /**
     * The six views are found once when the row is created, and each bind only writes to them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView address;
        public TextView zone;
        public TextView vehicle;
        public TextView dates;
        public TextView cost;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            address = (TextView) itemView.findViewById(R.id.parking_history_address);
            zone = (TextView) itemView.findViewById(R.id.parking_history_zone);
            vehicle = (TextView) itemView.findViewById(R.id.parking_history_vehicle);
            dates = (TextView) itemView.findViewById(R.id.parking_history_dates);
            cost = (TextView) itemView.findViewById(R.id.parking_history_cost);
            status = (TextView) itemView.findViewById(R.id.parking_history_status);
        }
    }
}
