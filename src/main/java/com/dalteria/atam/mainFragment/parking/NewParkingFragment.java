package com.dalteria.atam.mainFragment.parking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;

/**
 * New-parking section of MainActivity: the pager of PositionFragment and DurationFragment.
 */
public class NewParkingFragment extends Fragment {

    /**
     * Arguments of the current new-parking flow; DurationFragment reads the from.map flag here.
     */
    public static Bundle bundle;

    public NewParkingFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_parking, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.new_parking_title));

        return rootView;
    }

}
