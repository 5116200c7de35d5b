/*
 * Hosts the app's home screen: a toolbar, a tab strip and a ViewPager holding eight fragments in a
 * fixed order, with the last selected tab restored from SharedPreferences on launch. The tab index
 * is written to the same preference file and key both in onSaveInstanceState and just before the
 * exit dialog ends the process, and onCreate reads it back after the adapter is set. The options
 * menu opens the about screen, a share chooser, the store rating page or the publisher's store
 * search. onSaveInstanceState also logs an analytics event, using the instance assigned at the end
 * of onCreate.
 */
package com.bk.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.app.Instagram.TagListFragment;
import com.bk.Support.StoragePermissions;
import com.bk.OnlineModule.feed.MessageFragment;
import com.bk.OnlineModule.feed.ShayariFragment;
import com.bk.OnlineModule.feed.StatusFragment;
import com.bk.a.CategoryFragment0;
import com.bk.a.CategoryFragment1;
import com.bk.a.CategoryFragment2;
import com.bk.gallery.GalleryFragment;
import com.bk.R;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private int currentTabIndex;
    AdView adView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Keeps fragments and their tab titles in two parallel lists filled together by addFragment,
     * so index i of each belongs to the same tab. All additions must happen before the adapter is
     * handed to a pager, because getCount reads the list size.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }

    /**
     * The order of these calls fixes the indices stored as TabBarLastState, so reordering or
     * inserting tabs makes a saved index open a different tab.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new ShayariFragment(),"Shayari");
        adapter.addFragment(new CategoryFragment0(),"शायरी");
        adapter.addFragment(new GalleryFragment(),"फोटो");
        adapter.addFragment(new MessageFragment(),"Jokes");
        adapter.addFragment(new CategoryFragment1(),"मेसेज");
        adapter.addFragment(new TagListFragment(),"Instagram");
        adapter.addFragment(new StatusFragment(),"Status");
        adapter.addFragment(new CategoryFragment2(),"स्टेटस");

        viewPager.setAdapter(adapter);
    }

     // Methods to triger events
     private void openDeveloperPage() {
            // Opens the publisher's store search page through whatever app handles the URL.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=pub:Sample Studio")));
     }

    private void openAboutPage() {
        Intent intent = new Intent(this,AboutUs.class);
        startActivity(intent);
    }

     private void rateApp() {
           // Opens the app's store listing; used by both the Rate dialog button and the rating
           // menu item.
           startActivity(new Intent(Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari")));
      }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with an exit dialog that back presses and outside taps
        // cannot dismiss, so the user must choose Yes, Rate or No.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Exit Application?");
        alertDialog
                .setMessage("Click yes to exit!")
                .setCancelable(false)
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The process dies without onSaveInstanceState, so the selected
                                // tab is saved here for the next launch.
                                getApplicationContext().getSharedPreferences("LastSelectedTabIndex", Context.MODE_PRIVATE).edit()
                                        .putInt("TabBarLastState", viewPager.getCurrentItem()).commit();
                                // Yes sends the task to the background, then ends the process
                                // outright rather than just finishing the activity.
                                MainActivity.this.moveTaskToBack(true);
                                android.os.Process
                                        .killProcess(android.os.Process
                                                .myPid());
                                System.exit(1);
                            }
                        })

                .setNeutralButton("Rate",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // The dialog closes on the button press and the app keeps running
                                // while the store page opens.
                                rateApp();
                            }
                        })

                .setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog, int which) {
                                // No only closes the dialog, leaving the current screen in place.
                                dialog.cancel();
                            }
                        });


        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        // The adapter must be set before setCurrentItem below, otherwise the pager has no pages to
        // move to and the restored index is lost.
        setupViewPager(viewPager);

        // This file name and key must match the ones written in onSaveInstanceState.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("LastSelectedTabIndex", Context.MODE_PRIVATE);
        // Defaults to tab 0 when nothing has been saved yet, as on first launch.
        currentTabIndex = sharedPref.getInt("TabBarLastState", 0);

        viewPager.setCurrentItem(currentTabIndex);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Builds the tabs from the adapter's page titles and links them to the pager, so it has to
        // come after setupViewPager.
        tabLayout.setupWithViewPager(viewPager);


        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the same index; unselect and reselect need no
                // action.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The storage permission check runs on every creation of this activity, including
        // recreation after rotation.
        StoragePermissions.checkStoragePermission(this);
        // Obtain the FirebaseAnalytics instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Banner lifecycle calls are forwarded only when a view is set; otherwise these overrides
        // just call super.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Reads the pager rather than the field, so the saved value reflects the latest swipe or
        // tab tap.
        currentTabIndex = viewPager.getCurrentItem();

        Context context = getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences("LastSelectedTabIndex",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("TabBarLastState", currentTabIndex);
        // commit writes synchronously, so the value is stored before the activity can be stopped
        // or its process killed.
        editor.commit();

        super.onSaveInstanceState(outState);

        Log.d("Last Page Index",""+currentTabIndex);

        //loging events
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ID");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "MainActivity");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "image");
        // Logs the same fixed SELECT_CONTENT event each time state is saved, for example on every
        // rotation; this relies on firebaseAnalytics having been set in onCreate.
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About and share consume the event by returning true, while rating and developer page act
        // and then fall through to the default handling, as do unknown items.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.about) {
            openAboutPage();
            return true;
        }

        if(id == R.id.share){
            shareButtonClicked();
            return true;
        }
        if (id == R.id.rating) {
            rateApp();
        } else if (id == R.id.developer_page) {
            openDeveloperPage();
        }
        return super.onOptionsItemSelected(item);
    }


    public void shareButtonClicked(){

        // Shares a fixed promotional text with the store link through the system chooser; unlike
        // the detail screen's share it sends no selected message.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Marathi messages app for you. please download app from \n https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Shayari App");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
