/*
 * Shows each vehicle as a card whose look and action icon depend on its status and on whether it
 * is the favorite vehicle stored in SharedPreference. Active non-favorite vehicles get a delete
 * action and inactive ones a restore action; both call a remote interactor while a progress dialog
 * is shown. On success the vehicle is written to the local database through an asynchronous
 * greenDAO session, and that session's listener then restarts either ManageVehiclesActivity or
 * MainActivity, depending on which activity hosts the adapter. The list is held by reference, so
 * callers change it and then call refresh.
 */
package com.dalteria.atam.utils.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.ManageVehiclesActivity;
import com.dalteria.atam.apiCommunication.services.vehicles.delete.DeleteVehicleInteractor;
import com.dalteria.atam.apiCommunication.services.vehicles.delete.OnDeleteVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.restore.OnRestoreVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.restore.RestoreVehicleInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.SharedPreference;

import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

/**
 * Adapter class that show vehicles.
 *
 */
public class VehiclesAdapter extends RecyclerView.Adapter<VehiclesAdapter.ViewHolder> {
    /**
     * Backing list, stored by reference and not copied; it must be non-null because getItemCount
     * and onBindViewHolder read it directly.
     */
    private List<Vehicles> vehicles;
    /**
     * Used for colors, strings, toasts and starting activities; its class name also decides where
     * to navigate after a delete or restore.
     */
    private Context context;
    /**
     * Shared by every row's click handler: each click replaces it with a new dialog, and the
     * success or error callback dismisses whatever dialog the field holds at that moment.
     */
    private ProgressDialog progress;

