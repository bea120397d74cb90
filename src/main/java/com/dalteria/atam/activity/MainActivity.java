package com.dalteria.atam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.apiCommunication.services.news.news.NewsInteractor;
import com.dalteria.atam.apiCommunication.services.news.news.OnNewsReadyCallback;
import com.dalteria.atam.configuration.BundleConstant;
import com.dalteria.atam.configuration.Constant;
import com.dalteria.atam.mainFragment.CarsharingFragment;
import com.dalteria.atam.mainFragment.InfoFragment;
import com.dalteria.atam.mainFragment.MapFragment;
import com.dalteria.atam.mainFragment.NewsFragment;
import com.dalteria.atam.mainFragment.ParkingMenuFragment;
import com.dalteria.atam.mainFragment.RoutesFragment;
import com.dalteria.atam.mainFragment.TicketsFragment;
import com.dalteria.atam.mainFragment.parking.NewParkingFragment;
import com.dalteria.atam.model.NewsWithCategories;
import com.dalteria.atam.utils.RecyclerViewUtils.ItemClickSupport;
import com.dalteria.atam.utils.SharedPreference;
import com.dalteria.atam.utils.adapters.NavigationDrawer.NavDrawerItem;
import com.dalteria.atam.utils.adapters.NavigationDrawer.NavigationDrawerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Main hub: a toolbar and a navigation drawer whose sections are shown one at a time in the
 * container. The map is the home section. Other screens open a section through intent extras
 * (to.parking, to.parking_menu, to.tickets), and the section fragment gets those extras as its
 * arguments.
 */
public class MainActivity extends AppCompatActivity {

    // Drawer positions, in the order of prepareDrawerItems.
    private static final int MAP = 0;
    private static final int ROUTES = 1;
    private static final int PARKING = 2;
    private static final int TICKETS = 3;
    private static final int NEWS = 4;
    private static final int CAR_SHARING = 5;
    private static final int INFO = 6;

    private static final String CURRENT_POSITION = "current_position";

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationDrawerAdapter drawerAdapter;
    private List<NavDrawerItem> drawerItems = new ArrayList<>();
    private TextView mainTitleTxt;
    private int currentPosition = MAP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is shown in main_title only, not as the activity label.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainTitleTxt = findViewById(R.id.main_title);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        prepareDrawerItems();
        setupDrawer();

        // The news are fetched and stored as the news section does, so the drawer's badge counts
        // the unread ones before the section is opened.
        new NewsInteractor().getNews(new OnNewsReadyCallback.OnNewsReady() {
            @Override
            public void onNewsSuccess(List<NewsWithCategories> news) {
                NewsFragment.storeNews(news);
                drawerAdapter.notifyItemChanged(NEWS);
            }

            @Override
            public void onNewsServiceError(String errorMessage) {
                // The badge keeps the stored count.
            }
        }, SharedPreference.readFromSharedPreferencesByKey(Constant.LAST_UPDATE_DATE_NEWS));

        // After a recreation the fragment manager restores the shown section; only the drawer
        // selection has to be restored.
        if (savedInstanceState == null) {
            openSectionFromExtras(getIntent().getExtras());
        } else {
            currentPosition = savedInstanceState.getInt(CURRENT_POSITION, MAP);
            drawerAdapter.setItemSelected(currentPosition);
        }
    }

    /**
     * Callers start this screen with CLEAR_TOP; with launchMode singleTop the running instance gets
     * the new extras here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openSectionFromExtras(intent.getExtras());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION, currentPosition);
    }

    /**
     * Back closes the drawer first, then returns from any section to the map, and leaves the app
     * only from the map. The drawer closes without its slide animation here and in showFragment,
     * so its state is settled at once (an animated close finishes only as frames are drawn).
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        } else if (currentPosition != MAP) {
            showFragment(new MapFragment(), MAP, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by the section fragments when they show. home=true gives the home look (the app name);
     * otherwise the given title is shown.
     */
    public void setActionBarTitle(boolean home, String title) {
        if (home) {
            mainTitleTxt.setText(getString(R.string.app_name));
        } else {
            mainTitleTxt.setText(title);
        }
    }

    /**
     * to.parking opens the new-parking flow (which reads to.parking_page and from.map itself),
     * to.parking_menu the parking menu, to.tickets the tickets list; anything else, from.map alone
     * included, opens the map.
     */
    private void openSectionFromExtras(Bundle extras) {
        if (extras != null && extras.getBoolean(BundleConstant.TO_PARKING)) {
            showFragment(new NewParkingFragment(), PARKING, extras);
        } else if (extras != null && extras.getBoolean(BundleConstant.TO_PARKING_MENU)) {
            showFragment(new ParkingMenuFragment(), PARKING, extras);
        } else if (extras != null && extras.getBoolean(BundleConstant.TO_TICKETS)) {
            showFragment(new TicketsFragment(), TICKETS, extras);
        } else {
            showFragment(new MapFragment(), MAP, extras);
        }
    }

    /**
     * Labels must equal the string resources, since NavigationDrawerAdapter recognises the news,
     * route and parking rows by their text.
     */
    private void prepareDrawerItems() {
        drawerItems.add(new NavDrawerItem(getString(R.string.map_menu), ContextCompat.getDrawable(this, R.drawable.drawer_map), false));
        drawerItems.add(new NavDrawerItem(getString(R.string.calculate_route), ContextCompat.getDrawable(this, R.drawable.drawer_routes), true));
        drawerItems.add(new NavDrawerItem(getString(R.string.blue_stop_menu), ContextCompat.getDrawable(this, R.drawable.drawer_parking), false));
        drawerItems.add(new NavDrawerItem(getString(R.string.tickets_menu), ContextCompat.getDrawable(this, R.drawable.drawer_tickets), true));
        drawerItems.add(new NavDrawerItem(getString(R.string.news_menu), ContextCompat.getDrawable(this, R.drawable.drawer_news), false));
        drawerItems.add(new NavDrawerItem(getString(R.string.car_sharing), ContextCompat.getDrawable(this, R.drawable.drawer_car_sharing), true));
        drawerItems.add(new NavDrawerItem(getString(R.string.info_menu), ContextCompat.getDrawable(this, R.drawable.drawer_info), false));
    }

    private void setupDrawer() {
        RecyclerView drawerList = findViewById(R.id.drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerAdapter = new NavigationDrawerAdapter(this, drawerItems, MAP, false);
        drawerList.setAdapter(drawerAdapter);

        ItemClickSupport.addTo(drawerList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                switch (position) {
                    case MAP:
                        showFragment(new MapFragment(), MAP, null);
                        break;
                    case ROUTES:
                        showFragment(new RoutesFragment(), ROUTES, null);
                        break;
                    case PARKING:
                        showFragment(new ParkingMenuFragment(), PARKING, null);
                        break;
                    case TICKETS:
                        showFragment(new TicketsFragment(), TICKETS, null);
                        break;
                    case NEWS:
                        showFragment(new NewsFragment(), NEWS, null);
                        break;
                    case CAR_SHARING:
                        showFragment(new CarsharingFragment(), CAR_SHARING, null);
                        break;
                    case INFO:
                        showFragment(new InfoFragment(), INFO, null);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows a section in the container, marks its drawer row and closes the drawer. The extras
     * (null for a drawer tap) become the fragment's arguments.
     */
    private void showFragment(Fragment fragment, int position, Bundle extras) {
        fragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
        currentPosition = position;
        drawerAdapter.setItemSelected(position);
        drawerLayout.closeDrawer(GravityCompat.START, false);
    }
}
