/*
 * Checks the screen as built before any collection, and that the settings menu item opens
 * SettingsActivity with its list of preferences.
 */
package net.ixvoria.wificollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void startShowsCountersAndStartInMenu() {
        // Each counter, location and satellite view must be found in the layout before anything is
        // collected.
        for (int id : new int[]{R.id.textViewCollectedNetworksValue, R.id.textViewCollectedOpenNetworksValue,
                R.id.textViewCollectedWEPNetworksValue, R.id.textViewCollectedWPANetworksValue,
                R.id.textViewCurrentLocationValue, R.id.textViewGPSSatellitesValue}) {
            assertNotNull(driver.activity.findViewById(id));
        }
        assertTrue(driver.menu().findItem(R.id.action_start_collect).isVisible());
        assertFalse(driver.menu().findItem(R.id.action_stop_collect).isVisible());
    }

    @Test
    public void settingsMenuOpensTheFilters() {
        driver.click(R.id.action_settings);
        // The settings click must start an activity whose component is SettingsActivity.
        Intent intent = shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        // Building the activity from that same intent must give 13 preferences at the top level of
        // its screen.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(13, settings.getPreferenceScreen().getPreferenceCount());
    }
}
