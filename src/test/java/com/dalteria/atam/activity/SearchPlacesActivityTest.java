package com.dalteria.atam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.dalteria.atam.R;
import com.dalteria.atam.host.AppHost;
import com.dalteria.atam.model.AtamPlace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;

/**
 * The place search, started as RoutesFragment starts it (no extras), with no position known: the
 * places stand-in's suggestions, the recent places and the empty branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchPlacesActivityTest.PlatformFilter.class)
public class SearchPlacesActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAPositionItsRowCannotBeChosen() {
        SearchPlacesActivity search = open();
        assertTrue(AppHost.screenText(search).contains(app.getString(R.string.no_position)));
        search.findViewById(R.id.your_position).performClick();
        assertFalse(search.isFinishing());
    }

    @Test
    public void aSearchWithoutMatchesListsNothingAndAnEmptyFieldHidesTheLists() {
        SearchPlacesActivity search = open();
        EditText input = search.findViewById(R.id.search);
        RecyclerView suggestions = search.findViewById(R.id.places_recycler_view);
        input.setText("piazza");
        AppHost.waitUntil("the suggestions", () -> suggestions.getChildCount() > 0);

        input.setText("piazza nessunluogo");
        AppHost.waitUntil("no suggestion left", () -> suggestions.getChildCount() == 0);
        assertFalse(AppHost.screenText(search), AppHost.screenText(search).contains("Piazza"));

        input.setText("");
        assertEquals(View.GONE, suggestions.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.recent_places_recycler_view).getVisibility());
    }

    @Test
    public void aPlaceFoundBySearchComesBackAsARecentPlace() throws InterruptedException {
        SearchPlacesActivity search = open();
        assertEquals(View.GONE, search.findViewById(R.id.recent_search_places).getVisibility());
        AtamPlace found = firstSuggestion(search, "duomo");
        assertEquals("Cattedrale di Maria Santissima Assunta", found.getName());
        assertEquals("Piazza Duomo, 89127 Reggio Calabria RC", found.getAddress());

        SearchPlacesActivity again = open();
        RecyclerView recent = again.findViewById(R.id.recent_places_recycler_view);
        AppHost.waitUntil("the recent places", () -> recent.findViewHolderForAdapterPosition(0) != null);
        assertTrue(AppHost.screenText(again).contains(app.getString(R.string.lbl_recent_searches)
                + "\nCattedrale di Maria Santissima Assunta\nPiazza Duomo, 89127 Reggio Calabria RC\n"));
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();
        AtamPlace chosen = (AtamPlace) shadowOf(again).getResultIntent().getSerializableExtra("com.posytron.atam.place");
        assertEquals(found.getLatitude(), chosen.getLatitude(), 0);
        assertEquals(found.getLongitude(), chosen.getLongitude(), 0);

        // a typed text is filtered on a worker thread; the rows change once the main thread
        // publishes it, not before
        ((EditText) again.findViewById(R.id.search)).setText("nessunluogo");
        Thread.sleep(500);
        assertEquals(1, recent.getAdapter().getItemCount());
        AppHost.waitUntil("no recent place left", () -> recent.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aRegionWhoseAreaHasNoCommaKeepsItWhole() {
        assertEquals("Italia", firstSuggestion(open(), "sicilia").getAddress());
    }

    /** Types the query, taps the first suggestion and returns the place the search sends back. */
    private static AtamPlace firstSuggestion(SearchPlacesActivity search, String query) {
        ((EditText) search.findViewById(R.id.search)).setText(query);
        RecyclerView suggestions = search.findViewById(R.id.places_recycler_view);
        AppHost.waitUntil("the suggestions", () -> suggestions.findViewHolderForAdapterPosition(0) != null);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitUntil("the place chosen", search::isFinishing);
        return (AtamPlace) shadowOf(search).getResultIntent().getSerializableExtra("com.posytron.atam.place");
    }

    private SearchPlacesActivity open() {
        return AppHost.start(new Intent(app, SearchPlacesActivity.class));
    }

    /**
     * Android runs a Filter's performFiltering on a worker thread and publishes on the main looper;
     * Robolectric's own shadow runs it on the main thread, where the adapter's Tasks.await refuses
     * to block. This shadow leaves Filter's real code in place.
     */
    @Implements(Filter.class)
    public static class PlatformFilter {
    }
}
