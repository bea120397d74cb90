/*
 * Displays the legs of a route one row each, with start and end place and time, a walking or bus
 * description, and a dotted connector hidden on the last row. Times are epoch seconds multiplied
 * by 1000 and formatted as HH:mm in the device's default time zone. When a leg has a next transit
 * time, tapping that label asks the API for upcoming transits of the leg's route at its stop. On
 * success it opens RideDetailActivity with the first transit, the route, and the stop read from
 * the local database. Failures end in a dialog for status 412 or a toast otherwise.
 */
package com.dalteria.atam.utils.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.DTO.NextTransportResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.RideDetailActivity;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.model.Leg;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.ApiErrorUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Callback;
import retrofit2.Response;

public class LegsAdapter extends RecyclerView.Adapter<LegsAdapter.ViewHolder> {
    private Context context;
    private List<Leg> legs;
    /**
     * One formatter is shared by every bind. It uses the default locale and time zone, so the
     * displayed times follow the device settings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");


    public LegsAdapter(Context context, List<Leg> legs) {
        this.context = context;
        this.legs = legs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View legView = inflater.inflate(R.layout.leg_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(legView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Leg leg = legs.get(position);
        holder.startPlace.setText(leg.getStartPlace());
        holder.endPlace.setText(leg.getEndPlace());
        // Zero means no next transit, and the label is left empty and inert. Otherwise the label
        // shows the time and, when tapped, loads upcoming transits for this leg's route and stop.
        if (leg.getNextTransitTime() != 0) {
            // The seconds are multiplied by 1000 to give the milliseconds format expects; 90
            // seconds become 90000 ms, shown as "00:01" when the zone is UTC.
            holder.nextTransit.setText(String.format("%s %s", context.getString(R.string.even_at), dateFormat.format(leg.getNextTransitTime() * 1000)));
            // Adds an expand icon at the end of the label to mark it as tappable.
            holder.nextTransit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.espandi_altri_orari_dettaglio, 0);
            holder.nextTransit.setOnClickListener(v -> {
                getNextTransport(leg.getRouteId(), leg.getStopId());
            });
        } else {
            // The text, icon and listener are all cleared so a recycled row from a leg with a next
            // transit does not keep them.
            holder.nextTransit.setText("");
            holder.nextTransit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.nextTransit.setOnClickListener(null);
        }
        if (leg.getMode().equals("walk")) {
            // Distance is in metres, and minutes are the end time minus the start time in seconds,
            // truncated. Distance 350 with a 300 s span gives "350 mt (5 min)", and a 359 s span
            // also shows 5 min.
            holder.distance.setText(String.format("%d mt (%d min)", leg.getDistance(), TimeUnit.SECONDS.toMinutes(leg.getEndTime() - leg.getStartTime())));
            holder.mode.setImageResource(R.drawable.tratta_a_piedi_dettaglio);
            holder.lineInfo.setVisibility(View.GONE);
        } else if (leg.getMode().equals("bus")) {
            // Twelve stops over 480 s give "12", the poles string, and "(8 min)". The line block
            // is shown only for bus legs.
            holder.distance.setText(String.format("%d %s (%d min)", leg.getStopsNumber(), context.getString(R.string.poles), TimeUnit.SECONDS.toMinutes(leg.getEndTime() - leg.getStartTime())));
            holder.mode.setImageResource(R.drawable.bus_card_percorso);
            holder.lineInfo.setVisibility(View.VISIBLE);
            holder.line.setText(leg.getLine());
            // fromHtml renders the strong tag as bold, so the start time stands out after the "at"
            // text.
            holder.startTimeBus.setText(Html.fromHtml(String.format("%s <strong>%s</strong>", context.getString(R.string.at), dateFormat.format(leg.getStartTime() * 1000))));
        }
        holder.startTime.setText(dateFormat.format(leg.getStartTime() * 1000));
        holder.endTime.setText(dateFormat.format(leg.getEndTime() * 1000));
        // The last leg has nothing after it, so its connector is hidden; every other row shows it,
        // which also resets recycled rows.
        if (position == legs.size() - 1) {
            holder.dottedLine.setVisibility(View.GONE);
        } else {
            holder.dottedLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return legs.size();
    }

    /**
     * The route and pole are the leg's ids. The pole is sent to the API and is also used to look
     * up the stop in DatabaseManager for the next screen.
     */
    private void getNextTransport(Long route, Long pole) {
        // Indeterminate and cancelable. Cancelling only hides the dialog; the call still completes
        // and can start the activity.
        final ProgressDialog progress = ProgressDialog.show(context, context.getString(R.string.app_name), context.getString(R.string.loading), true, true);

        ApiService apiService = ServiceGenerator.createService(ApiService.class);
        retrofit2.Call<NextTransportResponse> call = apiService.getNextTransitByRoute(route, pole);
        call.enqueue(new Callback<NextTransportResponse>() {
            @Override
            public void onResponse(retrofit2.Call<NextTransportResponse> call, Response<NextTransportResponse> response) {
                // Dismissed first in both callbacks so the dialog closes whatever the outcome.
                progress.dismiss();
                if (!response.isSuccessful()) {
                    if (response.errorBody() != null) {
                        switch (response.code()) {
                            case 412:
                                // A 412 error body is parsed into ErrorResponse and its error text
                                // is shown in a dialog. Any other failing code, or a missing error
                                // body, gets the generic toast.
                                ErrorResponse error = ApiErrorUtils.parseError(response);
                                ApiErrorUtils.showDialog(context, error.getError());
                                break;
                            default:
                                Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        Toast.makeText(context, context.getString(R.string.generic_error), Toast.LENGTH_SHORT).show();
                    }
                } else {

                    NextTransportResponse transportResponse = response.body();

                    List<Transport> transports = transportResponse.getData();
                    Pole poleByCode = DatabaseManager.getPoleByCode(pole);

                    Intent intent = new Intent(context, RideDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the first upcoming transit is passed on. An empty list opens the screen
                    // without a transport entry, but the route, the stop and the tab label are
                    // still set.
                    if (transports.size() > 0) {
                        bundle.putSerializable("TRANSPORT", transports.get(0));
                    }
                    bundle.putLong("com.posytron.atam.to.report", route);
                    bundle.putSerializable("POLE", poleByCode);
                    bundle.putString("com.posytron.atam.tab.ride", context.getString(R.string.next));
                    intent.putExtras(bundle);
                    context.startActivity(intent);

                }
            }

            @Override
            public void onFailure(retrofit2.Call<NextTransportResponse> call, Throwable t) {
                // Reached on network or conversion failure; the exception is logged and an error
                // toast is shown.
                progress.dismiss();
                Log.d("onFailure", t.toString());
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView startPlace;
        public TextView endPlace;
        public TextView startTime;
        public TextView endTime;
        public TextView distance;
        public ImageView mode;
        public ConstraintLayout lineInfo;
        public TextView line;
        public TextView startTimeBus;
        public TextView nextTransit;
        public ImageView dottedLine;

        /**
         * All eleven views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            startPlace = (TextView) itemView.findViewById(R.id.startPlace);
            endPlace = (TextView) itemView.findViewById(R.id.endPlace);
            startTime = (TextView) itemView.findViewById(R.id.startTime);
            endTime = (TextView) itemView.findViewById(R.id.endTime);
            distance = (TextView) itemView.findViewById(R.id.distance);
            mode = (ImageView) itemView.findViewById(R.id.mode);
            lineInfo = (ConstraintLayout) itemView.findViewById(R.id.lineInfo);
            line = (TextView) itemView.findViewById(R.id.line);
            startTimeBus = (TextView) itemView.findViewById(R.id.start_time_bus);
            nextTransit = (TextView) itemView.findViewById(R.id.nextTransit);
            dottedLine = (ImageView) itemView.findViewById(R.id.dottedLine);
        }
    }
}
