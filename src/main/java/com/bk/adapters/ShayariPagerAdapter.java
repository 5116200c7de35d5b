/*
 * Supplies ViewPager pages that each show the text of one Message from the list, one page per
 * item. instantiateItem inflates a page, fills its text view and adds it to the container;
 * destroyItem removes it again, and isViewFromObject matches a page view by identity with the
 * object that instantiateItem returned.
 */
package com.bk.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bk.R;
import com.bk.model.Message;

import java.util.List;

public class ShayariPagerAdapter  extends PagerAdapter{

    Context context;
    List<Message> items ;
    LayoutInflater inflater;
    public ShayariPagerAdapter(Context context, List<Message> items){
        this.context = context;
        this.items = items;
       }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.fragment_shayari_page, container, false);
        final TextView statusText = (TextView)v.findViewById(R.id.shayari_page_text);
        statusText.setText(items.get(position).getText());
        container.addView(v);

        return  v;
    }

    /**
     * The cast assumes the root of the page layout is a RelativeLayout; a page with a different
     * root type throws ClassCastException here and in isViewFromObject.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view==((RelativeLayout)o);
    }
}
