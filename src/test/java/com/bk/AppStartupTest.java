/*
 * Checks that launching MainActivity creates the application as ApplicationLoader, and that the
 * tab strip shows exactly eight tabs with the listed English and Hindi titles, in this order.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;

import com.bk.Activity.ApplicationLoader;
import com.bk.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AppStartupTest extends AppTest {

    @Test
    public void appStartsWithItsEightTabs() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationLoader);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        String[] titles = {"Shayari", "शायरी", "फोटो", "Jokes", "मेसेज", "Instagram", "Status", "स्टेटस"};
        // The count is checked first, so a missing or extra tab fails here and not later at
        // getTabAt.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
