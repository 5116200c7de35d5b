/*
 * Exercises the online message feeds on MainActivity's tabs, the full-message screen,
 * NewOnlineActivity's tab host, offline behaviour and the feeds' ad slots. Expected texts are read
 * from the server's feed files through message(), so the tests follow whatever messages those
 * files hold. feed() selects a tab and waits for its first card, text() reads a bound card, and
 * checkActions runs the copy, share and WhatsApp flow that cards and the full-message screen both
 * offer. Results of background loads are picked up by waitFor, which idles the main looper.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.bk.Activity.MainActivity;
import com.bk.Activity.OnlineSmsActivity;
import com.bk.OnlineModule.FullMessageActivity;
import com.bk.OnlineModule.MessageDatabase;
import com.bk.OnlineModule.NewOnlineActivity;
import com.bk.OnlineModule.adapter.MessageAdapter;
import com.bk.OnlineModule.feed.MessageFragment;
import com.bk.OnlineModule.feed.ShayariFragment;
import com.bk.OnlineModule.feed.StatusFragment;
import com.bk.OnlineModule.model.ChatMessage;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The online feeds (MainActivity's tabs 0, 3, 6 and NewOnlineActivity) against the stand-in server. */
public class OnlineFeedTest extends AppTest {

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 20 ms; the condition is checked
        // before each round, so one already true costs no wait.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checked once more so a condition met during the last sleep still passes.
        assertTrue(done.getAsBoolean());
    }

    /** Message n (from 0) of the stand-in server's feed file, as the app shows it. */
    static String message(String feed, int n) throws Exception {
        // The path is relative to the working directory; blank lines and lines starting with # are
        // skipped, so n counts messages only.
        List<String> lines = Files.readAllLines(Paths.get("stubs/server/messages_" + feed + ".txt"), StandardCharsets.UTF_8)
                .stream().filter(l -> !l.isBlank() && !l.startsWith("#")).collect(Collectors.toList());
        // A literal backslash-n in the file becomes a real line break, so the file text a\nb shows
        // as two lines.
        return lines.get(n).strip().replace("\\n", "\n");
    }

    /** Copy (clipboard and toast), share (chooser) and WhatsApp (toast without it, the intent aimed at it with it). */
    static void checkActions(Activity a, View copy, View share, View whatsApp, String text) throws Exception {
        copy.performClick();
        // The clip must start with the message and carry a play.google.com link after it; the clip
        // is printed if the check fails.
        String clip = a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(clip, clip.startsWith(text) && clip.contains("https://play.google.com/"));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        share.performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
        whatsApp.performClick();
        assertEquals("Whats App not installed", ShadowToast.getTextOfLatestToast());
        // Registering a ContactPicker activity with a SEND text/plain filter makes the package
        // manager resolve the share to it; before this nothing does and the app shows the
        // not-installed toast. The registration lasts for the rest of the test.
        ComponentName wa = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        pm.addActivityIfNotPresent(wa);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(wa, filter);
        whatsApp.performClick();
        Intent sent = shadowOf(a).getNextStartedActivity();
        // The intent is aimed straight at that component, not wrapped in a chooser.
        assertEquals(wa, sent.getComponent());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(text));
    }

    /** Selects a tab of MainActivity and returns its feed's list once its first card is shown. */
    static RecyclerView feed(MainActivity a, int tab) throws Exception {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        ViewPager pager = a.findViewById(R.id.viewpager);
        // Relies on the adapter's getItem returning the fragment already on screen; a new instance
        // would have no view and this would throw.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.my_recycler_view);
        // A bound first card means the feed's first page has arrived.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    static String text(RecyclerView list, int position) {
        // The position must be bound, otherwise findViewHolderForAdapterPosition returns null and
        // this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_view_title)).getText().toString();
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void feedTabsShowTheirFirstPageAndClearStoredMessages() throws Exception {
        // A device starts each run in a new process; Robolectric keeps the app's statics from the
        // tests before, so MessageDatabase's static instance is made again for this application.
        Field instance = MessageDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, new MessageDatabase(RuntimeEnvironment.getApplication()));
        // An existing Messages table holding one row; after the feeds load, all three tables must
        // exist and the row must be gone.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("ShareMeDB", 0, null);
        db.execSQL("CREATE TABLE Messages (msgtag VARCHAR)");
        db.execSQL("INSERT INTO Messages VALUES ('0')");
        db.close();
        MainActivity a = main();
        String[] feeds = {"birthday", "anniversary", "top"};
        for (int k = 0; k < 3; k++) {
            // Tab 3k gives tabs 0, 3 and 6, matched to birthday, anniversary and top.
            RecyclerView list = feed(a, 3 * k);
            assertTrue(list.getAdapter() instanceof MessageAdapter);
            for (int i = 0; i < 2; i++)
                assertEquals(message(feeds[k], i), text(list, i));
        }
        db = a.openOrCreateDatabase("ShareMeDB", 0, null);
        assertEquals(3, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name IN ('Messages','LikeTable','ImageDataTable')", null));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Messages"));
    }

    @Test
    public void feedAppendsThePageAfterTheLastMessageWhenTheEighthCardFromTheEndIsBound() throws Exception {
        RecyclerView list = feed(main(), 0);
        MessageAdapter adapter = (MessageAdapter) list.getAdapter();
        waitFor(() -> {
            // Each round scrolls to nine from the end so binding reaches the cards near the end;
            // 29 is the 28 items checked below plus the load-more row at 28.
            list.scrollToPosition(adapter.getItemCount() - 9);
            return adapter.getItemCount() == 29;
        });
        for (int i = 0, n = 0; i < 28; i++) // 25 messages in order, with ads at 7, 14 and 21 between them
            if (i % 7 == 0 && i > 0)
                assertTrue(adapter.getItem(i) instanceof NativeExpressAdView);
            else
                assertEquals(message("birthday", n++), ((ChatMessage) adapter.getItem(i)).getText());
        list.scrollToPosition(28);
        waitFor(() -> list.findViewHolderForAdapterPosition(28) != null);
        // The last row is the load-more button, not a message.
        assertTrue(list.findViewHolderForAdapterPosition(28).itemView.getId() == R.id.loadMoreButton);
    }

    @Test
    public void cardCopiesSharesAndSendsToWhatsApp() throws Exception {
        MainActivity a = main();
        View card = feed(a, 0).findViewHolderForAdapterPosition(0).itemView;
        checkActions(a, card.findViewById(R.id.card_view_copy_layout), card.findViewById(R.id.card_view_share_layout),
                card.findViewById(R.id.card_view_whatsapp_layout), message("birthday", 0));
    }

    @Test
    public void tappingACardOpensItsFullMessage() throws Exception {
        MainActivity a = main();
        feed(a, 6).findViewHolderForAdapterPosition(0).itemView.performClick(); // the first status card opens too
        // The text travels to the full-message screen in the "msg" extra.
        assertEquals(message("top", 0), shadowOf(a).getNextStartedActivity().getStringExtra("msg"));
        RecyclerView list = feed(a, 0);
        list.scrollToPosition(8); // the 8th message, after the ad at 7
        waitFor(() -> list.findViewHolderForAdapterPosition(8) != null);
        list.findViewHolderForAdapterPosition(8).itemView.performClick();
        FullMessageActivity full = Robolectric.buildActivity(FullMessageActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Adapter position 8 holds message index 7 because one ad comes before it.
        String text = message("birthday", 7);
        assertEquals(text, ((TextView) full.findViewById(R.id.msg)).getText().toString());
        assertEquals("शायरी", ((TextView) full.findViewById(R.id.author)).getText().toString());
        assertEquals(R.drawable.ic_img_3, shadowOf(((ImageView) full.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.cloud, shadowOf(((ImageView) full.findViewById(R.id.imageView2)).getDrawable()).getCreatedFromResId());
        // The full-message screen's buttons must run the same copy, share and WhatsApp flow as a
        // card.
        checkActions(full, full.findViewById(R.id.c_share), full.findViewById(R.id.share), full.findViewById(R.id.wa_share), text);
    }

    /** Robolectric's ShadowTabHost keeps tabs out of the TabWidget; these empty shadows let the real TabHost run. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void newOnlineActivityTabsAndPagerFollowEachOther() {
        NewOnlineActivity a = Robolectric.buildActivity(NewOnlineActivity.class).setup().get();
        TabHost tabs = a.findViewById(android.R.id.tabhost);
        ViewPager pager = a.findViewById(R.id.pager);
        Class<?>[] pages = {ShayariFragment.class, MessageFragment.class, StatusFragment.class};
        assertEquals(3, tabs.getTabWidget().getTabCount());
        for (int i = 0; i < 3; i++)
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        // Each direction updates the other at once without idling, so the tab host and pager
        // listen to each other.
        tabs.setCurrentTab(2);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabs.getCurrentTab());
    }

    @Test
    public void withoutNetworkFeedsShowSamplesAndOnlineSmsItsToast() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity a = main();
        String sample = ((ChatMessage) new ChatMessage().createSampleMessages().get(0)).getText();
        for (int tab = 0; tab < 9; tab += 3) {
            RecyclerView list = feed(a, tab);
            // Offline, each feed holds just the four sample messages.
            assertEquals(4, list.getAdapter().getItemCount());
            assertEquals(sample, text(list, 0));
        }
        // This toast comes from the feeds; OnlineSmsActivity shows its own message.
        assertTrue(ShadowToast.showedToast("आपले इंटरनेट  तपासून पहा "));
        Robolectric.buildActivity(OnlineSmsActivity.class).setup();
        assertEquals("Sorry, you don't have internet connection, please connect to internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void newOnlineActivityKeepsItsThirdTabWhenRecreated() {
        ActivityController<NewOnlineActivity> c = Robolectric.buildActivity(NewOnlineActivity.class).setup();
        ((TabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // After recreation both the tab host and the pager come back on the third tab.
        c.recreate();
        assertEquals(2, ((TabHost) c.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals(2, ((ViewPager) c.get().findViewById(R.id.pager)).getCurrentItem());
    }

    /** The listener the app set on an ad slot, as the ad stand-in keeps it. */
    static AdListener listener(Object ad) {
        try {
            // Reads the private field the ad view class keeps its listener in; a missing field
            // becomes an AssertionError so the test fails.
            Field f = NativeExpressAdView.class.getDeclaredField("adListener");
            f.setAccessible(true);
            return (AdListener) f.get(ad);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void feedAdThatFailsToLoadIsNotRequestedAgain() throws Exception {
        MainActivity a = main();
        for (int tab = 0; tab < 9; tab += 3) {
            MessageAdapter adapter = (MessageAdapter) feed(a, tab).getAdapter();
            // Waits until position 7 exists and the app has set a listener on that ad.
            waitFor(() -> adapter.getItemCount() > 8 && listener(adapter.getItem(7)) != null);
            AdListener failed = listener(adapter.getItem(7));
            failed.onAdFailedToLoad(3); // no fill
            // The same listener object afterwards means the app set no new one, so nothing was
            // requested for that slot again.
            assertSame(failed, listener(adapter.getItem(7)));
        }
    }
}
