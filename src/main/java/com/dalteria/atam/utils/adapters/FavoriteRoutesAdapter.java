/*
 * Lists saved routes, one row each, showing the origin and destination. Each row has an icon that
 * adds the route to, or removes it from, the favourites kept by SharedPreference. The icon choice
 * and the tap handler both look the route up in that store by its two endpoints. Removing a
 * favourite does not remove the row; the caller edits the list and calls refresh to redraw.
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
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.model.FavoriteRoute;
import com.dalteria.atam.utils.SharedPreference;

import java.util.List;

public class FavoriteRoutesAdapter extends RecyclerView.Adapter<FavoriteRoutesAdapter.ViewHolder> {

    /**
     * Kept by reference and read on every bind and count, so edits by the caller show only after
     * refresh.
     */
    private List<FavoriteRoute> routes;
    private Context context;

    public FavoriteRoutesAdapter(Context context, List<FavoriteRoute> routes) {
        this.routes = routes;
        this.context = context;
    }

    @NonNull
    @Override
    public FavoriteRoutesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View favoriteRouteView = inflater.inflate(R.layout.favorite_route_item, parent, false);
        FavoriteRoutesAdapter.ViewHolder viewHolder = new FavoriteRoutesAdapter.ViewHolder(favoriteRouteView);
        return viewHolder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull FavoriteRoutesAdapter.ViewHolder holder, int position) {
        FavoriteRoute favoriteRoute = routes.get(position);

        TextView name = holder.name;
        // Origin "Station", "Via Roma 1" and destination "Port", "Via Mare 2" give "Station, Via
        // Roma 1 - Port, Via Mare 2".
        name.setText(String.format("%s, %s - %s, %s", favoriteRoute.getFrom().getName(), favoriteRoute.getFrom().getAddress(), favoriteRoute.getTo().getName(), favoriteRoute.getTo().getAddress()));

        // The icon and the click both follow the stored state, so a recycled row shows its own
        // route's and the toggle stays correct after repeated taps.
        holder.action.setImageResource(SharedPreference.isRouteInFavourite(favoriteRoute.getFrom(), favoriteRoute.getTo()) == null ? R.drawable.preferiti_enabled : R.drawable.preferito_aggiunto);
        // A new listener is set on every bind and captures this position's route, so a recycled
        // row never toggles the route it showed before.
        holder.action.setOnClickListener(v -> {
            // A null lookup means the route is not stored: it is added and the icon switches to
            // the added state.
            if (SharedPreference.isRouteInFavourite(favoriteRoute.getFrom(), favoriteRoute.getTo()) == null) {
                SharedPreference.addRouteToFavourite(favoriteRoute.getFrom(), favoriteRoute.getTo());
                ((ImageView) v).setImageResource(R.drawable.preferito_aggiunto);
            } else {
                // This changes only the store and the icon; the row stays listed until the list
                // changes and refresh runs.
                SharedPreference.removeRouteFromFavourite(favoriteRoute.getFrom(), favoriteRoute.getTo());
                ((ImageView) v).setImageResource(R.drawable.preferiti_enabled);
            }
        });
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    public void refresh() {
        this.notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView name;
        public ImageView action;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            // The views are looked up once per holder and reused on every bind.
            action = (ImageView) itemView.findViewById(R.id.action);
        }
    }
}
