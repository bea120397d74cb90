/*
 * Binds each label and value pair of the given list to a row with two text views.
 */
package com.dalteria.atam.utils.adapters.UserProfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;

import java.util.List;

/**
 * Shows each UserProfileItem as its label over its value.
 */
public class UserProfileAdapter extends RecyclerView.Adapter<UserProfileAdapter.ViewHolder> {

    private List<UserProfileItem> items;
    private Context context;

    public UserProfileAdapter(Context context, List<UserProfileItem> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, because RecyclerView
        // attaches the row.
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        UserProfileItem item = items.get(position);
        holder.key.setText(item.getKey());
        // A null value shows as empty text, because TextView treats null as an empty string.
        holder.value.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        // Counts the list held by reference, so changes made by the caller need a notify.
        return items.size();
    }

    /**
     * The two views are found once per created row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView key;
        public TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            key = (TextView) itemView.findViewById(R.id.profile_key);
            value = (TextView) itemView.findViewById(R.id.profile_value);
        }
    }
}
