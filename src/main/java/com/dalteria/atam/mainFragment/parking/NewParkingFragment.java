package com.dalteria.atam.mainFragment.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalteria.atam.DatabaseManager.DatabaseManager;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.activity.NewVehicleActivity;
import com.dalteria.atam.apiCommunication.services.vehicles.get.OnVehiclesReadyCallback;
import com.dalteria.atam.apiCommunication.services.vehicles.get.VehiclesInteractor;
import com.dalteria.atam.app.AtamApplication;
import com.dalteria.atam.dao.Vehicles;
import com.dalteria.atam.mainFragment.parking.Fragment.DurationFragment;
import com.dalteria.atam.mainFragment.parking.Fragment.PositionFragment;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.VehiclesAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * New-parking section of MainActivity: the pager of its pages, 0 the vehicles, 1 PositionFragment,
 * 2 DurationFragment. The pages move on through onButtonClicked; the first one shown is
 * to.parking_page, else the duration page when a parking is active (its extension), else the
 * vehicles.
 */
public class NewParkingFragment extends Fragment implements OnButtonClick.OnButtonClickListener {

    /**
     * Arguments of the current new-parking flow; DurationFragment reads the from.map flag here.
     */
    public static Bundle bundle;

    private ViewPager pager;

    public NewParkingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_parking, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.new_parking_title));

        bundle = getArguments();

        pager = rootView.findViewById(R.id.pager);
        // The adapter of this constructor calls setUserVisibleHint on the page shown, which the
        // pages fill themselves in from.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new VehiclesFragment();
                    case 1:
                        return new PositionFragment();
                    default:
                        return new DurationFragment();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // No swiping: a page is left only through its buttons, once its choice is made.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        int page = 0;
        if (bundle != null && bundle.containsKey("com.posytron.atam.to.parking_page")) {
            page = bundle.getInt("com.posytron.atam.to.parking_page");
        } else if (DatabaseManager.getActiveParking() != null) {
            page = 2;
        }
        pager.setCurrentItem(page, false);

        return rootView;
    }

    @Override
    public void onButtonClicked(final int page) {
        // PositionFragment may call this while the pager is still making its pages, so the page
        // changes once that is done.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(page);
            }
        });
    }

    /**
     * Page 0: the user's vehicles in VehiclesAdapter, the stored list first, then the server's. A
     * tap on an active vehicle makes it the favourite, which PositionFragment shows, and opens the
     * position page.
     */
    public static class VehiclesFragment extends Fragment {

        private List<Vehicles> vehicles = new ArrayList<>();
        private VehiclesAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_vehicles_parking, container, false);

            RecyclerView recycler = v.findViewById(R.id.recycler);
            recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new VehiclesAdapter(getContext(), vehicles);
            recycler.setAdapter(adapter);
            ItemClickSupport.addTo(recycler).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    Vehicles vehicle = vehicles.get(position);
                    if (vehicle.getStatus().equals("active")) {
                        SharedPreference.setFavoriteVehicle(vehicle.getId());
                        ((OnButtonClick.OnButtonClickListener) getParentFragment()).onButtonClicked(1);
                    }
                }
            });

            v.findViewById(R.id.add_vehicle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), NewVehicleActivity.class));
                }
            });
            return v;
        }

        /**
         * Read on every resume, so a vehicle added in NewVehicleActivity shows on the way back.
         */
        @Override
        public void onResume() {
            super.onResume();
            vehicles.clear();
            vehicles.addAll(AtamApplication.getDaoSession().loadAll(Vehicles.class));
            adapter.refresh();

            new VehiclesInteractor().getVehicles(getContext(), new OnVehiclesReadyCallback.OnVehiclesReady() {
                @Override
                public void OnVehiclesSuccess(List<Vehicles> list) {
                    DatabaseManager.dropVehicles();
                    for (Vehicles vehicle : list) {
                        AtamApplication.getDaoSession().insertOrReplace(vehicle);
                    }
                    if (isAdded()) {
                        vehicles.clear();
                        vehicles.addAll(list);
                        adapter.refresh();
                    }
                }

                @Override
                public void OnVehiclesServiceError(String message) {
                    if (isAdded()) {
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
