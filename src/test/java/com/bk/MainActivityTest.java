/*
 * Tests MainActivity's remembered tab, its menu and exit dialog, and the setup the application
 * object does on start. ShadowAnalytics, installed for the whole class, appends each analytics
 * event to a static list and still runs the real method, so a test can compare the events its
 * actions caused. start() builds an activity and discards the intents it has already started, so
 * next() returns only what the test's own action launched. The exit test replaces the
 * SecurityManager so that System.exit throws instead of ending the JVM.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bk.Activity.AboutUs;
import com.bk.Activity.ApplicationLoader;
import com.bk.Activity.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.fastimageloader.FastImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(shadows = MainActivityTest.ShadowAnalytics.class)
public class MainActivityTest extends AppTest {

    static final String RATE = "https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";

    /** Records each event and hands it on to the real firebase-analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Static, so it outlives each test and collects events from all of them; the test that
         * compares it clears it first.
         */
        static final List<String> events = new ArrayList<>();
        @RealObject FirebaseAnalytics real;

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Each entry is the event name, a space and the ITEM_NAME parameter; a missing
            // parameter appears as "null", and a null Bundle throws.
            events.add(name + " " + params.getString(FirebaseAnalytics.Param.ITEM_NAME));
            // The @Direct method runs the real logEvent body rather than this shadow again, so the
            // call does not recurse.
            reflector(Analytics.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Analytics {
            @Direct void logEvent(String name, Bundle params);
        }
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the storage permission request
        return activity;
    }

    private static Intent next(MainActivity activity) {
        // Returns and removes the oldest recorded intent, or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void savesTabLogsEventAndReopensOnIt() {
        ShadowAnalytics.events.clear();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(4).select();
        // Saving instance state is what makes the activity write the tab index; -1 as the default
        // tells a missing value apart from tab 0.
        controller.saveInstanceState(new Bundle());
        assertEquals(4, controller.get().getSharedPreferences("LastSelectedTabIndex", 0).getInt("TabBarLastState", -1));
        // Setup, the tab change and the save together log exactly this one event.
        assertEquals(Arrays.asList(FirebaseAnalytics.Event.SELECT_CONTENT + " MainActivity"), ShadowAnalytics.events);

        // Preferences persist within the test, so a new activity reads 4 back and opens its pager
        // there.
        assertEquals(4, ((ViewPager) start().findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void menuOpensAboutShareRateAndDeveloperPage() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.about);
        Intent about = next(activity);
        assertEquals(AboutUs.class.getName(), about.getComponent().getClassName());
        AboutUs aboutUs = Robolectric.buildActivity(AboutUs.class, about).setup().get();
        assertEquals(aboutUs.getString(R.string.about_text), ((TextView) aboutUs.findViewById(R.id.about)).getText().toString());

        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith(RATE));

        shadowOf(activity).clickMenuItem(R.id.rating);
        assertViews(RATE, next(activity));
        shadowOf(activity).clickMenuItem(R.id.developer_page);
        assertViews("https://play.google.com/store/search?q=pub:Sample Studio", next(activity));
    }

    @Test
    public void backAsksToExitNoClosesRateOpensStore() {
        MainActivity activity = start();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Rate", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The dismissal runs once the looper is idled, and No starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(next(activity));

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertViews(RATE, next(activity));
    }

    @Test
    public void applicationHashesDeviceIdAndRegistersImageSpec() throws Exception {
        RuntimeEnvironment.getApplication(); // creates the ApplicationLoader
        byte[] md5 = MessageDigest.getInstance("MD5").digest(ANDROID_ID.getBytes("UTF-8"));
        // %032X on a non-negative BigInteger gives 32 upper-case hex digits, zero-padded on the
        // left, so a digest starting with byte 0x0A yields "0A" rather than losing the zero;
        // signum 1 keeps digests with a high first byte positive.
        assertEquals(String.format("%032X", new BigInteger(1, md5)), ApplicationLoader.deviceIdHash);
        // The error drawables registered under the "ImageSpec" key, in this order.
        assertTrue(Arrays.equals(new int[]{R.drawable.image_error_icon, R.drawable.broken_image_icon},
                FastImageLoader.getErrorDrawables("ImageSpec")));
    }

    @Test
    public void exitSavesTheSelectedTab() {
        MainActivity activity = start();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(4).select();
        activity.onBackPressed();
        SecurityManager none = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // "Yes" ends in System.exit: it throws here instead
            @Override
            public void checkPermission(Permission p) {
                // Only exit permissions are refused; every other check passes, so the rest of the
                // test runs normally.
                if (p.getName().startsWith("exitVM")) throw new SecurityException(p.getName());
            }
        });
        try {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("no exit");
        } catch (SecurityException exit) {
            // The app killed its own process before calling exit; Robolectric records the kill
            // instead of doing it.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        } finally {
            // Restored in finally, otherwise later tests would still have exit blocked.
            System.setSecurityManager(none);
        }
        // Choosing Yes stores the tab even without a saved instance state.
        assertEquals(4, activity.getSharedPreferences("LastSelectedTabIndex", 0).getInt("TabBarLastState", -1));
    }
}
