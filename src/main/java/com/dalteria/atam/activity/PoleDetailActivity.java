/*
 * Shows one stop's name, its stop number and a list of upcoming transits, all taken from the
 * intent extras, with no database or network access. onCreate needs both serialized extras: the
 * pole fills the title and the number, and the transit list goes straight to TransportAdapter. The
 * up button finishes the activity.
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
import com.dalteria.atam.dao.Pole;
import com.dalteria.atam.model.Transport;
import com.dalteria.atam.utils.RecyclerViewUtils.DividerItemDecoration;
import com.dalteria.atam.utils.adapters.TransportAdapter;

import java.util.List;

/**
 * A stop and its next transits, both as MapFragment sends them: "POLE" holds the Pole and
 * "TRANSPORT" the list of transits due within the hour.
 */
public class PoleDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pole_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        Bundle extras = getIntent().getExtras();
        // Cast from the Serializable extra; the caller has to put a Pole under this key.
        Pole pole = (Pole) extras.getSerializable("POLE");
        // Unchecked cast; because of erasure, an element of another type would fail only when the
        // adapter reads it.
        List<Transport> transports = (List<Transport>) extras.getSerializable("TRANSPORT");

        TextView title = (TextView) findViewById(R.id.main_title);
        title.setText(pole.getName());

        // The stop number is the code less 4000000, as on the map's info window.
        TextView poleCode = (TextView) findViewById(R.id.pole_code);
        // The prefix string and the number are joined with nothing between them, so a code of
        // 4000123 is shown as the stop text directly followed by 123.
        poleCode.setText(getString(R.string.stop) + (pole.getCode() - 4000000));

        RecyclerView transportList = (RecyclerView) findViewById(R.id.transport_list);
        transportList.setLayoutManager(new LinearLayoutManager(this));
        transportList.setItemAnimator(new DefaultItemAnimator());
        transportList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        transportList.setAdapter(new TransportAdapter(transports));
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
