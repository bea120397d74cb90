/*
 * Shows parking subscriptions as cards in a RecyclerView, binding each list entry to an inflated
 * subscription_item view. Every card gets a coloured header, its name and price. The rest depends
 * on typology. Active "a-tempo" entries show the plates of their vehicles, looked up in the local
 * DAO, and the remaining minutes with the end date. Other active entries show a countdown to
 * end_at and the active vehicle. Inactive entries of either kind show a start-to-end date range.
 * Countdowns are measured against a timestamp taken once in the constructor, and getDate turns
 * second-based timestamps into dd/MM/yyyy text.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.Vehicles;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ParkingSubscriptionsAdapter extends RecyclerView.Adapter<ParkingSubscriptionsAdapter.ViewHolder> {

    private List<ParkingSubscription> subscriptions;

    private Context context;

    /**
     * Pattern "#0.00" always gives two decimals and at least one integer digit, for example 12.5
     * becomes "12.50" and 0.5 becomes "0.50"; DecimalFormat built from a pattern uses the default
     * locale's symbols, so the separator can be a comma.
     */
    private NumberFormat numberFormat;

    /**
     * Read once at construction and never refreshed, so every countdown in the list is measured
     * from the same instant and does not advance while this adapter lives.
     */
    private long currentTimestamp;

    /**
     * The list reference is kept as given, so clear() empties the caller's own list and outside
     * changes to it show up here.
     */
    public ParkingSubscriptionsAdapter(Context context,List<ParkingSubscription> subscriptions) {
        this.numberFormat = new DecimalFormat("#0.00");
        this.context = context;
        this.subscriptions = subscriptions;
        this.currentTimestamp = System.currentTimeMillis();
    }

    @Override
    public ParkingSubscriptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the custom layout
        View subscriptionView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.subscription_item, parent, false);

        // return the view holder
        return new ViewHolder(subscriptionView);

    }

    @Override
    public void onBindViewHolder(ParkingSubscriptionsAdapter.ViewHolder viewHolder, int position) {
        ParkingSubscription subscription = subscriptions.get(position);
        // mutate() gives this row its own drawable state, so the colour set below stays on it.
        GradientDrawable drawable = (GradientDrawable)(ContextCompat.getDrawable(context, R.drawable.background_header_subscription).mutate());
        // getColor must return a string Color.parseColor accepts, such as "#3F51B5"; any other
        // string makes parseColor throw while the row is bound.
        drawable.setColor(Color.parseColor(subscription.getColor()));
        viewHolder.header.setBackgroundDrawable(drawable);
        viewHolder.title.setText(subscription.getName());
        // The euro sign is appended after the formatted cost, so a cost of 7 shows as "7.00 €".
        viewHolder.price.setText(numberFormat.format(subscription.getCost())+" €");
        // Only the exact lowercase typology "a-tempo" takes this branch; any other value,
        // including a different case, is handled as a card subscription below.
        if(subscription.getTypology().equals("a-tempo")){
            //Checks on status
            viewHolder.parkingIcon.setImageResource(R.drawable.sosta_tempo);
            // The status is lowercased but the resource is not, so a match needs the
            // subscription_active string to be written in lower case.
            if(subscription.getStatus().toLowerCase().equals(context.getString(R.string.subscription_active))) {
                viewHolder.vehicleContainer.setVisibility(View.VISIBLE);
                if (subscription.getVehicleIds() != null && subscription.getVehicleIds().size() > 0) {
                    // The plural label depends on how many ids are listed, not on how many
                    // vehicles are later found in the DAO.
                    if (subscription.getVehicleIds().size() > 1) {
                        viewHolder.vehicleText.setText(context.getString(R.string.vehicles_label));
                    } else {
                        viewHolder.vehicleText.setText(context.getString(R.string.vehicle_label));
                    }
                    StringBuilder stringBuilder = new StringBuilder();
                    // Counts plates already appended, so the separator goes only between plates
                    // and never before the first.
                    int contor = 0;
                    for (String vehicleId : subscription.getVehicleIds()) {
                        // Each id is parsed as a Long and loaded from the local vehicles DAO; an
                        // id not stored there is left out. The plates are joined with " - ", for
                        // example "AB123CD - EF456GH".
                        Vehicles vehicle = AtamApplication.getDaoSession().getVehiclesDao().load(Long.valueOf(vehicleId));
                        if (vehicle != null) {
                            if (contor++ > 0) {
                                stringBuilder.append(" - ");
                            }
                            stringBuilder.append(String.format("%s", vehicle.getLicensePlate()));
                        }
                    }
                    viewHolder.vehicle.setText(stringBuilder.toString());
                } else {
                    viewHolder.vehicleContainer.setVisibility(View.GONE);
                }

                // The residue is split into whole hours and leftover minutes;
                // TimeUnit.MINUTES.toMinutes returns its argument unchanged, so "% 60" is the
                // leftover. For 135 it gives 2 hours, the plural unit and "02 <hours> e 15
                // <mins>"; for 60 it gives "01 <hour>"; for 45 it takes the minutes-only branch
                // with "45 <mins>".
                long minutes = subscription.getResidue_minutes();
                String minutesString;

                if (TimeUnit.MINUTES.toHours(minutes) > 0) {
                    viewHolder.validityText.setText(context.getString(R.string.hours_remaining));
                    String unit;

                    if (TimeUnit.MINUTES.toHours(minutes) > 1) {
                        unit = context.getString(R.string.hours);
                    } else unit = context.getString(R.string.hour);

                    if (TimeUnit.MINUTES.toMinutes(minutes) % 60 != 0) {
                        minutesString = String.format(Locale.getDefault(), "%02d " + unit + " e %02d " + context.getString(R.string.mins),
                                TimeUnit.MINUTES.toHours(minutes),
                                TimeUnit.MINUTES.toMinutes(minutes) % 60);
                    } else {
                        minutesString = String.format(Locale.getDefault(), "%02d " + unit,
                                TimeUnit.MINUTES.toHours(minutes));
                    }
                } else {
                    viewHolder.validityText.setText(context.getString(R.string.mins_remaining));
                    minutesString = String.format(Locale.getDefault(), "%02d " + context.getString(R.string.mins),
                            TimeUnit.MINUTES.toMinutes(minutes));
                }
                // The end date is appended straight after the until_the text with no space between
                // them, so any spacing has to come from that resource.
                minutesString += " " + context.getString(R.string.until_the) + getDate(subscription.getEnd_at());
                viewHolder.validity.setText(minutesString);
            }
            else{
                viewHolder.vehicleContainer.setVisibility(View.GONE);
                viewHolder.validityText.setText(context.getString(R.string.validity));
                viewHolder.validity.setText(String.valueOf(subscription.getValidity()));
                // This second setText replaces the validity number set just above, so the visible
                // text is the lowercased from and to words around two dd/MM/yyyy dates.
                viewHolder.validity.setText(context.getString(R.string.subscription_from).toLowerCase()+" "+getDate(subscription.getStart_at())+" "+context.getString(R.string.subscription_to).toLowerCase()+" "+ getDate(subscription.getEnd_at()));
            }
        }
        else{
            viewHolder.parkingIcon.setImageResource(R.drawable.p_icon_card);
            if(subscription.getStatus().toLowerCase().equals(context.getString(R.string.subscription_active))){
                viewHolder.validityText.setText(context.getString(R.string.remaining));
                // end_at is in seconds, so it is converted to milliseconds before subtracting the
                // construction timestamp; an end already past counts as none left. Only the
                // largest unit that is above zero is shown.
                long interval = Math.max(0, TimeUnit.SECONDS.toMillis(subscription.getEnd_at())-currentTimestamp);
                String validity = "";
                // Only whole days are shown once at least one is left, for example 3 days and 5
                // hours shows " 3 <days>" and exactly 1 day shows " 1 <day>".
                if (TimeUnit.MILLISECONDS.toDays(interval) > 0) {
                    String unit;
                    if(TimeUnit.MILLISECONDS.toDays(interval) > 1){
                        unit = context.getString(R.string.days);
                    } else unit = context.getString(R.string.day);

                    validity = String.format(Locale.getDefault(), " %01d " + unit,

                            TimeUnit.MILLISECONDS.toDays(interval));
                } else if (TimeUnit.MILLISECONDS.toHours(interval) > 0) {
                    String unit;
                    if(TimeUnit.MILLISECONDS.toHours(interval) > 1){
                        unit = context.getString(R.string.hours);
                    } else unit = context.getString(R.string.hour);

                    validity = String.format(Locale.getDefault(), " %02d " + unit + " e %02d " + context.getString(R.string.mins),

                            TimeUnit.MILLISECONDS.toHours(interval),
                            TimeUnit.MILLISECONDS.toMinutes(interval) % 60);
                } else {
                    // Under an hour, more than one minute shows minutes alone, for example " 25
                    // <mins>"; with one minute or less the seconds are added, so 90 seconds gives
                    // " 01 <mins> e 30 <secs>", and a past end gives " 00 <mins> e 00 <secs>".
                    if(TimeUnit.MILLISECONDS.toMinutes(interval) > 1){
                        validity = String.format(Locale.getDefault(), " %02d "+context.getString(R.string.mins),
                                TimeUnit.MILLISECONDS.toMinutes(interval));
                    }
                    else validity = String.format(Locale.getDefault(), " %02d " + context.getString(R.string.mins)+ " e %02d "+context.getString(R.string.secs),
                            TimeUnit.MILLISECONDS.toMinutes(interval),
                            TimeUnit.MILLISECONDS.toSeconds(interval) % 60);
                }
                viewHolder.validity.setText(validity);
                // The active vehicle comes from the subscription object itself, not from the DAO,
                // and is always labelled as a single vehicle.
                if(subscription.getActive_vehicle()!=null){
                    viewHolder.vehicleContainer.setVisibility(View.VISIBLE);
                    viewHolder.vehicleText.setText(context.getString(R.string.vehicle_label));
                    viewHolder.vehicle.setText(String.format("%s", subscription.getActive_vehicle().getLicensePlate()));
                }else{
                    viewHolder.vehicleContainer.setVisibility(View.GONE);
                }
            }
            else{
                viewHolder.vehicleContainer.setVisibility(View.GONE);
                viewHolder.validityText.setText(context.getString(R.string.validity));
                // Overwritten by the date range on the next line, as in the a-tempo branch.
                viewHolder.validity.setText(String.valueOf(subscription.getValidity()));
                viewHolder.validity.setText(context.getString(R.string.subscription_from).toLowerCase()+" "+getDate(subscription.getStart_at())+" "+context.getString(R.string.subscription_to).toLowerCase()+" "+ getDate(subscription.getEnd_at()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    /**
     * Looks up each child view once per inflated row, so binding a recycled row only sets values;
     * the ids must exist in subscription_item with these exact view types or the casts fail.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout header;
        public TextView title;
        public TextView price;
        public TextView vehicle;
        public TextView validity;
        public TextView validityText;
        public ImageView parkingIcon;
        public LinearLayout vehicleContainer;
        public TextView vehicleText;

        public ViewHolder(View view) {
            super(view);

            header = (RelativeLayout) view.findViewById(R.id.header_content);
            title = (TextView) view.findViewById(R.id.title);
            price = (TextView) view.findViewById(R.id.price);
            validity = (TextView) view.findViewById(R.id.validity);
            validityText = (TextView) view.findViewById(R.id.validity_text);
            parkingIcon = (ImageView) view.findViewById(R.id.parking_icon);
            vehicle = (TextView) view.findViewById(R.id.vehicle);
            vehicleText = (TextView) view.findViewById(R.id.vehicle_text);
            vehicleContainer = (LinearLayout) view.findViewById(R.id.vehicle_container);
        }
    }

    /**
     * The size is read before clearing because the list is empty afterwards; the removed range
     * then lets the RecyclerView drop every row, and an empty list gives a range of zero.
     */
    public void clear() {
        int dataSize = subscriptions.size();
        subscriptions.clear();
        notifyItemRangeRemoved(0, dataSize);
    }

    /**
     * Multiplies the seconds value by 1000 and formats it with a new SimpleDateFormat on each
     * call, in the default locale and time zone.
     */
    private String getDate(long time) {

        Date date = null;

        try {
            date = new Date(TimeUnit.SECONDS.toMillis(time));
        } catch (Exception e) {

        }

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

        if (date != null) {

            return dateFormat.format(date);

        } else {

            return null;
        }
    }
}
