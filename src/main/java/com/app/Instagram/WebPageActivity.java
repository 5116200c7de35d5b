/*
 * Shows one tag's web page in a WebView, and as pages inside it finish loading, hands their
 * addresses to MediaDownloader; once a file is ready, the save, share and WhatsApp buttons appear.
 * onCreate builds the start address from the intent extras TagAdapter sends, wires the buttons,
 * and loads a banner ad and an interstitial. PageWebViewClient keeps navigation inside the WebView
 * and calls parseMedia for each finished page, while onFileReady stores the file and its type for
 * the three button actions. The interstitial is shown after each share or save and on leaving, and
 * is reloaded after it closes or fails.
 */
package com.app.Instagram;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

public class WebPageActivity extends android.support.v7.app.AppCompatActivity implements MediaDownloader.DownloadCallback {
    WebView webView;
    FloatingActionButton shareButton;
    FloatingActionButton saveButton;
    FloatingActionButton whatsappButton;
    ImageView placeholderView;
    File mediaFile;
    boolean isVideo;
    ProgressBar progressBar;
    TextView loadingText;
    /**
     * Holds the start address built in onCreate; parseMedia compares each finished URL against it.
     */
    String pageUrl = "";
    String title = "Instagram";
    String parseKey;
    private AdView adView;
    private InterstitialAd interstitialAd;

    /**
     * Appended to the title to form the share text.
     */
    private String shareSuffix = " - https://app.example/share";


    private void parseMedia(String url) {
        try {
            // The start page itself is skipped (compared case-insensitively), so only pages the
            // user navigates to trigger a download.
            if (!pageUrl.equalsIgnoreCase(url)) {
                // The parse key is appended directly, with no separator: for a URL U and a key K,
                // the downloader receives UK.
                String newURL = url + parseKey;
                // MediaDownloader reports back through onFileReady, which this activity
                // implements.
                new MediaDownloader(WebPageActivity.this, newURL).setCallback(this);
                Log.e("M", "Media Parser Called");
            }

        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Only inserts a media-store row that points at the existing path, dated now and typed as
     * JPEG.
     */
    public static void saveToGallery(String path, Context context) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        image.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        image.put(MediaStore.Images.Media.DATA, path);
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    }

    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which maps
            // to false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void loadInterstitial() {
        // Skips the request while one is in flight or an ad is already waiting.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    private InterstitialAd createInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {

            }

            // Both a failure and a close request a new ad, so one can be ready for the next
            // showInterstitial.
            public void onAdFailedToLoad(int errorCode) {
                loadInterstitial();
            }

