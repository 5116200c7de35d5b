/*
 * Shows the feed for the category that uses fetch code 102 and adapter mode 3. Data flows from
 * MessageFetchTask into onResults, which sets or extends the items list, inserts
 * NativeExpressAdView slots at new multiples of 7 past loadedCount, and refreshes the adapter.
 * Paging is driven by the adapter through requestLoad and loadFromId until a later page comes back
 * empty. onCreateView picks between reusing the held list, fetching the first page and using
 * offline sample messages; it must run before the other methods, which depend on the views it
 * sets. A tap on a message row opens FullMessageActivity through the static clickListener.
 */
package com.bk.OnlineModule.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.bk.OnlineModule.FullMessageActivity;
import com.bk.OnlineModule.MessageDatabase;
import com.bk.OnlineModule.adapter.MessageAdapter;
import com.bk.OnlineModule.model.ChatMessage;
import com.bk.R;
import com.bk.b.MessageFetchTask;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

public class StatusFragment extends Fragment
implements MessageAdapter.RequestListener, MessageFetchTask.ResultCallback{

    /**
     * Created with the same list that items refers to, and rebuilt whenever the view or the first
     * results arrive.
     */
    MessageAdapter adapter;
    /**
     * The held list survives view recreation, which lets onCreateView skip refetching.
     */
    private ArrayList<Object> items = null;
    MessageFetchTask loadTask;
    private AdView adView;
    RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    ProgressBar progressBar;
    TextView emptyText;
    /**
     * Set only by an empty later page; from then on requestLoad just ends the adapter's loading
     * state.
     */
    boolean noMoreItems = false;
    int offset = 0;
    int page = 1;
    /** How many list entries have had their ad positions filled. */
    int loadedCount = 1;
    /**
     * Shared by all instances; the latest onCreateView wins.
     */
    public static View.OnClickListener clickListener;

    /**
     * The ad is configured inside a posted Runnable because the list's width is only known after
     * layout.
     */
    private void prepareAdView(final int position) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // The width in dp is pixels over density; for example, 1440 px at density 4.0
                // gives 360 dp, with a fixed height of 165 dp.
                float scale = getResources().getDisplayMetrics().density;
                NativeExpressAdView nativeAd = (NativeExpressAdView) adapter.getItem(position);
                // Set the ad size and ad unit ID for the Native Express ad at this
                // position.
                nativeAd.setAdSize(new AdSize((int) (recyclerView
                        .getWidth() / scale), 165));
                nativeAd.setAdUnitId("YOUR_AD_UNIT_ID");
                loadNativeAd(position);
            }
        });
    }

    // Loads the Native Express ad at the given position; on failure the next ad, seven positions on, is requested.
    void loadNativeAd(final int position) {
        // Stops at the list's end, which bounds the chain of loads that start after each failure.
        if (position >= items.size()) {
            return;
        }
        Object item = adapter.getItem(position);
        // Guards against asking a message row to load an ad.
        if (!(item instanceof NativeExpressAdView)) {
            throw new ClassCastException("Expected item at index " + position + " to be a Native Express ad.");
        }
        NativeExpressAdView nativeAd = (NativeExpressAdView) item;
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("e", "Add Loaded SuccessFully");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("MainActivity",
                        "The previous Native Express ad failed to load. Attempting to load the next Native Express ad in the items list.");
                // Moves on to the next ad slot instead of retrying this one.
                loadNativeAd(position + 7);
            }
        });
        // Starts the network load; results reach the listener attached just above.
        nativeAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                 Bundle savedInstanceState) {

        // Inflate the layout for this fragment

    	View rootView = inflater.inflate(
                R.layout.home_screen, container, false);
    	// Bound to the current activity and, through the inner class, to this fragment's
    	// recyclerView and items.
    	clickListener = new ItemClickListener(getActivity());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        emptyText = (TextView) rootView.findViewById(R.id.emptyText);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(View.GONE);
        emptyText.setVisibility(View.GONE);

        // A retained list is redisplayed with a new adapter rather than fetched again.
        if (items != null) {
            adapter = new MessageAdapter(items,getActivity(),3,"स्टेट्स");
            adapter.setListener(this);
            recyclerView.setAdapter(adapter);
        } else {
            if(ApplicationLoader.isNetworkConnected()) {
                // The first fetch starts from id 0; its answer arrives through the callback set on
                // the next line.
                loadTask = new MessageFetchTask(getActivity(), 0, 102);
                loadTask.setCallback(this);
                loadTask.execute();

                // Loading indicators stay on until onResults hides them.
                progressBar.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                // Removes stored tag 0 rows before the fresh first page.
                MessageDatabase.getInstance().deleteMessagesByTag(0);
            }else{
                Toast.makeText(getActivity(),"आपले इंटरनेट  तपासून पहा " ,Toast.LENGTH_LONG).show();
                // Without network, sample messages become the list, and this fragment starts no
                // fetch.
                items =  new ChatMessage().createSampleMessages();
                adapter = new MessageAdapter(items,getActivity(),3,"स्टेट्स");
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
            }
        }
        // The page banner is loaded here, separately from the ad slots in the list.
        adView = (AdView) rootView.findViewById(R.id.adView);
    	// Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

     // Start loading the ad in the background.
        adView.loadAd(adRequest);

        return rootView;
    }

    /**
     * The task fetches from maxId under code 102; loadTask always points to the newest task.
     */
    void loadFromId(long maxId) {
        try {
            Log.e("E", "Top Max Id "  + maxId);
            loadTask = new MessageFetchTask(getActivity(), maxId, 102);
            loadTask.setCallback(this);
            loadTask.execute();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void requestLoad(long id, boolean showDialog) {
        try {

            // A dialog request refreshes the adapter before paging continues.
            if (showDialog)
                adapter.refresh();
            if (!this.noMoreItems) {
                this.loadFromId(id);
            } else {
                // Paging has ended, so the adapter's loading flag is cleared and the list redrawn.
                adapter.loading = false;
                adapter.refresh();
            }
        }catch (Exception e){

        }
    }
    public class ItemClickListener implements View.OnClickListener{
        private final Context context;
        private ItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            openItem(v);
        }
        private void openItem(View itemView) {
            try {
                int itemPosition = recyclerView.getChildAdapterPosition(itemView);
                // Taps on ad slots (7, 14, 21 …) do nothing; all other positions, including 0,
                // open the message.
                if (itemPosition == 0 || (itemPosition%7) != 0 ) {
                    // Out-of-range positions are clamped: past the end to the last index, and -1
                    // to 0.
                    if (itemPosition>= items.size()) {
                        itemPosition = items.size() -1;
                    }
                    if (itemPosition <0){
                        itemPosition = 0;
                    }
                    // Throws for a non-message entry; the surrounding catch only prints the error.
                    ChatMessage message = (ChatMessage) items.get(itemPosition);

                    Log.e("E","Home screen clieck position "+ itemPosition);
                    Intent messageIntent = new Intent(context, FullMessageActivity.class);
                    // The detail screen receives the id, position, text and a fixed tag string.
                    messageIntent.putExtra("msgid", message.getId());
                    messageIntent.putExtra("position", itemPosition);
                    messageIntent.putExtra("msg", message.getText());
                    messageIntent.putExtra("tag",  "स्टेटस");
                    context.startActivity(messageIntent);
                }
            } catch (Exception e) {
              e.printStackTrace();
            }
        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResults(ArrayList<Object> items)
    {
        // Update the UI

        Log.e("e", "Got Response in Fragmant");
        try {

            // Both indicators are hidden whatever the response holds.
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.GONE);
            // The first response becomes the list and gets its own adapter; later responses are
            // added to it.
            if (this.items == null) {
                this.items = items;
                adapter = new MessageAdapter(this.items,getActivity(),3,"स्टेटस");
                adapter.setListener(this);
                recyclerView.setAdapter(adapter);
                adapter.refresh();
            } else {

                for (int i = 0; i < items.size(); i++) {

                    Object item = items.get(i);
                    // addItem takes index 1 to mean append, so the page follows the feed's end in order.
                    adapter.addItem( 1, item);
                }

                // An empty later page ends paging; an empty first response leaves the flag unset.
                if (items != null && items.size() == 0)
                    this.noMoreItems = true;
            }
            // As OnlineSmsActivity.showAdIfDue does: an ad at each new multiple of 7 other than 0.
            for (int i = loadedCount; i < this.items.size(); i++) {
                // Scanning from loadedCount avoids slot 0 and earlier pages; a first page of 10
                // gets one ad at 7.
                if (i % 7 == 0) {
                    adapter.addItem(i, new NativeExpressAdView(getActivity()));
                    prepareAdView(i);
                }
            }
            // Saved so the next response's scan begins past the entries already handled.
            loadedCount = this.items.size();
            adapter.refresh();
        } catch(Exception e)
        {
            e.printStackTrace();

        }
    }


    @Override
    public void onResume() {
    	super.onResume();
      // Resumes the banner only once onCreateView has created it.
      if (adView != null) {
        adView.resume();
      }
    }

    @Override
    public void onPause() {
      if (adView != null) {
        // The banner pauses before the fragment's own pause.
        adView.pause();
      }
      super.onPause();
    }

    @Override
    public void onDestroy() {
      // The banner is destroyed before the fragment's own teardown.
      if (adView != null) {
        adView.destroy();
      }
      super.onDestroy();
    }
}
