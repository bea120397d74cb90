package com.dalteria.atam.utils.adapters.NavigationDrawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.utils.HtmlUtils;
import com.dalteria.atam.utils.SharedPreference;

import java.util.List;

/**
 * Adapter class that shows Navigation Drawer items: icon, title and badge (optional).
 *
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    List<NavDrawerItem> data;
    private LayoutInflater inflater;
    private Context context;

    /**
     * NavigationDrawerAdapter constructor.
     *
     * @param context Context of the current activity.
     * @param data List of elements that will be used inside the navigation drawer.
     * @param selectedPosition Position of the current selected element.
     * @param resetSelection if true, no element is marked as selected.
     */
    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data, int selectedPosition, boolean resetSelection) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        // When data is non-null and selection is kept, selectedPosition must be a valid index or
        // get() throws.
        if(data!=null && !resetSelection)
            this.data.get(selectedPosition).setSelected(true);
    }

    /**
     * Method used to remove an element from the drawer.
     *
     * @param position Position of the element to remove.
     */
    public void delete(int position) {
        // This removes the item from the caller's list too, and position must be in range.
        data.remove(position);
        notifyItemRemoved(position);

    }

    /**
     * Class MyViewHolder contains the UI element of the current Navigation Drawer item.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView beta;
        TextView badge;
        ImageView icon;
        View separator;
        RelativeLayout container;

        /**
         * MyViewHolder Constructor
         *
         * @param itemView The current inflated view for the navigation item.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(R.id.title);
            beta = itemView.findViewById(R.id.beta);
            icon = itemView.findViewById(R.id.icon);
            badge = itemView.findViewById(R.id.badge);
            separator = itemView.findViewById(R.id.separator);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);

        // Items are recognised by label text matched against localized strings, so labels must
        // equal those resources exactly. The badge shows only for a positive counter.
        holder.badge.setVisibility(View.GONE);
        if(current.getLabel().equals(context.getString(R.string.news_menu))){
            if (SharedPreference.getNewsCounter() > 0) {
                holder.badge.setVisibility(View.VISIBLE);
                holder.badge.setText(String.valueOf(SharedPreference.getNewsCounter()));
            }
        }

        // The separator appears only under items flagged last; otherwise it is hidden so recycled
        // rows do not keep it.
        if(current.getLast()){
            holder.separator.setVisibility(View.VISIBLE);
        }else{
            holder.separator.setVisibility(View.GONE);
        }

        // Labels may carry HTML markup, so they are parsed rather than set as plain text.
        holder.title.setText(HtmlUtils.fromHtml(current.getLabel()));

        if(current.getLabel().equals(context.getString(R.string.calculate_route))){
            holder.beta.setText(HtmlUtils.fromHtml(context.getString(R.string.beta_sup)));
            holder.beta.setVisibility(View.VISIBLE);
        }else{
            holder.beta.setVisibility(View.GONE);
        }

        // Check if the current position represents the current active element or not.
        if (current.getSelected()) {

            // If it is selected check which item it is, in order to set the right color.
            if(current.getLabel().equals(context.getString(R.string.blue_stop_menu))){
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.blue));
            }else{
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            }

            holder.beta.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

        } else {
            // Otherwise set the black color.
            holder.beta.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        holder.icon.setImageDrawable(current.getIcon());

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Method used to set as current selected position.
     *
     * @param position Position of the selected item.
     */
    public void setItemSelected(int position) {
        // Clearing first keeps at most one item selected. The full rebind repaints both the old
        // and the new row.
        resetCurrentSelected();
        data.get(position).setSelected(true);
        notifyDataSetChanged();
    }

    /**
     * Method used to clear the selection of every item.
     */
    public void resetCurrentSelected() {
        for (NavDrawerItem drawerItem : data) {
            if (drawerItem.getSelected())
                drawerItem.setSelected(false);
        }
    }

    /**
     * Method used to retrieve the position of the current selected element
     *
     * @return position of the current selected element
     */
    public int retrieveSelectedItemPosition() {
        // Returns 0 when nothing is selected, which looks the same as the first item being
        // selected. If several items are selected, the last one wins.
        int pos = 0;
        for (NavDrawerItem drawerItem : data) {
            if (drawerItem.getSelected())
                pos = data.indexOf(drawerItem);
        }
        return pos;
    }

}
