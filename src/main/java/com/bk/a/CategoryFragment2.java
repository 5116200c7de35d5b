/*
 * Shows the third category's items as a two-column staggered grid and opens a detail screen for
 * the item the user taps. onCreateView takes the list from ShayariItem.getThirdCategoryItems,
 * wraps it in a ThumbnailAdapter and routes item clicks to categoryClickListener. When
 * selectedCategory is non-zero, it is a one-based pending entry that openCategory opens at once
 * and then clears. Every detail launch carries a zero-based CATEGORY_ID with MAIN_CATEGORY 2. The
 * ln_new layout leads to NewOnlineActivity with isshayri 0, and the lifecycle overrides drive
 * adView's resume, pause and destroy when it is non-null.
 */
package com.bk.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bk.Activity.DetailedActivity;
import com.bk.OnlineModule.NewOnlineActivity;
import com.bk.R;
import com.bk.adapters.ThumbnailAdapter;
import com.bk.e.ShayariItem;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class CategoryFragment2 extends Fragment
{
    AdView adView;

    /**
     * Pending one-based entry; it stays at the int default 0 unless set before onCreateView, and
     * openCategory clears it so the entry opens only once.
     */
    int selectedCategory;
    Handler handler=new Handler();
    int delayMillis=3000;

    /**
     * Sends the zero-based adapter position, so the first item from getThirdCategoryItems is
     * CATEGORY_ID 0; MAIN_CATEGORY 2 ties the index to this fragment's list.
     */
    ThumbnailAdapter.OnItemClickListener categoryClickListener=new ThumbnailAdapter.OnItemClickListener()
    {
        @Override
        public void onItemClick(View view, int position)
        {
            Intent detailedColumnIntent=new Intent(getActivity(), DetailedActivity.class);
            detailedColumnIntent.putExtra("CATEGORY_ID",position);
            detailedColumnIntent.putExtra("MAIN_CATEGORY",2);
            startActivity(detailedColumnIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_category2,container,false);
        RecyclerView listRecyclerView=(RecyclerView)view.findViewById(R.id.recycler_view);
        List<ShayariItem> shayariItems= ShayariItem.getThirdCategoryItems(getActivity());

        ThumbnailAdapter adapter=new ThumbnailAdapter(getActivity(),shayariItems);
        adapter.setOnItemClickListener(categoryClickListener);
        listRecyclerView.setAdapter(adapter);
        // Two columns.
        listRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));
        // Tells RecyclerView that item changes never change its own dimensions, so it can avoid
        // re-measuring itself.
        listRecyclerView.setHasFixedSize(true);
        // Done once the adapter is bound; a value of 1 opens CATEGORY_ID 0, the same entry a tap
        // on the first grid cell would open.
        if(selectedCategory != 0)
            openCategory(selectedCategory);
        RelativeLayout onlineColumnLayout=(RelativeLayout)view.findViewById(R.id.ln_new);
        onlineColumnLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent onlineColumnIntent=new Intent(getActivity(), NewOnlineActivity.class);
                onlineColumnIntent.putExtra("isshayri",0);
                startActivity(onlineColumnIntent);
            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(adView!=null)
            adView.resume();
    }

    /**
     * The ad pauses ahead of super.onPause, while onResume resumes it only after super.onResume,
     * keeping it active only in the resumed state.
     */
    @Override
    public void onPause()
    {
        if(adView!=null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if(adView!=null)
            adView.destroy();
        super.onDestroy();
    }
    // topicIndex is one-based; the pending selection is cleared before opening
    private void openCategory(int topicIndex)
    {
        selectedCategory = 0;

        // Subtracts one to match the click listener's zero-based positions: 2 becomes CATEGORY_ID
        // 1, while 0 or less yields a negative index that the check below rejects.
        topicIndex = topicIndex - 1;

        if (topicIndex >= 0) {

            // As in the click listener, MAIN_CATEGORY names this fragment's category.
            Intent it = new Intent(getActivity(), DetailedActivity.class);
            it.putExtra("CATEGORY_ID", topicIndex);
            it.putExtra("MAIN_CATEGORY", 2);

            startActivity(it);
        }

    }
}
