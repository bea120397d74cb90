package com.dalteria.atam.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.DTO.PoleCodeResponse;
import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.ApiService;
import com.dalteria.atam.apiCommunication.ServiceGenerator;
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.adapters.PolesAdapter;
import com.dalteria.atam.utils.adapters.TransportAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * A ride as LegsAdapter opens it: the next transit of the route at the leg's stop ("TRANSPORT",
 * left out when there is none), the stop ("POLE"), the route id and the label of the ride section.
 * The stops of the route come from GET atam/route/{id}/poles as pole codes and are shown with the
 * stored poles.
 */
public class RideDetailActivity extends AppCompatActivity {

    private RecyclerView poleList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        Bundle extras = getIntent().getExtras();
        Transport transport = (Transport) extras.getSerializable("TRANSPORT");
        Pole pole = (Pole) extras.getSerializable("POLE");
        long route = extras.getLong("com.posytron.atam.to.report");

        TextView title = (TextView) findViewById(R.id.main_title);
        title.setText(pole.getName());

        TextView poleCode = (TextView) findViewById(R.id.pole_code);
        poleCode.setText(getString(R.string.stop) + (pole.getCode() - 4000000));

        TextView rideTab = (TextView) findViewById(R.id.ride_tab);
        rideTab.setText(extras.getString("com.posytron.atam.tab.ride"));

        RecyclerView rideList = (RecyclerView) findViewById(R.id.ride_list);
        rideList.setLayoutManager(new LinearLayoutManager(this));
        if (transport != null) {
            rideList.setAdapter(new TransportAdapter(Collections.singletonList(transport)));
        } else {
            rideList.setVisibility(View.GONE);
            findViewById(R.id.no_ride).setVisibility(View.VISIBLE);
        }

        poleList = (RecyclerView) findViewById(R.id.pole_list);
        poleList.setLayoutManager(new LinearLayoutManager(this));
        poleList.setItemAnimator(new DefaultItemAnimator());

        getRoutePoles(route);
    }

    /**
     * The call runs on an io thread, where the codes are also looked up in the database; the list
     * is then set on the UI thread. Codes of poles not stored are left out.
     */
    private void getRoutePoles(long route) {
        ApiService service = ServiceGenerator.createService(ApiService.class);
        service.getPolesByRoute(String.format("atam/route/%s/poles", route))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<PoleCodeResponse>() {
                    @Override
                    public void onNext(PoleCodeResponse poleCodeResponse) {
                        // PolesAdapter shows row 0 as the column header, so the list starts with
                        // an empty place.
                        final List<Pole> poles = new ArrayList<>();
                        poles.add(null);
                        for (Long code : poleCodeResponse.getData()) {
                            Pole routePole = DatabaseManager.getPoleByCode(code);
                            if (routePole != null) {
                                poles.add(routePole);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                poleList.setAdapter(new PolesAdapter(RideDetailActivity.this, poles));
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("onError", e.toString());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(RideDetailActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onCompleted() {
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
}
