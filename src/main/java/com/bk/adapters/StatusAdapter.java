/*
 * Backs a RecyclerView list of status texts with native ad views mixed in, all held in one Object
 * list. Row types come from position alone, and binding status rows drives the LoadMoreListener:
 * every fifteenth position asks for more items, and the last row reports the id of the last
 * status. Each status row has copy, share and app-specific share buttons. Each of them appends a
 * fixed footer line to the text before passing it to the clipboard, a chooser or one matching
 * app's activity.
 */
package com.bk.adapters;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.R;
import com.bk.OnlineModule.model.ChatMessage;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        private LayoutInflater inflater;
        /**
         * Optional; every call to it checks for null, so leaving it unset turns off the paging
         * callbacks.
         */
        private LoadMoreListener listener;
        boolean enabled;
        int itemType = 1;
        private Context context;
        /**
         * Holds ChatMessage and NativeExpressAdView entries. The caller's list is stored as
         * passed, so outside changes show here, but RecyclerView still needs a notify call to see
         * them.
         */
        private ArrayList<Object> items ;


        @Override
        public int getItemCount() {
            return items.size();
        }

        public StatusAdapter(ArrayList<Object> items, Context context){
            this.items =items;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        public interface LoadMoreListener{
            public void onLoadMore();
            public void onPositionReached(int id);
        }

        /**
         * Position 0 is a status row, and any other multiple of 7 (7, 14, 21) is an ad row of type
         * 1. Every other position is type 0. The type depends only on the index, not on what the
         * list holds at that index.
         */
        @Override
        public int getItemViewType(int position) {
            if(position == 0){
                return 0;
            }else{
                if(position%7 == 0){
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a status row and type 1 an empty ad container that onBindViewHolder
            // fills; any other type yields null.
            switch(viewType){
                case 0:
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status,parent,false);
                    StatusViewHolder vh = new StatusViewHolder(v);
                    return vh;
                case 1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_container_view,parent,false);
                    AdViewHolder ad = new AdViewHolder(v);
                    return ad;
            }
            return null;
        }
        /**
         * An index of 1 appends obj at the end of the list, while every other index inserts at
         * that position and shifts later items. An index beyond the size throws
         * IndexOutOfBoundsException. No notify method is called here.
         */
        public void addItem(int index,Object obj){

            if(index ==1){
                items.add(obj);
            }
            else {
                items.add(index,obj);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder == null)
                return;


            int itemViewType = getItemViewType(position);
            try {
                // The branch is chosen by the item's class, while the holder was created from the
                // position-based type; if the two disagree, the cast fails and the outer catch
                // swallows it.
                if( items.get(position) instanceof NativeExpressAdView){
                    AdViewHolder adVh = (AdViewHolder)holder;
                    NativeExpressAdView adView = (NativeExpressAdView)items.get(position);

                    // Any earlier ad view is cleared first, so the container holds at most the one
                    // ad added below.
                    final ViewGroup adCardView =(ViewGroup) adVh.itemView;
                    if(adCardView.getChildCount() >0)
                        adCardView.removeAllViews();
                    // The ad may still sit in the container of another holder.
                    if(adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    adView.resume();
                    adCardView.addView(adView);
                }else{
                    switch(itemViewType){
                        case 0:
                            StatusViewHolder vh = (StatusViewHolder)holder;
                            final ChatMessage item = (ChatMessage)items.get(position);

                            try{
                                // The same text fills both the title and the small text view, and
                                // every row gets the same fixed image.
                                vh.text.setText(item.getText());
                                vh.title.setText(item.getText());
                                vh.image.setImageResource(R.drawable.unicorn);
                                // Binding positions 15, 30, 45 and so on asks the listener for
                                // more data; position 0 is excluded since 0 % 15 is also 0.
                                // Because this runs on each bind, scrolling back over such a row
                                // asks again.
                                if(position%15 == 0 && listener !=null && position != 0){
                                    listener.onLoadMore();
                                }
                                // Listeners are replaced on every bind so a recycled holder acts
                                // on the item it now shows; item is final so the anonymous classes
                                // can capture it.
                                vh.copyButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        copyButtonClicked(item.getText());
                                        // The toast shows only the plain text, without the footer
                                        // that was copied to the clipboard.
                                        Toast.makeText(context, item.getText(), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                vh.shareButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareButtonClicked(item.getText());
                                    }
                                });
                                vh.whatsappButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        shareToWhatsApp(item.getText());
                                    }
                                });
                            }catch(Exception ep){
                                ep.printStackTrace();
                            }

                            break;
                    }
                    // When the last row is bound, the listener gets the id of the last status
                    // item. If that last index is a multiple of 7 other than 0, it is an ad and the
                    // row before it is used. For size 15 the last index is 14, so item 13's id is
                    // reported.
                    if(position == items.size()-1){
                        if((items.size() -1 ) % 7 == 0 && position != 0) {
                            ChatMessage it = (ChatMessage) items.get(position-1);
                            notifyPosition(it.getId());
                        }
                        else
                        {
                            ChatMessage it = (ChatMessage) items.get(position);
                            notifyPosition(it.getId());
                        }

                    }
                }
            }catch(Exception e){
                // Any failure while binding, including a failed cast, is only printed, and the row
                // keeps whatever state it had.
                e.printStackTrace();
            }


        }

        /**
         * Holds only the ad container view; onBindViewHolder moves the ad into it.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder{
            AdViewHolder(View itemView) {
                super(itemView);
            }
        }

        public void setListener(LoadMoreListener listener){
            this.listener = listener;

        }

        /**
         * Returns null for any position at or past the end; a negative position still throws from
         * the list.
         */
        public Object getItem(int position){
            if(position<items.size())
                return items.get(position);
            return null;
        }

        /**
         * Copies the text plus the footer line, with the same label that the share intent uses as
         * its subject. A missing clipboard service or any other failure is printed, not thrown.
         */
        public void copyButtonClicked(String text){
            try{
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                String clipText = text + " \n \n " + "हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.example.quotes";
                ClipData clip = ClipData.newPlainText("SMS-Status", clipText);
                clipboard.setPrimaryClip(clip);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Passes id to the listener when one is set. Exceptions from the listener are caught here,
         * so they cannot break off binding.
         */
        void notifyPosition(int id){
            try{
                if(listener !=null)
                    listener.onPositionReached(id);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Builds a plain-text ACTION_SEND intent with the footer appended and shows the system
         * chooser, so the user picks the target; if startActivity throws, the error is only
         * printed.
         */
        public void shareButtonClicked(String shareHindi){
            try{
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                shareHindi = shareHindi + " \n \n " + "हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.example.quotes";
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "SMS-Status");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareHindi);
                sendIntent.setType("text/plain");
                context.startActivity(Intent.createChooser(sendIntent, "Share via"));
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Looks up every row view once per inflated row, so binding only sets values.
         */
        class StatusViewHolder extends RecyclerView.ViewHolder
         {
            public TextView title;
            public ImageView image;
            public LinearLayout container;
            public TextView text;
            public Button copyButton;
            public Button shareButton;
            public Button whatsappButton;
            public StatusViewHolder(View v){
                super(v);
                title = (TextView)v.findViewById(R.id.status_title);
                image = (ImageView)v.findViewById(R.id.status_image);
                container = (LinearLayout)v.findViewById(R.id.status_container);
                text = (TextView)v.findViewById(R.id.status_view_small_text);
                copyButton = (Button)v.findViewById(R.id.copy_button);
                shareButton = (Button)v.findViewById(R.id.share_button);
                whatsappButton = (Button)v.findViewById(R.id.whatsapp_button);
            }

        }

        /**
         * Asks the package manager for every activity that can take the send intent. It makes the
         * intent explicit for the first one whose package name starts with the checked prefix, so
         * no chooser appears. If none matches, a toast is shown instead.
         */
        private void shareToWhatsApp(String shareHindi){
            try{
                Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
                whatsappIntent.setType("text/plain");
                shareHindi = shareHindi + " \n \n " + "हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.example.quotes";
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareHindi);
                PackageManager packManager = context.getApplicationContext().getPackageManager();
                List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(whatsappIntent,0);
                boolean resolved=false;
                // The loop stops at the first match, so when several packages match, the order
                // returned by the query decides which one opens.
                for(ResolveInfo resolveInfo: resolvedInfoList){
                    if(resolveInfo.activityInfo.packageName.startsWith("com.whatsapp")){
                        ComponentName name=new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);
                        whatsappIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        // NEW_TASK allows starting from a non-Activity context.
                        whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                        whatsappIntent.setComponent(name);
                        resolved=true;
                        break;

                    }
                }
                if(resolved){
                    context.startActivity(whatsappIntent);

                }else{
                    Toast.makeText(context, "Whats App not installed", Toast.LENGTH_SHORT).show();

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
