/*
 * Opens the location screen from the intent that MainActivity starts. It checks the fields the
 * screen fills from the backend lookup, the flag it shows, reload and close. With the backend
 * stopped, the screen must toast and finish.
 */
package com.rendatra.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendatra.vpn.view.LocationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The location screen, opened from MainActivity's rl_location. */
public class LocationActivityTest extends AppTest {
    private LocationActivity openLocation() {
        activity.findViewById(R.id.rl_location).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities, so the test builds LocationActivity
        // itself from the captured intent.
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    private static String field(LocationActivity location, int id) {
        return ((TextView) location.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheLookupAndTheServersFlagReloadsAndCloses() throws Exception {
        LocationActivity location = openLocation();
        // tv_type is used as the sign that the lookup has filled every field.
        waitFor("the lookup", 10, () -> !field(location, R.id.tv_type).isEmpty());
        assertEquals("127.0.0.1", field(location, R.id.tv_ip));
        assertEquals("Lat: 51.47", field(location, R.id.tv_lat));
        assertEquals("Lng: 0", field(location, R.id.tv_lng));
        assertEquals("London", field(location, R.id.tv_city));
        assertEquals("United Kingdom", field(location, R.id.tv_country));
        assertEquals("SE10 8XJ", field(location, R.id.tv_postal));
        assertEquals("Europe", field(location, R.id.tv_continents));
        assertEquals("ipv4", field(location, R.id.tv_type));
        ImageView flag = location.findViewById(R.id.im_country);
        // The expected flag is the United States one, which is the saved server's default, not the
        // flag for the country the lookup returns.
        waitFor("the flag", 10, () -> shownColor(flag) == flagColor(R.drawable.flag_united_states));

        ((TextView) location.findViewById(R.id.tv_city)).setText("");
        // tv_city is cleared first, so seeing London again proves that reload ran a new lookup.
        location.findViewById(R.id.rl_reload).performClick();
        waitFor("the lookup again", 10, () -> field(location, R.id.tv_city).equals("London"));

        location.findViewById(R.id.rl_Back).performClick();
        assertTrue(location.isFinishing());
    }

    @Test
    public void unreachableServerToastsAndCloses() throws Exception {
        // Stopping the backend before the screen opens makes its lookup fail.
        backend.stop();
        LocationActivity location = openLocation();
        waitFor("the toast", 10, () -> location.getString(R.string.server_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(location.isFinishing());
    }
}
