/*
 * Lists the user's parkings from the local database, newest first, and refreshes that list from
 * the server every time the screen resumes. The stored data is shown first. A successful fetch
 * deletes all stored parkings, saves each one's vehicle and zone, then writes the parkings in a
 * background transaction whose completion rebuilds the list on the UI thread. Tapping a row opens
 * ParkingDetailActivity for that parking, and the floating button returns to MainActivity with the
 * "com.posytron.atam.to.parking" extra set.
 */
package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parking.get.OnParkingsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parking.get.ParkingsInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Parking;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.adapters.ParkingHistoryAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

public class StopHistoryActivity extends AppCompatActivity {

    private RecyclerView recycler;
    /**
     * Sorted list that backs the adapter. Click handling reads this field at click time, so after
     * a refresh, positions index into the newest list.
     */
    private List<Parking> parkings;
    private ParkingsInteractor parkingsInteractor;
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_history);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        FloatingActionButton newParking = (FloatingActionButton) findViewById(R.id.new_parking);
        newParking.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StopHistoryActivity.this, MainActivity.class);
                intent.putExtra("com.posytron.atam.to.parking", true);
                // CLEAR_TOP closes the activities above an existing MainActivity, this one
                // included, instead of stacking another copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        setupRecycler();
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
     * Rebuilds the screen from the stored parkings. It runs in onCreate and again after every
     * successful refresh, each time with a new adapter.
     */
    private void setupRecycler() {
        parkings = AtamApplication.getDaoSession().loadAll(Parking.class);
        // With no stored parkings only the empty view is shown, and the recycler is left as it
        // was.
        if (parkings.size() <= 0) {
            findViewById(R.id.emptyContent).setVisibility(View.VISIBLE);
            findViewById(R.id.filledContent).setVisibility(View.GONE);
        } else {
            findViewById(R.id.emptyContent).setVisibility(View.GONE);
            findViewById(R.id.filledContent).setVisibility(View.VISIBLE);

            // Newest parkings first
            Collections.sort(parkings, new Comparator<Parking>() {
                @Override
                public int compare(Parking lhs, Parking rhs) {
                    // Swapping the operands gives descending order, so a later start sorts before
                    // an earlier one. Every parking needs a start date for compareTo.
                    return rhs.getStartDate().compareTo(lhs.getStartDate());
                }
            });

            recycler.setHasFixedSize(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

            recycler.setLayoutManager(linearLayoutManager);
            recycler.setItemAnimator(new DefaultItemAnimator());
            ParkingHistoryAdapter adapter = new ParkingHistoryAdapter(this, parkings);
            recycler.setAdapter(adapter);
            // The click listener is attached again on every rebuild, and row positions index the
            // same sorted list that was handed to the adapter.
            ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                    // The detail screen opens 250 ms after the tap. The position is captured at
                    // the click, so that row must still exist in parkings when the runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(StopHistoryActivity.this, ParkingDetailActivity.class);
                            i.putExtra("com.posytron.atam.parking_id", parkings.get(position).getId());
                            startActivity(i);
                        }
                    }, 250);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(this, getString(R.string.stop_history_tracker));
        // Refreshing on each resume means that returning from the detail screen also reloads from
        // the server.
        getParkingsFromApi();
    }

    private void getParkingsFromApi() {
        if (Connectivity.isOnline(this)) {
            parkingsInteractor = new ParkingsInteractor();
            // Indeterminate and cancelable; this local dialog is the one both callbacks dismiss.
            final ProgressDialog progress = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading), true, true);

            parkingsInteractor.getParkings(this, new OnParkingsReadyCallback.OnParkingReady() {
                @Override
                public void OnParkingsSuccess(final List<Parking> parkingList) {
                    progress.dismiss();
                    // Stored parkings are deleted before the new ones are saved, so a parking
                    // removed on the server disappears here too. Vehicles and zones are not
                    // cleared, only replaced by key.
                    AtamApplication.getDaoSession().deleteAll(Parking.class);
                    for (int i = 0; i < parkingList.size(); i++) {
                        AtamApplication.getDaoSession().insertOrReplace(parkingList.get(i).pickVehicle());
                        AtamApplication.getDaoSession().insertOrReplace(parkingList.get(i).pickZone());
                        // The foreign keys are copied from the picked vehicle and zone, so each
                        // parking row points at the rows just inserted.
                        parkingList.get(i).setVehicleId(parkingList.get(i).pickVehicle().getId());
                        parkingList.get(i).setParkingZoneId(parkingList.get(i).pickZone().getId());

                    }
                    AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
                    // The listener runs when the transaction completes, off the main thread, so it
                    // switches to runOnUiThread before touching views.
                    asyncSession.setListener(new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupRecycler();
                                }
                            });
                        }
                    });
                    asyncSession.insertOrReplaceInTx(Parking.class, parkingList);
                }

                @Override
                public void OnParkingsServiceError(String message) {
                    progress.dismiss();
                    // A null message falls back to the generic error text, and the stored list
                    // stays on screen.
                    if (message == null) {
                        message = getString(R.string.error);
                    }
                    Toast.makeText(StopHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();

        }
    }

}
