/*
 * Shows a feed of messages of one type, fetched page by page through MessageFetchTask, in a
 * RecyclerView whose StatusAdapter mixes the messages with Native Express ads. onCreate reads the
 * type, sets the title and starts the first fetch. onResults builds the adapter on the first batch
 * and inserts later batches; showAdIfDue then places an ad at each multiple-of-seven index not
 * scanned before, and prepareAdView and loadNativeAd size and load it after layout.
 * onPositionReached requests the next page by id, onLoadMore shows the interstitial, and the
 * banner follows the activity's pause, resume and destroy.
 */
package com.bk.Activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.bk.R;
import com.bk.adapters.StatusAdapter;
import com.bk.b.MessageFetchTask;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class OnlineSmsActivity extends AppCompatActivity implements MessageFetchTask.ResultCallback, StatusAdapter.LoadMoreListener {
    private RecyclerView recyclerView;
    private StatusAdapter adapter;
    /**
     * The index from which showAdIfDue next scans for ad slots. It starts at 1, so index 0 never
     * gets an ad, and after each scan it moves to the list's size.
     */
    int loadedCount = 1;
    /**
     * Read from the isshayri extra: 0, 1 or any other value picks one of three titles, and the
     * value is passed to every fetch.
     */
    int contentType;
    private InterstitialAd interstitialAd;


    /**
     * Null until the first batch arrives; onResults uses null to tell the first batch from later
     * ones.
     */
    private ArrayList<Object> items = null;
    private AdView adView;

    private void prepareAdView(final int position) {
        // Posting waits until the RecyclerView has been laid out, so getWidth returns its measured
        // width rather than 0.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {

                // Ad sizes are in density-independent pixels, so the pixel width is divided by the
                // density: a 1080-pixel list at density 3.0 gives an ad 360 dp wide and 165 dp
                // tall.
                float scale = getResources().getDisplayMetrics().density;

                NativeExpressAdView nativeAd = (NativeExpressAdView) adapter.getItem(position);

                // Set the ad view's ad size and ad unit ID.
                AdSize adSize = new AdSize((int) (recyclerView.getWidth() / scale), 165);
                nativeAd.setAdSize(adSize);
                nativeAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                loadNativeAd(position);

            }
        });
    }

    private void loadNativeAd(final int position) {

        // Ends the chain of retries once the position runs past the end of the list.
        if (position >= items.size()) {
            return;
        }

        Object item = adapter.getItem(position);
        // A slot holding anything other than an ad view throws ClassCastException naming the
        // index.
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + position + " to be a Native"
                    + " Express ad.");
        }

        final NativeExpressAdView nativeAd = (NativeExpressAdView) item;


        // When this ad fails to load, the next ad, seven positions on, is loaded.
        nativeAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("e", "Add Loaded SuccessFully");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity", "The previous Native Express ad failed to load. Attempting to"
                        + " load the next Native Express ad in the items list.");

                // Ads sit at multiples of 7, so position + 7 is the next ad slot: a failure at 14
                // tries 21, and so on until the bounds check above stops it.
                loadNativeAd(position + 7);

            }
        });

        // Load the Native Express ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        nativeAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // With no ad ready, loadInterstitial decides whether a new request is needed.
            loadInterstitial();
        }
    }

    private void loadInterstitial() {
        try {
            // Exceptions are ignored, so a call made before createInterstitial has set the field
            // does nothing.
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e ) {

        }
    }

    private InterstitialAd createInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdLoaded() {

            }

            // A failed interstitial load is not retried here; the next showInterstitial call
            // requests again.
            public void onAdFailedToLoad(int errorCode) {
            }

            public void onAdClosed() {
                loadInterstitial();
            }
        });
        return interstitialAd;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_list);
        contentType = getIntent().getIntExtra("isshayri", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // With home-up enabled, the arrow reaches onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        if (contentType == 0) {
            getSupportActionBar().setTitle("Online \u0936\u093e\u092f\u0930\u0940");
        } else if (contentType == 1) {
            getSupportActionBar().setTitle("Online \u092e\u0947\u0938\u0947\u091c");
        }  else {
            getSupportActionBar().setTitle("Online \u0938\u094d\u091f\u0947\u091f\u0938");
        }
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Without a connection no fetch starts, so items stays null and the list stays empty.
        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Sorry, you don't have internet connection, please connect to internet", Toast.LENGTH_SHORT).show();
        } else {
            // The first page is requested with a max id of 0.
            loadFeed(0);
        }

        adView = (AdView) findViewById(R.id.adView);

        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        if (!isNetworkAvailable()) {
            Toast.makeText(this, "Sorry, you don't have internet connection, please connect to internet", Toast.LENGTH_SHORT).show();
        }

        interstitialAd = createInterstitial();
        loadInterstitial();


    }

    void loadFeed(int maxId) {
        try {

            Log.e("E", "Top Max Id " + maxId);
            // Each call starts a new task, whose results come back through onResults.
            MessageFetchTask fetchTask = new MessageFetchTask(this, maxId, contentType);
            fetchTask.setCallback(this);
            fetchTask.execute();


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResults(ArrayList<Object> list) {
        try {
            Log.e("e", "top Interface method called");
            // The first batch becomes the adapter's data, and the layout is reversed so that index
            // 0 is drawn at the bottom.
            if (items == null) {
                items = list;
                adapter = new StatusAdapter(items, OnlineSmsActivity.this);
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                layoutManager.setReverseLayout(true);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setVerticalScrollBarEnabled(true);
                recyclerView.setHasFixedSize(true);

            } else {
                for (Object object : list) {
                    // Each later item is inserted at index 1, just after index 0, so for a batch
                    // [a, b], b ends at 1 and a at 2, in reverse of arrival order.
                    adapter.addItem(1, object);
                }
            }
            showAdIfDue();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onPositionReached(int id) {
        // The id supplied here becomes the next fetch's max id.
        loadFeed(id);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onLoadMore() {
        showInterstitial();
    }

    void showAdIfDue() {
        int i = loadedCount;
        while (i < items.size()) {
            // Starting at loadedCount, each index divisible by 7 gets a new ad view inserted
            // there; with loadedCount 1 and a 10-item list, only index 7 gets an ad.
            if ( i % 7 == 0) {
                NativeExpressAdView nativeAd = new NativeExpressAdView(this);
                adapter.addItem(i, nativeAd);
                prepareAdView(i);
                Log.e("e", "Ad show Index = " + i);
            }
            i++;

        }
        // The next call scans only from here, so earlier slots are never revisited.
        loadedCount = items.size();
        // One full refresh covers the new batch and all the ads inserted for it.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back always closes the activity rather than following any back stack.
        finish();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, not only the home arrow, closes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }


    public void onPause() {
        // The banner is paused while the activity is in the background and resumed when it
        // returns.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }
}
