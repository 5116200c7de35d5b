/*
 * Hosts three content fragments in a ViewPager with a TabHost above it, and each one's selection
 * drives the other. The tabs get empty placeholder views because the real content lives in the
 * pager. Tab index i and page i show the same fragment because both lists are built in the same
 * order. The current tab tag is saved in onSaveInstanceState and restored in onCreate once both
 * widgets exist.
 */
package com.bk.OnlineModule;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.bk.OnlineModule.adapter.FragmentListPagerAdapter;
import com.bk.R;
import com.bk.OnlineModule.feed.MessageFragment;
import com.bk.OnlineModule.feed.ShayariFragment;
import com.bk.OnlineModule.feed.StatusFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Shows three tabs (Shayari, Messages, Status) kept in sync with a ViewPager.
 */
public class NewOnlineActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,TabHost.OnTabChangeListener{

    private FragmentListPagerAdapter pagerAdapter;
    private TabHost tabHost;
    private ViewPager viewPager;
    /**
     * Keyed by tab tag, "Tab1" to "Tab3", filled in setupTabs.
     */
    private HashMap<String, TabInfo> tabInfos = new HashMap<String, TabInfo>();


    /**
     * Gives each tab a blank view of zero minimum size, since TabHost needs content per tab while
     * the pager shows the fragments.
     */
    class EmptyTabContentFactory implements TabHost.TabContentFactory {
        private final Context context;
        public EmptyTabContentFactory(Context context) { this.context = context; }
        public View createTabContent(String tag) {
            View view = new View(context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    private class TabInfo {
        private String tag;
        private Class<?> fragmentClass;
        private Bundle args;
        TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * The order of the addTab calls fixes tab indices 0 to 2, which must match the fragment order
     * in setupViewPager. tabHost.setup() has to run before addTab because this TabHost is found by
     * id. Every title is set to white once the tabs are added.
     */
    private void setupTabs(Bundle savedInstanceState) {
        tabHost = (TabHost)findViewById(android.R.id.tabhost);
        tabHost.setup();

        TabHost.TabSpec tabSpec = tabHost.newTabSpec("Tab1").setIndicator("शायरी");
        // savedInstanceState is stored as the tab's args, but the fragments themselves are created
        // separately in setupViewPager.
        TabInfo tab1Info = new TabInfo("Tab1", ShayariFragment.class, savedInstanceState);

        addTab(this,tabHost, tabSpec, tab1Info);
        tabInfos.put(tab1Info.tag, tab1Info);

        tabSpec = tabHost.newTabSpec("Tab2").setIndicator("मेसेज");
        TabInfo tab2Info = new TabInfo("Tab2", MessageFragment.class, savedInstanceState);
        addTab(this,tabHost, tabSpec, tab2Info);

        tabInfos.put(tab2Info.tag, tab2Info);

        tabSpec = tabHost.newTabSpec("Tab3").setIndicator("स्टेट्स");
        TabInfo tab3Info = new TabInfo("Tab3", StatusFragment.class, savedInstanceState);
        addTab(this,tabHost, tabSpec, tab3Info);
        tabInfos.put(tab3Info.tag, tab3Info);

        // Attached only after the tabs are added, so adding the first tab, which selects it, does
        // not call onTabChanged before viewPager exists.
        tabHost.setOnTabChangedListener(this);

        for(int i=0;i<tabHost.getTabWidget().getChildCount();i++)
        {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    private static void addTab(NewOnlineActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
        // Attach a Tab view factory to the spec
        tabSpec.setContent(activity.new EmptyTabContentFactory(activity));
        tabHost.addTab(tabSpec);
    }


    /**
     * Fragments are created fresh on each call, in the same Shayari, Message, Status order as the
     * tabs.
     */
    private void setupViewPager() {
        List<Fragment> fragmentList=new Vector<Fragment>();
        fragmentList.add(Fragment.instantiate(this,ShayariFragment.class.getName()));
        fragmentList.add(Fragment.instantiate(this,MessageFragment.class.getName()));
        fragmentList.add(Fragment.instantiate(this,StatusFragment.class.getName()));
        pagerAdapter=new FragmentListPagerAdapter(getSupportFragmentManager(),fragmentList);

        viewPager=(ViewPager)findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    // Keeps the selected tab in line with the current page
    @Override
    public void onPageSelected(int position)
    {
        // setCurrentTab in turn calls onTabChanged when the tab changes, which moves the pager to
        // the index it is already on.
        tabHost.setCurrentTab(position);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_online_activity);
        setupTabs(savedInstanceState);
        setupViewPager();
        // Runs after setupViewPager because restoring the tab triggers onTabChanged, which uses
        // viewPager.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("tab", tabHost.getCurrentTabTag());
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses the tab's index as the page index. Only the newly selected title is recoloured to
     * near-white; the tab left behind keeps its colour.
     */
    @Override
    public void onTabChanged(String tabId) {
        int index=tabHost.getCurrentTab();
        viewPager.setCurrentItem(index);
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title); //Selected Tab
        tv.setTextColor(Color.parseColor("#fafafa"));
    }
}
