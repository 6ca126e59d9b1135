package net.ixvoria.wificollector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsCountersAndStartInMenu() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[]{R.id.textViewCollectedNetworksValue, R.id.textViewCollectedOpenNetworksValue,
                R.id.textViewCollectedWEPNetworksValue, R.id.textViewCollectedWPANetworksValue,
                R.id.textViewCurrentLocationValue, R.id.textViewGPSSatellitesValue}) {
            assertNotNull(activity.findViewById(id));
        }
        Menu menu = ReflectionHelpers.getField(activity, "menu");
        assertTrue(menu.findItem(R.id.action_start_collect).isVisible());
        assertFalse(menu.findItem(R.id.action_stop_collect).isVisible());
    }

    @Test
    public void settingsMenuOpensTheFilters() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(13, settings.getPreferenceScreen().getPreferenceCount());
    }
}
