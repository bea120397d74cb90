/*
 * Binds a list of Info items to rows, each with a text, a version label and an image resource. The
 * list is given at construction and read on every bind and count.
 */
package com.dalteria.atam.utils.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.model.Info;

import java.util.List;

public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ViewHolder> {

    /**
     * Kept by reference; changes are picked up only when the RecyclerView rebinds.
     */
    private List<Info> infoList;

    public InfoAdapter(List<Info> infoList) {
        this.infoList = infoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View infoView = inflater.inflate(R.layout.info_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(infoView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Info info = infoList.get(position);

        holder.txt.setText(info.getTxt());
        holder.version.setText(info.getVersion());
        // getImgResource must return a drawable resource id, because setImageResource resolves it
        // as one.
        holder.img.setImageResource(info.getImgResource());
    }

    @Override
    public int getItemCount() {
        return infoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView txt;
        public TextView version;
        public ImageView img;

        /**
         * Looks each view up once per holder so binds reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txt = (TextView) itemView.findViewById(R.id.txt);
            version = (TextView) itemView.findViewById(R.id.version);
            img = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
