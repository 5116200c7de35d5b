/*
 * Hosts the gallery list and a banner ad, and keeps the loaded entries in the fragment so a
 * rebuilt view reuses them without fetching again. The first ImageFetchTask gets 0 as its second
 * argument, and each later one gets the id the adapter passes to onRequest. Fetching stops once a
 * later page comes back empty. Each result goes to onPageLoaded, which appends the entries,
 * inserts a NativeExpressAdView at each new index divisible by 7 and refreshes the adapter.
 */
package com.bk.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.Activity.ApplicationLoader;
import com.bk.R;
import com.bk.OnlineModule.network.ImageFetchTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

/**
 * Shows the gallery list above a banner ad. Pages come from ImageFetchTask, and later ones are
 * fetched whenever the adapter asks.
 */
public class GalleryFragment extends Fragment implements ImageFetchTask.ResultCallback,   GalleryAdapter.OnRequestListener {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    ImageFetchTask loader;
    GalleryAdapter adapter;
    private AdView adView;
    TextView statusText;
    /**
     * Stays null until the first page arrives. The same list object is then handed to the adapter,
     * so entries added through the adapter appear here too.
     */
    private ArrayList<Object> items = null;
    /**
     * Set only when a later page comes back empty; an empty first page leaves it false.
     */
    boolean exhausted = false;
    int page=1;
    /** How many list entries have had their ad positions filled. */
    int loadedCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_list, container, false);

        recyclerView =  view.findViewById(R.id.image_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        statusText =   view.findViewById(R.id.status_text);
        progressBar =  view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        statusText.setVisibility(View.GONE);

        // A non-null list means pages were loaded before this view was rebuilt, so a new adapter
        // wraps them and nothing is fetched.
        if( items != null ) {
            adapter = new GalleryAdapter(getActivity(), items);
            adapter.setRequestListener(this);
            recyclerView.setAdapter(adapter);
        } else if( ApplicationLoader.isNetworkConnected() ) {
            // The first fetch starts only when the network is connected. Otherwise only a toast is
            // shown, and nothing here tries again later.
            loader = new ImageFetchTask(getActivity(), 0, 0, 2);
            loader.setResultCallback(this);
            loader.execute();

            // Progress and status stay visible until onPageLoaded hides them.
            progressBar.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), "आपका इन्टरनेट कनेक्शन चेक कीजिये", Toast.LENGTH_LONG).show();
        }
        recyclerView.setAdapter(adapter);
        adView = (AdView) view.findViewById(R.id.adView);

        // The same request object is reused for every retry below.
        final AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                logMessage("Ad loaded.");
                if(adView.getVisibility()==View.GONE)
                adView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                logMessage(String.format("Ad failed to load with error code %d.", errorCode));
                // Each failure starts another load at once while the network reports connected.
                if( ApplicationLoader.isNetworkConnected() ) {
                    adView.loadAd(adRequest);
                }
            }
            @Override
            public void onAdClosed() {
                logMessage("Ad closed.");
            }
            @Override
            public void onAdOpened() {
                logMessage("Ad opened.");
            }
            @Override
            public void onAdLeftApplication() {
                logMessage("Ad left application.");
            }
            private void logMessage(String message) {
            }
        });
        return view;
    }
    @Override
    public void onRequest( long id) {
        // Each call replaces loader with a new task, so only the latest task is referenced.
        if( !exhausted) {
            loader = new ImageFetchTask(getActivity(), id, 0, 2);
            loader.setResultCallback(this);
            loader.execute();
        }
    }
    @Override
    public void onPageLoaded(ArrayList<Object> items) {
        Log.e("e", "Got Response in Fragmant");
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);


        // The first result becomes the shared list. Later results are separate lists whose entries
        // are appended one by one through addItem(1, ...), which always appends.
        if( this.items == null ) {
            this.items = items;
            this.adapter = new GalleryAdapter(getActivity(), this.items);
            adapter.setRequestListener(GalleryFragment.this);
            recyclerView.setAdapter(adapter);

        } else {
            for( int i = 0; i < items.size(); ++i ) {
                Object item =items.get(i);
                 adapter.addItem(1,item);
              }

            if( items != null && items.size() == 0 ) {
                exhausted = true;
            }
        }
        // As OnlineSmsActivity.showAdIfDue does: an ad at each new multiple of 7 other than 0.
        for (int i = loadedCount; i < this.items.size(); i++) {
            // size() is read again on each pass, so an inserted ad extends the loop. Example: a
            // first page of 20 entries gets ads at 7 and 14, then at 21 because the list has grown
            // to 22. It ends with 23 entries and loadedCount 23, so the next page's scan starts
            // after the slots already handled.
            if (i % 7 == 0) adapter.addItem(i, new NativeExpressAdView(getActivity()));
        }
        loadedCount = this.items.size();
        // One full refresh after all inserts, because addItem notifies nothing itself.
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused along with the fragment, and destroyed just before the
        // fragment is.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
