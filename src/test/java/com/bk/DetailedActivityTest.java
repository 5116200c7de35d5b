/*
 * Opens DetailedActivity for every MAIN_CATEGORY and CATEGORY_ID pair and checks its title and
 * pages against the asset files. It then drives the screen's buttons and its two ways of closing.
 * CATEGORIES maps each pair to a title string and an asset file; category splits an entry, and
 * title resolves the string resource by name. Pages are built through the pager adapter directly,
 * so each one can be read without swiping.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bk.Activity.DetailedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class DetailedActivityTest extends AppTest {

    /** Per MAIN_CATEGORY, "title_ string:asset file" by CATEGORY_ID; the last is an id no case lists (the default). */
    static final String[] CATEGORIES = {
            "section1:love section0:new_shayari section10:Dosti section13:Ishq section14:Laugh section12:HappyBirthday"
                    + " section3:Dard section8:Sharabi section9:Shubkamnya section2:Bewafa section_other:other",
            "sms1:sms_love sms4:sms_dosti sms3:sms_clg sms8:sms_jokes sms7:sms_jivan sms5:sms_inspire sms6:sms_intajar"
                    + " sms2:sms_bevfa sms9:rajniknat_sms sms10:santa_banta_sms sms11:pappu_sms sms_other:sms_other",
            "status2:status_mohabat status5:status_dosti status9:status_romantic status3:status_attitude"
                    + " status6:status_jindagi status4:status_dard status7:status_judai status8:status_inspire"
                    + " status10:status_yadde status1:status_bevfa"};
    /**
     * The activity appends this to every copied or shared text, so the expected bodies add it to
     * the page text.
     */
    static final String TRAILER = " \n \n हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";

    /**
     * Splits twice. For example, category(0, 2) takes the third entry, section10:Dosti, and
     * returns the title key section10 and the file name Dosti.
     */
    static String[] category(int mainCategory, int categoryId) {
        return CATEGORIES[mainCategory].split(" ")[categoryId].split(":");
    }

    static String title(Context context, int mainCategory, int categoryId) {
        // The string resource is looked up by name. getIdentifier returns 0 for an unknown name,
        // and getString(0) then throws, so a wrong table entry fails the test.
        String name = "title_" + category(mainCategory, categoryId)[0];
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static DetailedActivity open(int mainCategory, int categoryId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailedActivity.class)
                .putExtra("MAIN_CATEGORY", mainCategory).putExtra("CATEGORY_ID", categoryId);
        // setup runs the activity through create, start, resume and visible, so the pager and the
        // action bar exist when it returns.
        return Robolectric.buildActivity(DetailedActivity.class, intent).setup().get();
    }

    private static String page(DetailedActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Instantiates the page into a separate ViewPager. Any position can be read this way
        // without changing the real pager's current item.
        View page = (View) pager.getAdapter().instantiateItem(new ViewPager(activity), position);
        return ((TextView) page.findViewById(R.id.shayari_page_text)).getText().toString();
    }

    private static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void everyCategoryShowsItsTitleAndTheMessagesOfItsFile() throws Exception {
        for (int m = 0; m < CATEGORIES.length; m++) {
            for (int id = 0; id < CATEGORIES[m].split(" ").length; id++) {
                DetailedActivity activity = open(m, id);
                assertEquals(title(activity, m, id), activity.getSupportActionBar().getTitle());
                // The asset is split on ;;; and each piece is trimmed, and empty pieces are
                // dropped. Both lists are sorted, so the texts and their repeats are compared but
                // page order is not.
                String text = new String(activity.getAssets().open(category(m, id)[1] + ".txt").readAllBytes(), "UTF-8");
                List<String> expected = Arrays.stream(text.split(";;;")).map(String::trim).filter(t -> !t.isEmpty())
                        .sorted().collect(Collectors.toList());
                int count = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount();
                List<String> pages = IntStream.range(0, count).mapToObj(p -> page(activity, p)).sorted()
                        .collect(Collectors.toList());
                // The file name is the failure message, so a failure names the category whose
                // pages differ.
                assertEquals(category(m, id)[1], expected, pages);
            }
        }
    }

    @Test
    public void buttonsMovePagesCopyShareAndAimAtWhatsApp() throws Exception {
        DetailedActivity activity = open(0, 0);
        ViewPager pager = activity.findViewById(R.id.pager);
        String title = title(activity, 0, 0) + " - ";
        int size = pager.getAdapter().getCount();
        click(activity, "Next");
        assertEquals(1, pager.getCurrentItem());
        // After Next, the title adds the 1-based page number and the total, here 2/size.
        assertEquals(title + "2/" + size, activity.getSupportActionBar().getTitle());
        // Copy, Share and the chat button all act on the current page, index 1, with TRAILER
        // appended.
        String body = page(activity, 1) + TRAILER;

        click(activity, "Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(body, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Message copied", ShadowToast.getTextOfLatestToast());

        click(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(body, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        click(activity, "WhatsApp");
        // With no matching app installed, the press shows a toast and starts no activity.
        assertEquals("Whats App not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsApp);
        // Registering the ContactPicker for ACTION_SEND with text/plain makes the target
        // resolvable, so the second press starts it with the same body.
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsApp, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        click(activity, "WhatsApp");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(whatsApp, sent.getComponent());
        assertEquals(body, sent.getStringExtra(Intent.EXTRA_TEXT));

        // Back returns to page 0, and the title to 1/size.
        click(activity, "Back");
        assertEquals(0, pager.getCurrentItem());
        assertEquals(title + "1/" + size, activity.getSupportActionBar().getTitle());
    }

    @Test
    public void menuAndHomeCloseTheScreen() {
        DetailedActivity activity = open(1, 3);
        // The options menu item R.id.close finishes the activity.
        shadowOf(activity).clickMenuItem(R.id.close);
        assertTrue(activity.isFinishing());

        activity = open(2, 0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes its navigation button, and
        // then expects the activity to be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }
}
