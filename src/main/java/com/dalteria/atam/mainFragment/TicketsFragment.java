package com.dalteria.atam.mainFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;

/**
 * Tickets section of MainActivity: the user's tickets list.
 */
public class TicketsFragment extends Fragment {

    public TicketsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tickets, container, false);
        ((MainActivity) getActivity()).setActionBarTitle(false, getString(R.string.tickets_menu));

        return rootView;
    }

}