    /**
     * Inner holder class used to specify UI elements.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public TextView name;
        public ImageView action;

        /**
         * Constructor class
         *
         * @param v the main layout view
         */
        public ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cardView);

            name = v.findViewById(R.id.name);

            action = v.findViewById(R.id.action);
        }
    }

    /**
     * Class vehicles adapter constructor
     */
    public VehiclesAdapter(Context context, List<Vehicles> vehicles) {
        this.vehicles = vehicles;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take its layout params
        // from the RecyclerView without adding it yet; the RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vehicle_item, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Vehicles vehicle = vehicles.get(position);

        // For example, plate "AB123CD" and name "Car" give the text "AB123CD | Car".
        holder.name.setText(vehicle.getLicensePlate() + " | " + vehicle.getName());

        // Only the exact lowercase status "active" takes this branch; any other value, such as
        // "Active", falls to the restore branch. getStatus must not return null here.
        if (vehicle.getStatus().equals("active")) {
            // getId is unboxed for the comparison, so it must be non-null.
            if (vehicle.getId().longValue() == SharedPreference.getFavoriteVehicle()) {
                holder.action.setImageResource(R.drawable.veicolo_scelto);
                // Holders are recycled, so a holder last bound to a deletable row would still
                // carry its delete listener; clearing it keeps the favorite from being deletable.
                holder.action.setOnClickListener(null);
                // Every branch sets icon, listener, card color and text color, so no styling from
                // a recycled row's earlier binding is left behind.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_parking_list));
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                holder.name.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_tickets_list));
                holder.action.setImageResource(R.drawable.close);
                holder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "deleteVehicle", "deleteVehicle/" + vehicle.getId());
                        // Indeterminate and cancelable, so the user can close it with back; the
                        // callbacks still call dismiss on the field either way.
                        progress = ProgressDialog.show(context, null,
                                context.getString(R.string.loading), true, true);
                        DeleteVehicleInteractor deleteVehicleInteractor = new DeleteVehicleInteractor();
                        // The final vehicle captured here is the one bound when the click listener
                        // was set, so the callbacks refer to that vehicle even if the holder is
                        // later rebound to another row.
                        deleteVehicleInteractor.deleteVehicle(context, vehicle.getId(), new OnDeleteVehicleReadyCallback.OnDeleteVehicleReady() {
                            @Override
                            public void OnDeleteVehicleSuccess(String message) {
                                progress.dismiss();
                                AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "deleteVehicleSuccess", "deleteVehicle/" + vehicle.getId() + "/success");
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                // A new async session is started on each success, and its listener
                                // is registered before the insert is queued so the completion
                                // event reaches it.
                                AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
                                asyncSession.setListener(new AsyncOperationListener() {
                                    @Override
                                    public void onAsyncOperationCompleted(AsyncOperation operation) {
                                        // The destination is chosen by a substring of the host's
                                        // class name, so any context whose class name contains
                                        // that text is treated as the manage screen.
                                        if (context.getClass().getName().contains("ManageVehiclesActivity")) {
                                            Intent intent = new Intent(context, ManageVehiclesActivity.class);
                                            // CLEAR_TOP finishes the activities above an existing
                                            // instance of the target in the task instead of
                                            // stacking a new copy on top.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                        else {
                                            Intent intent = new Intent(context, MainActivity.class);
                                            // Two extras go to MainActivity: a boolean flag under
                                            // the parking key and the page index 0.
                                            intent.putExtra("com.posytron.atam.to.parking", true);
                                            intent.putExtra("com.posytron.atam.to.parking_page", 0);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                // insertOrReplaceInTx runs in a transaction off the calling
                                // thread; only when it completes does the listener above fire and
                                // navigate.
                                asyncSession.insertOrReplaceInTx(Vehicles.class, vehicle);
                            }

                            @Override
                            public void OnDeleteVehicleReadyServiceError(String message) {
                                progress.dismiss();
                                AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "deleteVehicleError", "deleteVehicle/" + vehicle.getId() + "/error");
                                // The service may pass no message; the generic error string is
                                // shown instead so the toast always has text.
                                if (message == null) {
                                    message = context.getString(R.string.error);
                                }
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }
        } else {
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.background_tickets_list));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.dark_grey));
            holder.action.setImageResource(R.drawable.ripristina_veicolo);
            // Same flow as delete, but calling the restore interactor; on success it also stores
            // the vehicle and navigates with the same rules.
            holder.action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "restoreVehicle", "restoreVehicle/" + vehicle.getId());
                    progress = ProgressDialog.show(context, null,
                            context.getString(R.string.loading), true, true);
                    RestoreVehicleInteractor restoreVehicleInteractor = new RestoreVehicleInteractor();
                    restoreVehicleInteractor.restoreVehicle(context, vehicle.getId(), new OnRestoreVehicleReadyCallback.OnRestoreVehicleReady() {
                        @Override
                        public void OnRestoreVehicleSuccess(String message) {
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "restoreVehicleSuccess", "restoreVehicle/" + vehicle.getId() + "/success");
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
                            asyncSession.setListener(new AsyncOperationListener() {
                                @Override
                                public void onAsyncOperationCompleted(AsyncOperation operation) {
                                    if (context.getClass().getName().contains("ManageVehiclesActivity")) {
                                        Intent intent = new Intent(context, ManageVehiclesActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(intent);
                                    }
                                    else {
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.putExtra("com.posytron.atam.to.parking", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("com.posytron.atam.to.parking_page", 0);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            asyncSession.insertOrReplaceInTx(Vehicles.class, vehicle);
                        }

                        @Override
                        public void OnRestoreVehicleReadyServiceError(String message) {
                            progress.dismiss();
                            AnalyticsUtils.logAnalyticsEvent(context, "vehicle", "restoreVehicleError", "restoreVehicle/" + vehicle.getId() + "/error");
                            if (message == null) {
                                message = context.getString(R.string.error);
                            }
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // The row count follows the list size, so changes made to the list by callers show only
        // after refresh.
        return vehicles.size();
    }

    /**
     * Method to refresh the current adapter.
     */
    public void refresh() {
        // Rebinds every row, which also reapplies the favorite styling if the favorite id in
        // SharedPreference has changed.
        notifyDataSetChanged();
    }
}
