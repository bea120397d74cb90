/*
 * Shows the notification schedule of one parking subscription, chosen by the id passed in the
 * intent. The subscription is loaded from the local database in onCreate. Its title fills the
 * header and its schedule notifications fill a vertical list; nothing is fetched from the server.
 */
package com.dalteria.atam.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.dao.ParkingSubscriptionNotification;
import com.dalteria.atam.utils.AnalyticsUtils;
import com.dalteria.atam.utils.adapters.ParkingSubscriptionNotificationAdapter;

import java.util.List;

public class SubscriptionNotificationSettingsActivity extends AppCompatActivity {

    private RecyclerView recycler;
    /**
     * Loaded once in onCreate before setupRecycler runs, which reads it to build the list.
     */
    private ParkingSubscription subscription;

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.trackAnalyticsScreen(this, getString(R.string.parking_subscription_notification_settings_tracker));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_notification_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // A missing extra gives id 0. The caller must pass the id of a stored subscription,
        // because the title is read straight from the loaded row.
        long id = getIntent().getLongExtra("com.posytron.atam.subscription", 0);
        subscription = AtamApplication.getDaoSession().getParkingSubscriptionDao().load(id);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(subscription.getTitle());

        recycler = (RecyclerView) findViewById(R.id.recycler);
        setupRecycler();

    }

    private void setupRecycler() {
        // The rows come from the subscription's schedule notifications as they are stored, and
        // this list is passed to the adapter directly.
        List<ParkingSubscriptionNotification> parkingSubscriptionNotifications = subscription.getSchedule_notifications();

        recycler.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recycler.setLayoutManager(linearLayoutManager);
        recycler.setItemAnimator(new DefaultItemAnimator());
        ParkingSubscriptionNotificationAdapter adapter = new ParkingSubscriptionNotificationAdapter(this, parkingSubscriptionNotifications);
        recycler.setAdapter(adapter);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow just finishes, returning to whichever screen opened this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
