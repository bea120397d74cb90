/*
 * Lists the stored favourite routes and hands the tapped one back to the activity that started
 * this screen. The list is loaded once in onCreate, given to FavoriteRoutesAdapter, and indexed
 * again by the tap listener, so a row's position is its index in the list.
 */
package com.dalteria.atam.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.model.FavoriteRoute;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.FavoriteRoutesAdapter;

import java.util.List;

/**
 * The favourite routes stored by SharedPreference, in FavoriteRoutesAdapter. A tap on a route
 * returns it to RoutesFragment with RESULT_OK as a FavoriteRoute under "com.posytron.atam.place".
 */
public class FavouriteRoutesActivity extends AppCompatActivity {

    /**
     * Shared by the adapter and the click listener, which must both see the same list for
     * positions to line up.
     */
    private List<FavoriteRoute> routes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_routes);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        // The list is read once; a route unstarred here keeps its row and can still be chosen.
        routes = SharedPreference.getFavouriteRoutes();

        RecyclerView recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setItemAnimator(new DefaultItemAnimator());
        recycler.setAdapter(new FavoriteRoutesAdapter(this, routes));
        ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // putSerializable requires FavoriteRoute to be Serializable; the key must match
                // the one the receiving code reads.
                bundle.putSerializable("com.posytron.atam.place", routes.get(position));
                intent.putExtras(bundle);
                // setResult must come before finish to reach the caller; tapping the first row,
                // for example, returns routes.get(0) with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes without setResult, so the caller gets RESULT_CANCELED and no route.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
