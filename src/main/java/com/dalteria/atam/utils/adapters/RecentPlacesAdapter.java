/*
 * Filters recently searched places by the text typed so far and lists the matches, passing the
 * tapped place to a listener. A filter pass runs getPredictions over the places read from
 * SharedPreference. Its result list is then installed in publishResults and the rows are
 * refreshed. Each row shows the place name above its address.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.model.AtamPlace;
import com.dalteria.atam.utils.SharedPreference;

import java.util.ArrayList;

/**
 * Suggests recently searched places stored in SharedPreference. Each filter pass replaces
 * mResultList, which backs the rows, getItem and click lookups, on the main thread when it is
 * published.
 */
public class RecentPlacesAdapter extends RecyclerView.Adapter<RecentPlacesAdapter.PredictionHolder> implements Filterable {

    /**
     * Starts empty, so no rows appear until the first filter pass publishes results.
     */
    private ArrayList<AtamPlace> mResultList = new ArrayList<>();
    private Context mContext;
    private ClickListener clickListener;

    public interface ClickListener {
         void click(AtamPlace atamPlace);
    }

    public RecentPlacesAdapter(Context context) {
        mContext = context;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint leaves values null and count zero, so publishResults keeps the
                // previous list but still refreshes the rows.
                if (constraint != null) {
                    ArrayList<AtamPlace> resultList = getPredictions(constraint);
                    results.values = resultList;
                    results.count = resultList.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null) {
                    if (results.values != null) {
                        // The unchecked cast holds because performFiltering only ever stores the
                        // ArrayList built by getPredictions.
                        mResultList = (ArrayList<AtamPlace>) results.values;
                    }
                    notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * A place matches when its address or its name begins with the query, ignoring case, so "via"
     * matches a name "Via Roma"; an empty query matches every stored place, since every string
     * starts with "".
     */
    private ArrayList<AtamPlace> getPredictions(CharSequence constraint) {
        ArrayList<AtamPlace> searchedData = new ArrayList<>();
        // case-insensitive prefix match on address or name
        String query = constraint.toString().toLowerCase();
        for(AtamPlace place: SharedPreference.getRecentSearchPlaces()) {
            if ((place.getAddress().toLowerCase().startsWith(query)) ||
                    (place.getName().toLowerCase().startsWith(query)))
                searchedData.add(place);
        }
        return searchedData;
    }

    @Override
    public PredictionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater comes from the context given to the constructor, not from the parent view.
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.place_recycler_item_layout, viewGroup,false);
        return new PredictionHolder(convertView);
    }

    @Override
    public void onBindViewHolder(PredictionHolder predictionHolder, int i) {
        predictionHolder.icon.setImageResource(R.drawable.recenti_ricerca);
        // The name goes into the view with id place_address and the address into place_area.
        predictionHolder.address.setText(mResultList.get(i).getName());
        predictionHolder.area.setText(mResultList.get(i).getAddress());
    }

    @Override
    public int getItemCount() {
        return mResultList.size();
    }

    /**
     * Positions refer to the most recently published results, and change after every filter pass.
     */
    public AtamPlace getItem(int position) {
        return mResultList.get(position);
    }

    /**
     * Declared as an inner class so it reads the adapter's current mResultList and clickListener
     * at click time.
     */
    public class PredictionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private TextView area;
        private TextView address;
        private ImageView icon;

        PredictionHolder(View itemView) {
            super(itemView);
            area = itemView.findViewById(R.id.place_area);
            address = itemView.findViewById(R.id.place_address);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The click is forwarded to the listener from setClickListener, which has to be set
            // before any row can be clicked. A row with no position, during a data change, is
            // ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            AtamPlace atamPlace = mResultList.get(getAdapterPosition());
            clickListener.click(atamPlace);
        }
    }
}
