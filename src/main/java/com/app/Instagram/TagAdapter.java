/*
 * Binds a list of TagInfo to rows that show each tag's title, and opens WebPageActivity for the
 * tapped row. The RecyclerView passed to the constructor is kept so that the click handler inside
 * each TagViewHolder can turn the tapped view back into a list position. It then copies that tag's
 * six fields into intent extras, whose keys WebPageActivity reads in its onCreate.
 */
package com.app.Instagram;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bk.R;

import java.util.Collections;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Starts as an empty list so getItemCount returns 0 until the constructor replaces it; the
     * constructor stores the caller's list by reference.
     */
    List<TagInfo> tags = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private RecyclerView recyclerView;

    @Override
    public int getItemCount() {
        return  tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TagViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title_text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is looked up at click time rather than captured at bind time,
                    // so a recycled holder opens the tag it currently shows.
                    int position = recyclerView.getChildAdapterPosition(v);
                    TagInfo tagInfo=  tags.get(position);
                    // These extra keys must match the names WebPageActivity reads; tag_type
                    // decides there whether tag_url or page_url is used.
                    Intent webViewIntent = new Intent(context, WebPageActivity.class);
                    webViewIntent.putExtra("parse_key", tagInfo.getParseKey());
                    webViewIntent.putExtra("title", tagInfo.getTitle());
                    webViewIntent.putExtra("page", tagInfo.getPage());
                    webViewIntent.putExtra("tag_type", tagInfo.getTagType());
                    webViewIntent.putExtra("page_url", tagInfo.getPageUrl());
                    webViewIntent.putExtra("tag_url", tagInfo.getTagUrl());
                    context.startActivity(webViewIntent);
                }
            });
        }
    }

    public TagAdapter (Context context, List<TagInfo>tags, RecyclerView recyclerView) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tags = tags;
        this.recyclerView = recyclerView;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself, while the
        // parent still supplies the layout params.
        View view = inflater.inflate(R.layout.tag_list_row, viewGroup, false);
        TagViewHolder holder = new TagViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Any failure, such as a position beyond the list, is printed and leaves the row with its
        // previous text.
        try {
            TagInfo tagInfo = tags.get(position);
            TagViewHolder holder = (TagViewHolder) viewHolder;
            holder.titleText.setText(tagInfo.getTitle());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
