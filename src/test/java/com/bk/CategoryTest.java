/*
 * Drives the three category tabs of MainActivity: the size of each grid, its titles and
 * thumbnails, the DetailedActivity Intent a tap starts, and the button that opens
 * NewOnlineActivity. It also checks ThumbnailAdapter when a row is rebound mid-decode, and a
 * fragment that opens a category set before it was attached. Expected counts and titles come from
 * DetailedActivityTest.CATEGORIES, so both tests read one table.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bk.Activity.DetailedActivity;
import com.bk.Activity.MainActivity;
import com.bk.OnlineModule.NewOnlineActivity;
import com.bk.a.CategoryFragment0;
import com.bk.a.CategoryFragment1;
import com.bk.a.CategoryFragment2;
import com.bk.adapters.ThumbnailAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryTest extends AppTest {

    /**
     * A thumbnail counts as loaded only once its drawable is a BitmapDrawable that holds a bitmap;
     * any other drawable returns false.
     */
    private static boolean allHaveBitmaps(List<ImageView> thumbnails) {
        for (ImageView thumbnail : thumbnails) {
            if (!(thumbnail.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) thumbnail.getDrawable()).getBitmap() == null) return false;
        }
        return true;
    }

    @Test
    public void categoryTabsShowTheirGridsAndOpenTheTappedCategory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities(); // the storage permission request
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tabs 1, 4 and 7 hold the three category fragments. m indexes both arrays and is also the
        // MAIN_CATEGORY expected in each Intent.
        int[] tab = {1, 4, 7};
        Class<?>[] fragmentClass = {CategoryFragment0.class, CategoryFragment1.class, CategoryFragment2.class};
        for (int m = 0; m < 3; m++) {
            tabs.getTabAt(tab[m]).select();
            View view = null;
            // The fragment manager also holds the fragments of other tabs, so the view is picked
            // by exact class.
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                if (fragment.getClass() == fragmentClass[m]) view = fragment.getView();
            }
            RecyclerView grid = view.findViewById(R.id.recycler_view);
            // Measuring and laying the grid out by hand at 480 by 10000 pixels gives every row a
            // view holder. findViewHolderForAdapterPosition returns null for a row that was never
            // laid out.
            grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 480, 10000);
            // The count is the number of space-separated entries; for MAIN_CATEGORY 0 it is 11.
            int count = DetailedActivityTest.CATEGORIES[m].split(" ").length;
            assertEquals(count, grid.getAdapter().getItemCount());
            List<ImageView> thumbnails = new ArrayList<>();
            for (int p = 0; p < count; p++) {
                View row = grid.findViewHolderForAdapterPosition(p).itemView;
                assertEquals(DetailedActivityTest.title(activity, m, p), ((TextView) row.findViewById(R.id.title)).getText().toString());
                thumbnails.add((ImageView) row.findViewById(R.id.thumbnail));
                // getNextStartedActivity consumes the Intent, so each row's assertions see only
                // the activity its own click started.
                row.findViewById(R.id.share_list_item).performClick();
                Intent open = shadowOf(activity).getNextStartedActivity();
                assertEquals(DetailedActivity.class.getName(), open.getComponent().getClassName());
                assertEquals(m, open.getIntExtra("MAIN_CATEGORY", -1));
                assertEquals(p, open.getIntExtra("CATEGORY_ID", -1));
            }
            // Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper
            // so that posted decode results reach the views.
            for (int i = 0; i < 250 && !allHaveBitmaps(thumbnails); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue(allHaveBitmaps(thumbnails));

            // Besides the rows, each grid's own button must start NewOnlineActivity.
            view.findViewById(R.id.ln_new).performClick();
            assertEquals(NewOnlineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void reboundThumbnailShowsOnlyItsNewImage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An adapter with no items is enough, because loadBitmap is called directly.
        ThumbnailAdapter adapter = new ThumbnailAdapter(activity, new ArrayList<>());
        List<Bitmap> shown = new ArrayList<>();
        // Records every bitmap handed to the view, so a late result from the first decode would
        // show up as an extra entry.
        ImageView thumbnail = new ImageView(activity) {
            @Override
            public void setImageBitmap(Bitmap bitmap) {
                shown.add(bitmap);
                super.setImageBitmap(bitmap);
            }
        };
        adapter.loadBitmap(R.drawable.thumb_shayari_0, thumbnail);
        adapter.loadBitmap(R.drawable.thumb_shayari_1, thumbnail); // the row rebound before its first decode ends
        String second = String.valueOf(R.drawable.thumb_shayari_1);
        // The cache key is the resource id written as a decimal string.
        for (int i = 0; i < 250 && !shown.contains(adapter.getBitmapFromCache(second)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The list must hold exactly one bitmap, the second one; the first decode must never reach
        // the view.
        assertEquals(Collections.singletonList(adapter.getBitmapFromCache(second)), shown);
    }

    @Test
    public void pendingCategoryOpensInItsOwnMainCategory() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();
        // Only fragments 1 and 2 are tried here. m - 1 indexes this array, while m is the expected
        // MAIN_CATEGORY.
        Fragment[] fragments = {new CategoryFragment1(), new CategoryFragment2()};
        for (int m = 1; m < 3; m++) {
            Field pending = fragments[m - 1].getClass().getDeclaredField("selectedCategory");
            pending.setAccessible(true);
            // The field is set before the fragment is added, so the activity starts during
            // commitNow. The stored 3 is expected to open CATEGORY_ID 2, one less than the stored
            // value.
            pending.setInt(fragments[m - 1], 3);
            activity.getSupportFragmentManager().beginTransaction().add(fragments[m - 1], null).commitNow();
            Intent open = shadowOf(activity).getNextStartedActivity();
            assertEquals(2, open.getIntExtra("CATEGORY_ID", -1));
            assertEquals(m, open.getIntExtra("MAIN_CATEGORY", -1));
        }
    }
}
