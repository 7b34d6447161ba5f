/*
 * Checks the city picker reached from the task hall's city row: choosing a city from the full list
 * or from a pinyin search finishes the picker with a CityAllMode, and handing that result back
 * reloads the hall for the new city. openCities launches the picker with the intent the hall
 * started, so it receives the current city as an extra. returnResult plays the system's part and
 * asserts the picker is already finishing, so it must come after the pick.
 */
package com.lanvevio.master.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.TestSupport;
import com.lanvevio.master.fragments.task.HallJobBase;
import com.lanvevio.master.fragments.task.HallScreen;
import com.lanvevio.master.fragments.task.TaskFragment;
import com.lanvevio.master.models.account.CityAllMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** J12 pick the task hall's city. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class LocationCityTest extends HallJobBase {
    /**
     * The intent the hall started, kept so the result is delivered for that same request.
     */
    private Intent request;

    private LocationCityActivity openCities() {
        screen.view(screen.hall(), R.id.layoutCity).performClick();
        // The picker is launched with the intent the main activity started, so extras such as
        // curCity reach it.
        request = shadowOf(screen.main).getNextStartedActivity();
        assertEquals(LocationCityActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(LocationCityActivity.class, request).setup().get();
    }

    /** Hands the city screen's result back to the hall, as the system does when it closes. */
    private CityAllMode returnResult(LocationCityActivity cities) {
        ShadowActivity shadow = shadowOf(cities);
        assertTrue(cities.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        shadowOf(screen.main).receiveResult(request, Activity.RESULT_OK, shadow.getResultIntent());
        // The chosen city travels back as the serializable extra named model.
        return (CityAllMode) shadow.getResultIntent().getSerializableExtra("model");
    }

    @Test
    public void chosenCityReloadsTheHall() {
        LocationCityActivity cities = openCities();
        // The hall passes its current city under curCity; the seeded one has code 110100.
        CityAllMode current = (CityAllMode) cities.getIntent().getSerializableExtra("curCity");
        assertEquals("110100", current.getCode());
        // Keeps the index of the last match; -1 stays if no city matches.
        int shanghai = -1;
        for (int i = 0; i < cities.allCities.size(); i++) {
            if ("上海".equals(cities.allCities.get(i).getCity())) {
                shanghai = i;
            }
        }
        ListView list = cities.findViewById(R.id.list);
        // A click in the full list finishes the picker with that city, here code 310100.
        list.performItemClick(null, shanghai, shanghai);
        assertEquals("310100", returnResult(cities).getCode());

        TaskFragment hall = screen.hall();
        // After the result the hall reloads, and its rows must then be exactly task t1002.
        TestSupport.await("hall of Shanghai", () -> HallScreen.rows(hall).keySet().toString().equals("[t1002]"));
        assertEquals("上海", ((TextView) screen.view(hall, R.id.tvServiceAddr)).getText().toString());
    }

    @Test
    public void searchFindsCitiesByPinyin() {
        LocationCityActivity cities = openCities();
        EditText search = cities.findViewById(R.id.editSearch);
        // A query with no match shows the no-result text.
        search.setText("zzz");
        assertEquals(View.VISIBLE, cities.findViewById(R.id.tvNoSearch).getVisibility());
        // The pinyin search must give one result, shown as city and province.
        search.setText("hangzhou");
        ListView results = cities.findViewById(R.id.listSearch);
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("杭州，浙江", ((TextView) results.getAdapter().getView(0, null, results)).getText().toString());
        // A click in the search list also finishes the picker with its city.
        results.performItemClick(null, 0, 0);
        assertEquals("330100", returnResult(cities).getCode());
    }
}
