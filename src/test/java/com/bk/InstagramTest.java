/*
 * Drives MainActivity's tag list tab and the WebPageActivity it opens, against the server whose
 * base URL comes from the server.url system property. Each helper builds on the one before:
 * openTab selects tab 5 and waits for five rows, tapTag builds a fresh MainActivity and clicks a
 * row to capture the started intent, webPage turns row 0's intent into a WebPageActivity, and
 * postLoaded tells that page's WebView client a post has loaded. Background work is observed only
 * through waitFor, which idles the main looper until a condition holds.
 */
package com.bk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.Instagram.TagListFragment;
import com.app.Instagram.WebPageActivity;
import com.bk.Activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

public class InstagramTest extends AppTest {

    /**
     * Read once when the class loads and joined directly to paths such as "tag/shayari/", so it
     * must end with a slash; if the property is unset it is null and every URL starts with "null".
     */
    private static final String SERVER = System.getProperty("server.url");

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 s of sleep in
     * all; idling runs whatever background work has posted back, such as a finished download
     * updating the views.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** MainActivity on its Instagram tab (tab 5); the tag list's RecyclerView once its rows are laid out. */
    private static RecyclerView openTab(MainActivity main) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tab = null;
        // If several TagListFragment instances are attached the last one wins; if none is, tab
        // stays null and the next line throws NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TagListFragment) tab = f;
        RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // Counts laid-out child views, so five means the server's tags have arrived and been
        // bound, not just that the adapter holds items.
        waitFor(() -> list.getChildCount() == 5);
        return list;
    }

    /** Taps row i of the tag list and returns the intent it starts. */
    private static Intent tapTag(int i) throws InterruptedException {
        // Granted before the activity is built, so any check of this permission during setup or
        // the later download already passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openTab(main).getChildAt(i).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static WebPageActivity webPage() throws InterruptedException {
        return Robolectric.buildActivity(WebPageActivity.class, tapTag(0)).setup().get();
    }

    /** Plays the browser: post page k of the tag finishes loading; waits for the buttons when a download is due. */
    private static void postLoaded(WebPageActivity page, int k) throws InterruptedException {
        WebView web = page.findViewById(R.id.web_view);
        // The WebView loads nothing under Robolectric, so the page's own client is called as if a
        // post had loaded; k picks the post, e.g. k = 1 gives SERVER + "p/shayari-1/", an image,
        // and k = 3 a video.
        shadowOf(web).getWebViewClient().onPageFinished(web, SERVER + "p/shayari-" + k + "/");
        // The tests take the WhatsApp button becoming visible as the sign that the media has been
        // fetched and the other buttons are usable.
        waitFor(() -> page.findViewById(R.id.whatsapp_button).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabListsTheServersTagsOrSaysItIsOffline() throws Exception {
        RecyclerView list = openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("शायरी", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("डेली शायरी", ((TextView) list.getChildAt(4)).getText().toString());

        Context app = RuntimeEnvironment.getApplication();
        // With no active network the next activity treats the device as offline; the toast is the
        // only sign of it checked here.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertTrue(ShadowToast.showedToast("Please check your internet connection"));
    }

    @Test
    public void tappingATagOpensItsTagOrProfilePage() throws Exception {
        Intent tag = tapTag(0);
        assertEquals(WebPageActivity.class.getName(), tag.getComponent().getClassName());
        // The extras tell WebPageActivity how to read the page and what to title it; tag_type 1
        // marks a tag row, with 0 read back when the extra is absent.
        assertEquals("?__a=1", tag.getStringExtra("parse_key"));
        assertEquals("शायरी", tag.getStringExtra("title"));
        assertEquals(1, tag.getIntExtra("tag_type", 0));
        WebPageActivity page = Robolectric.buildActivity(WebPageActivity.class, tag).setup().get();
        assertEquals(SERVER + "tag/shayari/", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());

        WebPageActivity profile = Robolectric.buildActivity(WebPageActivity.class, tapTag(3)).setup().get();
        assertEquals(SERVER + "profile/hindi_quotes/", shadowOf((WebView) profile.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void finishedPostPageDownloadsItsImageOrVideo() throws Exception {
        WebPageActivity page = webPage();
        postLoaded(page, 1);
        // Images land in the app's own external Pictures directory; exactly one file is expected
        // after one post.
        File[] pictures = page.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        byte[] head = new byte[2];
        try (FileInputStream in = new FileInputStream(pictures[0])) {
            in.read(head);
        }
        // Joins the first two bytes big-endian; the 0xFF masks undo Java's signed bytes, so bytes
        // -1 and -40 become 0xFF and 0xD8, giving 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, (head[0] & 0xFF) << 8 | head[1] & 0xFF);
        assertEquals(View.VISIBLE, page.findViewById(R.id.save_media_but).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_media_button).getVisibility());

        WebPageActivity video = webPage();
        postLoaded(video, 3);
        File[] videos = new File(Environment.getExternalStorageDirectory(), video.getString(R.string.app_name)).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().matches("v_\\d+\\.mp4")); // its URL has a query and no Content-Length comes
        assertEquals(4096, videos[0].length());
    }

    @Test
    public void saveStoresThePhotoOrSaysWhatItDid() throws Exception {
        WebPageActivity page = webPage();
        // The device's legacy MediaStore (targetSdkVersion 28) takes _data; Robolectric's provider follows the
        // SDK 29+ rule and refuses it whatever the target, so none is registered and the resolver records the insert.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        page.findViewById(R.id.save_media_but).performClick();
        assertEquals("Content is downloading please wait", ShadowToast.getTextOfLatestToast());
        postLoaded(page, 1);
        page.findViewById(R.id.save_media_but).performClick();
        assertEquals("Photo saved", ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(page.getContentResolver());
        // The photo is recorded through the images collection URI, with its file path in _data.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolver.getInsertStatements().get(0).getUri());
        ContentValues values = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("image/jpeg", values.getAsString("mime_type"));
        assertTrue(values.getAsString("_data").endsWith(".jpg"));

        WebPageActivity video = webPage();
        postLoaded(video, 3);
        video.findViewById(R.id.save_media_but).performClick();
        assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
        // Saving the video adds no insert to the record read from the photo page's resolver, so
        // only the photo goes through the images collection.
        assertEquals(1, resolver.getInsertStatements().size());
    }

    @Test
    public void shareOffersTheFileAndWhatsAppNeedsWhatsApp() throws Exception {
        WebPageActivity page = webPage();
        postLoaded(page, 1);
        page.findViewById(R.id.share_media_button).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying through the resolver proves a provider is registered for the URI and maps it
        // back to the downloaded .jpg with a non-zero size.
        try (Cursor file = page.getContentResolver().query(stream, null, null, null, null)) { // the provider finds the file
            assertTrue(file.moveToFirst());
            assertTrue(file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".jpg"));
            assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }

        page.findViewById(R.id.whatsapp_button).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // A PackageInfo carrying only the package name is enough for the app's install check to
        // pass.
        shadowOf(page.getPackageManager()).installPackage(whatsApp);
        page.findViewById(R.id.whatsapp_button).performClick();
        // This intent also arrives wrapped, as the chooser's EXTRA_INTENT, but pinned to the
        // com.whatsapp package.
        Intent aimed = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", aimed.getPackage());
        assertEquals(stream, (Uri) aimed.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((aimed.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void backGoesBackInThePageElseCloses() throws Exception {
        WebPageActivity page = webPage();
        postLoaded(page, 1);
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(web).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back is consumed, steps back once and hides the save button, and the
        // activity stays open.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.GONE, page.findViewById(R.id.save_media_but).getVisibility());
        assertFalse(page.isFinishing());

        shadowOf(web).setCanGoBack(false);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(page.isFinishing());
    }

    @Test
    public void tagListLeavesHttpsCertificateChecksOn() throws Exception {
        // Only a unique path is wanted: keytool would try to read an existing empty file as a
        // keystore, so the file is deleted first.
        File keys = File.createTempFile("self-signed", ".p12");
        keys.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-keystore", keys.getPath(),
                "-storetype", "PKCS12", "-storepass", "secret1", "-validity", "2").inheritIO().start();
        assertTrue(keytool.waitFor(60, TimeUnit.SECONDS) && keytool.exitValue() == 0);
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, "secret1".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret1".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        com.sun.net.httpserver.HttpsServer server = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tls));
        server.start();
        try {
            // Opening the tab runs the tag list's loading code first; the connection below then
            // uses the process-wide HttpsURLConnection defaults, so any change that code made to
            // them shows up here.
            openTab(Robolectric.buildActivity(MainActivity.class).setup().get());
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection();
            // A handshake with an untrusted certificate fails with an SSLException subclass, which
            // the catch treats as the expected outcome; the AssertionError after it is not caught
            // and fails the test.
            connection.getResponseCode();
            throw new AssertionError("a self-signed certificate was accepted");
        } catch (SSLException expected) {
        } finally {
            server.stop(0);
            keys.delete();
        }
    }
}
