/*
 * Shows the stored parking subscriptions at once, then on each onResume asks
 * SubscriptionsInteractor for the current list, saves it and redraws from the database.
 * setupRecycler is the one place that reads the database and switches between the empty and filled
 * layouts. onCreate calls it once, and the async write's listener calls it again after each
 * successful refresh. The subscriptions field it fills is what the item click uses to find an id,
 * so row positions and the list come from the same load. The progress dialog exists only while an
 * online request is running.
 */
package com.dalteria.atam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.OnSubscriptionsReadyCallback;
import com.dalteria.atam.apiCommunication.services.parkingSubscriptions.get.SubscriptionsInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.dao.ParkingSubscription;
import com.dalteria.atam.utils.Connectivity;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.adapters.ParkingSubscriptionsAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import org.greenrobot.greendao.async.AsyncOperation;
import org.greenrobot.greendao.async.AsyncOperationListener;
import org.greenrobot.greendao.async.AsyncSession;

/**
 * Lists the user's parking subscriptions. It first shows the copy stored in the database, then
 * refreshes from the API on every resume, storing the list as SubscriptionsPurchaseActivity does.
 * A row opens its detail; the button opens the subscriptions shop.
 */
public class ParkingSubscriptionsActivity extends AppCompatActivity {

    /**
     * Kept as a field because setupRecycler runs again after each refresh and replaces its adapter
     * and listeners.
     */
    private RecyclerView recycler;
    /**
     * The last list loaded from the database; it is replaced on every setupRecycler call and
     * indexed by row position on click.
     */
    private List<ParkingSubscription> subscriptions;
    /**
     * Set when a request starts; both callback branches dismiss it.
     */
    private ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_subscriptions);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        ((TextView) findViewById(R.id.main_title)).setText(getString(R.string.title_activity_parking_subscriptions));
        FloatingActionButton shop = (FloatingActionButton) findViewById(R.id.subscriptions_shop);
        shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shop opens on its subscriptions catalogue; its return link brings the user
                // back here with CLEAR_TOP.
                Intent intent = new Intent(ParkingSubscriptionsActivity.this, SubscriptionsPurchaseActivity.class);
                // The shop URL is the shop_url string resource with the catalogue path constant
                // appended directly after it.
                intent.putExtra("com.posytron.atam.shop.url", getString(R.string.shop_url) + Constant.URL_PARKING_SUBSCRIPCTIONS_SHOP);
                startActivity(intent);
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Draws the stored copy before onResume starts the network refresh, so the screen has
        // content while offline or while waiting for the server.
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

    private void setupRecycler() {
        // Reads only the local database. It is called again after each refresh.
        subscriptions = AtamApplication.getDaoSession().loadAll(ParkingSubscription.class);
        // An empty table shows the empty layout; the recycler is then left untouched and hidden.
        if (subscriptions.size() <= 0) {
            findViewById(R.id.emptyContent).setVisibility(View.VISIBLE);
            findViewById(R.id.filledContent).setVisibility(View.GONE);
        } else {
            findViewById(R.id.emptyContent).setVisibility(View.GONE);
            findViewById(R.id.filledContent).setVisibility(View.VISIBLE);

            recycler.setHasFixedSize(false);
            recycler.setLayoutManager(new LinearLayoutManager(this));
            recycler.setItemAnimator(new DefaultItemAnimator());
            // A new adapter is built on the list just loaded, so rows and the subscriptions field
            // line up.
            recycler.setAdapter(new ParkingSubscriptionsAdapter(this, subscriptions));
            ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, final int position, View v) {
                    // The detail opens 250 ms after the tap with the subscription's id, which it
                    // loads from the database.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(ParkingSubscriptionsActivity.this, ParkingSubscriptionDetailActivity.class);
                            // The field is read when the runnable runs, 250 ms after the tap, so
                            // the position indexes whichever list is current at that moment.
                            i.putExtra("com.posytron.atam.subscription", subscriptions.get(position).getId());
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
        // Runs after onCreate and again each time the screen comes back to the front, for example
        // on return from the shop or a detail screen, so the list is refreshed on every return.
        getSubscriptionsFromApi();
    }

    private void getSubscriptionsFromApi() {
        if (Connectivity.isOnline(this)) {
            // Shown on the online path, titled with the app name, and cancelable by the user.
            progress = ProgressDialog.show(this, getString(R.string.app_name), getString(R.string.loading), true, true);
            SubscriptionsInteractor subscriptionsInteractor = new SubscriptionsInteractor();
            subscriptionsInteractor.getSubscriptions(this, new OnSubscriptionsReadyCallback.OnSubscriptionsReady() {
                @Override
                public void OnSubscriptionsSuccess(List<ParkingSubscription> parkingSubscriptions) {
                    progress.dismiss();
                    SubscriptionsPurchaseActivity.storeSubscriptions(ParkingSubscriptionsActivity.this, parkingSubscriptions);
                    // A separate async session performs the write off the main thread, so the list
                    // is not reread until that write has finished.
                    AsyncSession asyncSession = AtamApplication.getDaoSession().startAsyncSession();
                    asyncSession.setListener(new AsyncOperationListener() {
                        @Override
                        public void onAsyncOperationCompleted(AsyncOperation operation) {
                            // The listener runs off the main thread, so the list is rebuilt on the
                            // UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupRecycler();
                                }
                            });
                        }
                    });
                    // The listener is set first: the executor reads it when the write completes.
                    asyncSession.insertOrReplaceInTx(ParkingSubscription.class, parkingSubscriptions);
                }

                @Override
                public void OnSubscriptionsServiceError(String message) {
                    progress.dismiss();
                    // A null message falls back to the generic error text.
                    if (message == null) {
                        message = getString(R.string.error);
                    }
                    Toast.makeText(ParkingSubscriptionsActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, only a toast is shown and the stored list stays on screen.
            Toast.makeText(this, getString(R.string.toast_text_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }
}
