// Stand-in for the Google Maps SDK class SupportMapFragment (play-services-maps, renderer not
// rebuilt): shows a plain FrameLayout where the map would be drawn and hands its one GoogleMap to
// getMapAsync's callbacks on the main looper once its view exists, as the SDK does. As in the SDK,
// the map lives as long as the view: a view made again comes with a new, empty GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> callbacks = new ArrayList<>();
    private GoogleMap map;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            while (map != null && !callbacks.isEmpty()) {
                callbacks.remove(0).onMapReady(map);
            }
        }
    };

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        handler.post(deliver);
        return view;
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(deliver);
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        callbacks.add(callback);
        if (map != null) handler.post(deliver);
    }
}
