/*
 * Shows the user's vehicles and keeps the stored copy in line with the server. onCreate loads the
 * stored vehicles into a list that VehiclesAdapter draws; each onResume fetches the server's list,
 * rewrites the stored vehicles and refills that same list. The add button opens
 * NewVehicleActivity, and coming back from it resumes this screen, which fetches again.
 */
package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.vehicles.get.OnVehiclesReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.get.VehiclesInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.utils.adapters.VehiclesAdapter;

import java.util.List;

/**
 * The user's vehicles, active and deleted, in VehiclesAdapter. The stored list is shown first and
 * replaced by the server's on every resume. VehiclesAdapter restarts this screen (CLEAR_TOP) after
 * a delete or a restore, so the list is read again.
 */
public class ManageVehiclesActivity extends AppCompatActivity {

    /**
     * Filled from the database in onCreate and refilled in place on each successful fetch; it is
     * the list handed to the adapter.
     */
    private List<Vehicles> vehicles;
    private VehiclesAdapter adapter;
    /**
     * Replaced by a new dialog on every resume; each callback dismisses the latest one.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_vehicles);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        ((TextView) findViewById(R.id.main_title)).setText(getString(R.string.title_activity_manage_vehicles));

        findViewById(R.id.add_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ManageVehiclesActivity.this, NewVehicleActivity.class));
            }
        });

        // The stored list shows at once, before the fetch started in onResume completes.
        vehicles = AtamApplication.getDaoSession().loadAll(Vehicles.class);
        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setItemAnimator(new DefaultItemAnimator());
        adapter = new VehiclesAdapter(this, vehicles);
        recycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first start too, so the stored list is replaced right after onCreate when
        // the fetch succeeds.
        getVehiclesFromApi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The server's list replaces the stored vehicles, which the parking screens read.
     */
    private void getVehiclesFromApi() {
        // Indeterminate and cancelable: a back press closes the dialog but does not stop the
        // request.
        progress = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
        VehiclesInteractor vehiclesInteractor = new VehiclesInteractor();
        vehiclesInteractor.getVehicles(this, new OnVehiclesReadyCallback.OnVehiclesReady() {
            @Override
            public void OnVehiclesSuccess(List<Vehicles> list) {
                progress.dismiss();
                // The inserts follow dropVehicles; insertOrReplace keys rows by id, so a vehicle
                // listed twice is stored once.
                DatabaseManager.dropVehicles();
                for (Vehicles vehicle : list) {
                    AtamApplication.getDaoSession().insertOrReplace(vehicle);
                }
                // Cleared and refilled rather than reassigned, then the adapter is refreshed.
                vehicles.clear();
                vehicles.addAll(list);
                adapter.refresh();
            }

            @Override
            public void OnVehiclesServiceError(String message) {
                // On failure the shown and stored lists stay as they were and the server's message
                // is shown in a toast.
                progress.dismiss();
                Toast.makeText(ManageVehiclesActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
