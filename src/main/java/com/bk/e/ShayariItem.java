/*
 * Builds the three category grids from pairs of title string resources and thumbnail drawables.
 * Each public getter passes two parallel arrays to items, which resolves every title through the
 * Context and keeps the drawable id unchanged. The arrays are listed in grid order rather than
 * resource order, so a position in a list is the only link to the category it opens.
 */
package com.bk.e;

import android.content.Context;

import com.bk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of a grid: its title and its thumbnail. Each list is in the order of
 * DetailedActivity's switch for that MAIN_CATEGORY, so a tapped position is the CATEGORY_ID that
 * opens it; the last entry is the switch's default.
 */
public class ShayariItem {

    /**
     * The title is already resolved text, fixed at construction. imageResource is a drawable
     * resource id, not a decoded image.
     */
    private final String title;
    private final int imageResource;

    public ShayariItem(String title, int imageResource) {
        this.title = title;
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public int getImageResource() {
        return imageResource;
    }

    /**
     * Walks titles by index and reads images at the same index. If images is shorter than titles,
     * the call throws ArrayIndexOutOfBoundsException; extra images are ignored. Titles are
     * resolved in the context's current locale.
     */
    private static List<ShayariItem> items(Context context, int[] titles, int[] images) {
        List<ShayariItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            items.add(new ShayariItem(context.getString(titles[i]), images[i]));
        }
        return items;
    }

    /**
     * Eleven entries. The string ids are not in numeric order: position 0 is title_section1 and
     * position 1 is title_section0. Reordering either array therefore changes which category a tap
     * opens.
     */
    public static List<ShayariItem> getFirstCategoryItems(Context context) {
        return items(context, new int[]{R.string.title_section1, R.string.title_section0,
                        R.string.title_section10, R.string.title_section13, R.string.title_section14,
                        R.string.title_section12, R.string.title_section3, R.string.title_section8,
                        R.string.title_section9, R.string.title_section2, R.string.title_section_other},
                new int[]{R.drawable.thumb_shayari_0, R.drawable.thumb_shayari_1, R.drawable.thumb_shayari_2,
                        R.drawable.thumb_shayari_3, R.drawable.thumb_shayari_4, R.drawable.thumb_shayari_5,
                        R.drawable.thumb_shayari_6, R.drawable.thumb_shayari_7, R.drawable.thumb_shayari_8,
                        R.drawable.thumb_shayari_9, R.drawable.thumb_shayari_10});
    }

    /**
     * Twelve entries, with thumb_sms_0 to thumb_sms_11 in order. Position 1 is title_sms4, not
     * title_sms2.
     */
    public static List<ShayariItem> getSecondCategoryItems(Context context) {
        return items(context, new int[]{R.string.title_sms1, R.string.title_sms4, R.string.title_sms3,
                        R.string.title_sms8, R.string.title_sms7, R.string.title_sms5, R.string.title_sms6,
                        R.string.title_sms2, R.string.title_sms9, R.string.title_sms10, R.string.title_sms11,
                        R.string.title_sms_other},
                new int[]{R.drawable.thumb_sms_0, R.drawable.thumb_sms_1, R.drawable.thumb_sms_2,
                        R.drawable.thumb_sms_3, R.drawable.thumb_sms_4, R.drawable.thumb_sms_5,
                        R.drawable.thumb_sms_6, R.drawable.thumb_sms_7, R.drawable.thumb_sms_8,
                        R.drawable.thumb_sms_9, R.drawable.thumb_sms_10, R.drawable.thumb_sms_11});
    }

    /**
     * Ten entries, with thumb_status_0 to thumb_status_9 in order. The last entry is
     * title_status1.
     */
    public static List<ShayariItem> getThirdCategoryItems(Context context) {
        return items(context, new int[]{R.string.title_status2, R.string.title_status5,
                        R.string.title_status9, R.string.title_status3, R.string.title_status6,
                        R.string.title_status4, R.string.title_status7, R.string.title_status8,
                        R.string.title_status10, R.string.title_status1},
                new int[]{R.drawable.thumb_status_0, R.drawable.thumb_status_1, R.drawable.thumb_status_2,
                        R.drawable.thumb_status_3, R.drawable.thumb_status_4, R.drawable.thumb_status_5,
                        R.drawable.thumb_status_6, R.drawable.thumb_status_7, R.drawable.thumb_status_8,
                        R.drawable.thumb_status_9});
    }
}