            public void onAdClosed() {
                loadInterstitial();
            }
        });
        return interstitialAd;
    }


    @Override
    public void onFileReady(File saveFile, boolean isVideoFlag) {
        // Called back by MediaDownloader. The buttons stay hidden until the first file arrives,
        // and the back key hides them again when leaving a page.
        mediaFile = saveFile;
        this.isVideo = isVideoFlag;
        saveButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        whatsappButton.setVisibility(View.VISIBLE);

    }


    public void shareToWhatsApp() {
        if (mediaFile != null ) {
            Intent whatsAppIntent = new Intent(android.content.Intent.ACTION_SEND);
            whatsAppIntent.setType(isVideo ? "video/*" : "image/*");
            // FileProvider builds the content URI only for the authority of package name plus
            // ".fileprovider" whose configured paths include the file; the read-permission flag
            // lets the receiving app open it.
            whatsAppIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mediaFile));
            whatsAppIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            whatsAppIntent.putExtra(Intent.EXTRA_TEXT, title + shareSuffix);
            // setPackage narrows the chooser to WhatsApp, so it is applied only after confirming
            // the app is installed.
            if (isPackageInstalled("com.whatsapp", this)) {
                whatsAppIntent.setPackage("com.whatsapp");
                startActivity(Intent.createChooser(whatsAppIntent, "Share Image"));
                showInterstitial();
            } else {
                Toast.makeText(getApplicationContext(), "Please Install Whatsapp", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "Content is downloading please wait", Toast.LENGTH_LONG).show();
        }

    }

    public void shareMedia() {
        if (mediaFile != null) {
            Intent intent =new Intent(Intent.ACTION_SEND);
            intent.setType(isVideo ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mediaFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT, title + shareSuffix);
            startActivity(Intent.createChooser(intent, "Share Image"));
            showInterstitial();
        } else {
            Toast.makeText(this, "Content is downloading please wait", Toast.LENGTH_LONG).show();
        }
    }

    public void saveMedia() {
        String messageText = "";
        if (mediaFile != null) {
            // Videos only get a message; only photos are added to the media store.
            if (isVideo) {
                messageText = "Video saved";
            } else {
                saveToGallery(mediaFile.getPath(), this);
                messageText = "Photo saved";
            }

        } else {
            messageText = "Content is downloading please wait";
        }
        Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
        // The interstitial is attempted even when nothing was saved.
        showInterstitial();
    }

    public void showInterstitial() {
        // If no ad is ready and none is loading, a load starts instead, so a later call can show
        // one.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (!interstitialAd.isLoading()) {
            loadInterstitial();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestFeature has to run before setContentView, which is why it comes first.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_webview);
        saveButton = (FloatingActionButton) findViewById(R.id.save_media_but);
        shareButton = (FloatingActionButton) findViewById(R.id.share_media_button);
        whatsappButton = (FloatingActionButton) findViewById(R.id.whatsapp_button);
        progressBar = (ProgressBar)findViewById(R.id.web_progress);
        loadingText = (TextView) findViewById(R.id.loading_text);
        saveButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        whatsappButton.setVisibility(View.GONE);
        title = getIntent().getStringExtra("title");
        parseKey = getIntent().getStringExtra("parse_key");
        // A missing tag_type counts as 1, which selects tag_url; any other value selects page_url.
        int tagType = getIntent().getIntExtra("tag_type", 1);
        String page = getIntent().getStringExtra("page");
        if (tagType == 1) {
            pageUrl = getIntent().getStringExtra("tag_url");
        } else {
            pageUrl = getIntent().getStringExtra("page_url");
        }

        // With a base "B" and a page "cats", the start address becomes "B/cats/".
        pageUrl = pageUrl + "/" + page + "/";
        placeholderView = new ImageView(this);
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               shareToWhatsApp();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                shareMedia();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveMedia();
            }
        });

        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are enabled for the loaded pages.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(pageUrl);
        // Every link and redirect then stays in this WebView, and each finished page reaches
        // parseMedia.
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                WebPageActivity.this.setTitle("Loading...");
                // The window progress bar runs from 0 to 10000, so the WebView's 0–100 percentage
                // is scaled by 100: 45 becomes 4500.
                WebPageActivity.this.setProgress(progress * 100);
                // At 100, the real title replaces "Loading..." and the inline spinner and text are
                // hidden; nothing shows them again for later pages.
                if (progress == 100) {
                    WebPageActivity.this.setTitle(title);
                    progressBar.setVisibility(View.GONE);
                    loadingText.setVisibility(View.GONE);
                }

            }
        });

        // Look up the AdView as a resource and load a request.
        adView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        final AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            private void logEvent(String message) {
            }

            public void onAdLoaded() {
                logEvent("Ad loaded.");
                if (adView.getVisibility() == View.GONE) {
                    adView.setVisibility(View.VISIBLE);
                }

            }

            public void onAdFailedToLoad(int errorCode) {
                logEvent(String.format("Ad failed to load with error code %d.", errorCode));
                // A failed banner load retries at once with the same request.
                adView.loadAd(adRequest);
            }

            public void onAdClosed() {
                logEvent("Ad closed.");
            }

            public void onAdOpened() {
                logEvent("Ad opened.");
            }

            public void onAdLeftApplication() {
                logEvent("Ad left application.");
            }
        });

        // createInterstitial already assigns the field, so this stores the same object again.
        interstitialAd = createInterstitial();
        loadInterstitial();
    }




    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only key-down events are handled, so each back press is acted on once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK :
                    // Going back hides the media buttons, since the stored file came from the page
                    // being left; the next finished page can bring them back through onFileReady.
                    if (webView.canGoBack()) {
                        webView.goBack();
                        saveButton.setVisibility(View.GONE);
                        shareButton.setVisibility(View.GONE);
                        whatsappButton.setVisibility(View.GONE);
                    } else {
                        // With no history left, the interstitial is tried and the activity closes;
                        // returning true stops the default back handling.
                        showInterstitial();
                        finish();
                    }
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public class PageWebViewClient extends WebViewClient
    {

        public PageWebViewClient()
        {

        }

        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Loading the URL here and returning true keeps navigation inside the WebView instead
            // of handing it to another app.
            view.loadUrl(url);
            Log.e("e", "Override Loading - " + url);
            return true;
        }


        public void onPageFinished(WebView view, String url)
        {
            Log.e("e", "Finish - " + url);
                // Runs for every finished page, including the start page, which parseMedia
                // ignores.
                parseMedia(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }


    }
}
