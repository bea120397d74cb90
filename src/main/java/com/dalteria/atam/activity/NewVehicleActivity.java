/*
 * Collects a vehicle's name, plate and sticker flag, sends them through VehicleInteractor, and on
 * success saves the returned vehicle in the local database before leaving. onCreate reads the
 * intent extras before wiring the save button, so callingActivity and shopUrl are set before any
 * save can run. The save click drives addVehicle, whose success callback decides whether to
 * restart the caller. The progress field is shared between addVehicle and both callback branches,
 * and each branch dismisses it.
 */
package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.vehicles.add.OnVehicleReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.add.VehicleInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Vehicles;

/**
 * Adds a vehicle (name, licence plate, sticker). It returns to its caller, or, when started with
 * the calling-activity and shop URL extras (SubscriptionsPurchaseActivity), reopens that activity
 * on the shop URL.
 */
public class NewVehicleActivity extends AppCompatActivity {

    /**
     * Class name of the activity to restart after a save; it stays null when the extra is absent,
     * and then the success path just finishes.
     */
    private String callingActivity;
    /**
     * URL handed back to callingActivity; it is read together with it and is null if its own extra
     * is missing.
     */
    private String shopUrl;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_vehicle);
        getDataFromExtras();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        ((TextView) findViewById(R.id.main_title)).setText(getString(R.string.title_activity_new_vehicle));

        final EditText name = (EditText) findViewById(R.id.vehicle_name);
        final EditText licensePlate = (EditText) findViewById(R.id.license_plate);
        final CheckBox sticker = (CheckBox) findViewById(R.id.sticker);
        findViewById(R.id.save_vehicle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read at tap time, so the values are whatever the user has typed
                // by then; empty fields go on as empty strings.
                addVehicle(name.getText().toString(), licensePlate.getText().toString(), sticker.isChecked());
            }
        });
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

    private void getDataFromExtras() {
        Bundle extras = getIntent().getExtras();
        // Both extras are read only when the calling-activity key is present; a shop URL on its
        // own is ignored.
        if (extras != null && extras.containsKey("com.posytron.atam.calling.activity")) {
            callingActivity = extras.getString("com.posytron.atam.calling.activity");
            shopUrl = extras.getString("com.posytron.atam.shop.url");
        }
    }

    private void addVehicle(String name, String licensePlate, boolean sticker) {
        // The dialog is indeterminate and cancelable, and it is kept in a field so the callback
        // can dismiss it.
        progress = ProgressDialog.show(this, null, getString(R.string.loading), true, true);
        VehicleInteractor vehicleInteractor = new VehicleInteractor();
        vehicleInteractor.addVehicle(this, name, licensePlate, sticker, new OnVehicleReadyCallback.OnVehicleReady() {
            @Override
            public void OnVehicleSuccess(Vehicles vehicle) {
                progress.dismiss();
                // insertOrReplace writes by primary key, so a vehicle already stored with the same
                // id is overwritten rather than duplicated.
                AtamApplication.getDaoSession().insertOrReplace(vehicle);
                if (callingActivity != null) {
                    // The caller is started again (CLEAR_TOP recreates it), so it reads the stored
                    // vehicles anew, and it opens the shop URL it had asked for.
                    Intent intent = new Intent();
                    intent.setClassName(NewVehicleActivity.this, callingActivity);
                    intent.putExtra("com.posytron.atam.shop.url", shopUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Reached whether or not the caller was restarted, so this screen leaves the back
                // stack after each successful save.
                finish();
            }

            @Override
            public void OnVehicleServiceError(String message) {
                // The screen stays open with the entered values so the user can try again.
                progress.dismiss();
                Toast.makeText(NewVehicleActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
