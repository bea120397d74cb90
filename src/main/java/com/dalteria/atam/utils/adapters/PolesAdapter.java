/*
 * Lists poles in a table, with position 0 always bound as a bold header row of column titles
 * instead of data. Each other position shows the position number, the pole code minus 4000000 and
 * the name, over the theme's selectable background. Because the header takes position 0, the pole
 * stored at list index 0 is never shown.
 */
package com.dalteria.atam.utils.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.dao.Pole;

import java.util.List;

public class PolesAdapter extends RecyclerView.Adapter<PolesAdapter.ViewHolder> {

    private List<Pole> poles;

    private Context context;

    public PolesAdapter(Context context,List<Pole> poles) {
        this.poles = poles;
        this.context = context;
    }

    @Override
    public PolesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflate the custom layout
        View poleView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pole_row, parent, false);

        // return the view holder
        return new PolesAdapter.ViewHolder(poleView);

    }

    @Override
    public void onBindViewHolder(PolesAdapter.ViewHolder viewHolder, int position) {
        // Recycled holders can come from either kind of row, so both branches reset the background
        // and all three typefaces.
        if(position == 0){
            viewHolder.container.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.count.setText("#");
            viewHolder.code.setText(context.getString(R.string.code));
            viewHolder.name.setText(context.getString(R.string.name));
            viewHolder.count.setTypeface(null, Typeface.BOLD);
            viewHolder.code.setTypeface(null, Typeface.BOLD);
            viewHolder.name.setTypeface(null, Typeface.BOLD);
        }
        else{
            TypedValue outValue = new TypedValue();
            // Resolves the theme's selectableItemBackground attribute to a drawable resource id,
            // giving data rows pressed feedback.
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            viewHolder.container.setBackgroundResource(outValue.resourceId);
            Pole pole = poles.get(position);
            viewHolder.count.setText(String.valueOf(position));
            // The code is shown with 4000000 subtracted, so a stored code of 4000123 displays as
            // "123".
            viewHolder.code.setText(String.valueOf(pole.getCode()-4000000));
            viewHolder.name.setText(pole.getName());
            viewHolder.count.setTypeface(null, Typeface.NORMAL);
            viewHolder.code.setTypeface(null, Typeface.NORMAL);
            viewHolder.name.setTypeface(null, Typeface.NORMAL);
        }
    }

    @Override
    public int getItemCount() {
        // The header uses the slot of list index 0, so the row count equals the list size.
        return poles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView count;
        public TextView code;
        public TextView name;
        public LinearLayout container;

        public ViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.container);
            count = (TextView) view.findViewById(R.id.count);
            code = (TextView) view.findViewById(R.id.code);
            name = (TextView) view.findViewById(R.id.name);

        }
    }
}
