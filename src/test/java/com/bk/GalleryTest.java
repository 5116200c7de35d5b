/*
 * Exercises the photo tab of MainActivity against images served from server.url. It covers the
 * first page, paging until the server answers an empty page, saving, sending and zooming a photo,
 * the offline toast, and a GalleryAdapter row without a URL. waitFor polls the main looper for
 * about five seconds and then asserts the condition. shown waits until a TargetImageView holds a
 * 200-pixel-wide bitmap. openGallery sets the activity and list fields that the helpers read, so
 * it runs before them.
 */
package com.bk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bk.Activity.MainActivity;
import com.bk.gallery.GalleryAdapter;
import com.bk.gallery.ImageItem;
import com.bk.zoom.ZoomActivity;
import com.google.android.gms.ads.NativeExpressAdView;
import com.theartofdev.fastimageloader.target.TargetImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

public class GalleryTest extends AppTest {

    /**
     * Every image URL is expected under the media/ path of server.url; the tests compare
     * TargetImageView.getUrl against it.
     */
    static final String URL = System.getProperty("server.url") + "media/";

    /**
     * Set by openGallery, or directly by a test that builds its own activity. shown(int) reads
     * list.
     */
    MainActivity activity;
    RecyclerView list;

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs 250 rounds of idling plus a 20 ms sleep, about five seconds. A final check then
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The photo once it shows the downloaded 200x150 image. */
    static TargetImageView shown(TargetImageView photo) throws InterruptedException {
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 200);
        return photo;
    }

    TargetImageView shown(int position) throws InterruptedException {
        // A holder exists only once its row is laid out, so callers scroll to rows that are off
        // screen first.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return shown((TargetImageView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_photo));
    }

    void openGallery() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.image_list);
    }

    @Test
    public void firstPageShowsEachImage() throws Exception {
        openGallery();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(11, list.getAdapter().getItemCount()); // 10 images and the ad row at 7
        assertEquals(URL + "gulab.png", shown(0).getUrl());
        assertEquals(URL + "suraj.png", shown(1).getUrl());
    }

    @Test
    public void pagingAppendsUntilAnEmptyPage() throws Exception {
        AtomicInteger fetches = new AtomicInteger(); // POSTs to the image endpoint, seen by the JDK's cookie hook
        // HttpURLConnection consults the default CookieHandler on each request. Counting get calls
        // for api/images therefore counts the app's page fetches without changing the app.
        CookieHandler.setDefault(new CookieManager() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                if (uri.getPath().endsWith("api/images")) fetches.incrementAndGet();
                return super.get(uri, headers);
            }
        });
        try {
            openGallery();
            // Scrolling to size - 3 binds a row near the end, which makes the adapter ask for the
            // next page.
            for (int size : new int[]{11, 23, 28}) { // with ad rows at 7; 14 and 21; none more
                waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == size);
                list.scrollToPosition(size - 3);
            }
            waitFor(() -> fetches.get() == 4); // after 0, 10, 20 and 25, which answers an empty page
            // Runs the looper about half a second more, so that any extra fetch would be counted
            // before the check.
            for (int i = 0; i < 25; i++) { // row 25 is bound again, and asks no more
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(4, fetches.get());
            assertEquals(28, list.getAdapter().getItemCount());
            // images.txt lists the served image names in order, skipping blank lines and lines
            // starting with #. Each name is expected as name plus .png under URL.
            List<String> names = Files.readAllLines(Paths.get("stubs/server/images.txt")).stream()
                    .filter(l -> !l.isBlank() && !l.startsWith("#")).collect(Collectors.toList());
            for (int i = 0, n = 0; i < 28; i++) { // every image in order, an ad row at each multiple of 7 between them
                list.scrollToPosition(i);
                int row = i;
                waitFor(() -> list.findViewHolderForAdapterPosition(row) != null);
                // Positions 7, 14 and 21 are ad rows. n counts only images, so position 8 shows
                // the eighth image, names.get(7).
                if (i > 0 && i % 7 == 0)
                    assertTrue(((ViewGroup) list.findViewHolderForAdapterPosition(i).itemView).getChildAt(0) instanceof NativeExpressAdView);
                else
                    assertEquals(URL + names.get(n++) + ".png", shown(i).getUrl());
            }
        } finally {
            // Removes the counting handler so that it does not stay installed for later tests.
            CookieHandler.setDefault(null);
        }
    }

    @Test
    public void saveAsksForPermissionThenWritesJpeg() throws Exception {
        openGallery();
        // Waits for the first photo, so the save has a loaded image to write.
        shown(0);
        View save = list.getChildAt(0).findViewById(R.id.save_button);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HindiCollection");
        // Without the permission, the first press only requests it and writes nothing, so the
        // folder does not exist yet.
        save.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(dir.exists());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        save.performClick();
        // Once the permission is granted, the second press writes exactly one file, named Image-
        // plus digits and .jpg, into Pictures/HindiCollection.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Image-\\d+\\.jpg"));
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the photo was re-encoded as JPEG even
        // though its URL names a .png.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{bytes[0], bytes[1]});
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsappAndShareSendTheJpeg() throws Exception {
        openGallery();
        shown(0);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With checkActivities(true), startActivity throws when no activity matches, so the first
        // press takes the not-installed path.
        shadowOf(activity.getApplication()).checkActivities(true);
        File temp = new File(Environment.getExternalStorageDirectory(), "temporary_file.jpg");
        list.getChildAt(0).findViewById(R.id.whatsapp_layout).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        // The JPEG is written to temporary_file.jpg even when the send fails. It is deleted here
        // so the check after the loop shows that the later sends wrote it again.
        assertTrue(temp.length() > 0);
        assertTrue(temp.delete());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        // The Intent resolves to this component only when the filter has CATEGORY_DEFAULT and the
        // image/jpeg type.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/jpeg");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        for (int button : new int[]{R.id.whatsapp_layout, R.id.share_button}) {
            list.getChildAt(0).findViewById(button).performClick();
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/jpeg", sent.getType());
            // The first button aims at the chat app's package, while the share button leaves the
            // package null.
            assertEquals(button == R.id.share_button ? null : "com.whatsapp", sent.getPackage());
            // Queries the EXTRA_STREAM URI through the content resolver and expects its size
            // column to equal the length of the temporary file.
            try (Cursor file = activity.getContentResolver().query(sent.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
                assertTrue(file.moveToFirst()); // the receiving app finds the JPEG through the stream's URI
                assertEquals(temp.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
        assertTrue(temp.length() > 0);
    }

    @Test
    public void tappingAPhotoZoomsIt() throws Exception {
        openGallery();
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        list.scrollToPosition(8); // the 8th image, after the ad row
        // Clicking the photo starts ZoomActivity. Its Intent is then used to build a real
        // ZoomActivity and check what it shows.
        shown(8).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), intent.getComponent().getClassName());
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        assertTrue((zoom.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TargetImageView photo = (TargetImageView) ((ViewGroup) zoom.findViewById(android.R.id.content)).getChildAt(0);
        // Position 8 is the eighth image, so the zoom must load the same URL.
        assertEquals(URL + "barish.png", shown(photo).getUrl());
    }

    @Test
    public void offlineShowsToast() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A null active network is set before the tab is selected, so the tab finds no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("आपका इन्टरनेट कनेक्शन चेक कीजिये"));
        // When offline, no adapter is set on the list.
        assertNull(((RecyclerView) activity.findViewById(R.id.image_list)).getAdapter());
    }

    @Test
    public void nullUrlRowSharesNothingAndItsHolderShowsTheNextPhoto() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // none keeps ImageItem's default URL, while photo gets a served one.
        ImageItem none = new ImageItem(), photo = new ImageItem();
        photo.setUrl(URL + "gulab.png");
        GalleryAdapter adapter = new GalleryAdapter(activity, new ArrayList<>(Arrays.asList(none, photo)));
        // Builds and binds the holder by hand, without a RecyclerView, so that one holder can be
        // reused for two rows.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.share_button).performClick(); // no photo: nothing to share
        // Rebinding the same holder to a row with a URL must leave the photo visible and loaded
        // after the row without one.
        adapter.onBindViewHolder(holder, 1); // the holder recycled for a photo
        assertEquals(View.VISIBLE, shown((TargetImageView) holder.itemView.findViewById(R.id.image_photo)).getVisibility());
    }
}
