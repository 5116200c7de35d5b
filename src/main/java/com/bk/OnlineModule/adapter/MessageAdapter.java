/*
 * Feeds a RecyclerView with a mixed list of ChatMessage objects and NativeExpressAdView items,
 * followed by one load-more button slot. Paging runs from binding: when the item eight from the
 * end is bound, or the button is tapped, the RequestListener gets the id of the last message. That
 * id is taken from the second-to-last item when (size-1)%7 is 0, and from the last item otherwise.
 * Message cards are sized by line count, coloured by position, and offer copy, share and
 * direct-send actions. An interstitial ad is created in the constructor and shown or reloaded on
 * every fifteenth bound position.
 */
package com.bk.OnlineModule.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.R;
import com.bk.OnlineModule.feed.MessageFragment;
import com.bk.OnlineModule.feed.ShayariFragment;
import com.bk.OnlineModule.feed.StatusFragment;
import com.bk.OnlineModule.model.ChatMessage;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows message cards with copy, WhatsApp and share actions and asks its listener
 * for more items as the list nears its end.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Splits on CRLF, CR or LF, so "a\nb\r\nc" counts 3; String.split drops trailing empty pieces,
     * so a trailing newline adds nothing.
     */
    private static int countLines(String str) {
        String[] lines = str.split("\r\n|\r|\n");
        return  lines.length;
    }


    /**
     * Receives the id of the last loaded message; showDialog is true when the request comes from a
     * button tap and false when it comes from the automatic prefetch during scrolling.
     */
    public interface RequestListener{
        void requestLoad(long id, boolean showDialog);
    }


    /**
     * Shown in the footer of every message card; the constructor replaces this default.
     */
    String label = "मेसेज";
    /**
     * The caller's list is kept, not copied, so outside changes show only after refresh(); items
     * other than ChatMessage or NativeExpressAdView fail the casts in binding.
     */
    private ArrayList<Object> items;
    private final int pageSize=2;
    private Context context;
    private InterstitialAd interstitialAd;
    private RequestListener listener;
    /**
     * Picks which fragment's static click listener message rows get: 1 for one fragment, 2 for
     * another, and any other value for the third.
     */
    private int style;
    /**
     * The first interstitial request starts here, so the context must already be able to resolve
     * the ad unit string resource.
     */
    public MessageAdapter(ArrayList<Object> items, Context context, int style, String label) {
        this.items=items;
        this.context=context;
        this.style=style;
        this.label=label;
        interstitialAd = createInterstitialAd();
        loadAd();
    }


    /**
     * Shows the interstitial only when isLoaded() is true; otherwise it asks for another load,
     * which loadAd skips while one is already pending or ready.
     */
    private void showOrLoadAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            loadAd();
        }
    }

    /**
     * Loads only when neither isLoading() nor isLoaded() holds, so repeated calls while a request
     * is open do not stack requests. Any exception is swallowed and no ad is shown.
     */
    private void loadAd() {
        try {
            if (!interstitialAd.isLoading() &&!interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();

                interstitialAd.loadAd(adRequest);
            }
        }catch(Exception e){

        }
    }

    /**
     * Sets the field as well as returning it. After an ad closes, the listener starts the next
     * load so a later showOrLoadAd finds one ready. A failed load does nothing here, so the retry
     * waits for the next showOrLoadAd call.
     */
    private InterstitialAd createInterstitialAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstial_ad_id));
        interstitialAd.setAdListener(
                new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Load the next interstitial.

                        loadAd();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdLoaded() {

                    }



                });
        return interstitialAd;
    }

    /**
     * Adds one trailing slot for the button only when there are items; for example, 20 items give
     * 21 positions with the button at 20, and an empty list shows nothing at all.
     */
    @Override
    public int getItemCount() {
        if(items.size()==0)
            return 0;
        return items.size()+1;
    }
    @Override
    public int getItemViewType(int position) {

        // 2 for the load-more slot after the items, 1 for an ad item, 0 for a message.
        if(position>=items.size())
            return 2;
        if(items.get(position) instanceof NativeExpressAdView)
            return 1;
        return 0;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        // The cases match the codes from getItemViewType; the null from the default branch is what
        // onBindViewHolder's null check returns on.
        switch (viewType) {
            case 0:

                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_message, parent, false);
                // The listeners are static fields read at inflation time, so they must be set
                // before rows are created.
                if(style==1)
                    view.setOnClickListener(ShayariFragment.clickListener);
                else if(style==2)
                    view.setOnClickListener(MessageFragment.clickListener);
                else
                    view.setOnClickListener(StatusFragment.clickListener);
                holder=new MessageViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_ad, parent, false);
                holder = new AdViewHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_button, parent, false);
                holder = new MessageAdapter.ButtonViewHolder(view);
                break;
            default:
                holder=null;
        }

        return holder;
    }



    /**
     * An index of 1 appends to the end rather than inserting at index 1, and other indexes go to
     * List.add(int, Object), which throws when out of range. No change notification is sent, so
     * callers must call refresh().
     */
    public void addItem(int position,Object o){
        if(position==1)
            items.add(o);
        else
            items.add(position,o);
    }


    /**
     * Logs the id and forwards it only when a listener is set; exceptions thrown by the listener
     * are printed so binding carries on.
     */
    void requestLoad(long id,boolean show){
        try {
            Log.e("e","new request id = "+id);
            if (listener != null)
                listener.requestLoad(id,show);
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * The whole body sits in one try block, so a failed cast or index is printed and the row is
     * left partly bound rather than crashing the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder==null)
            return;


        // The type is recomputed from the position, so the holder casts below rely on it matching
        // the type the holder was created for.
        int type=getItemViewType(position);
        try {
            if (type == 2) {
                final MessageAdapter.ButtonViewHolder buttonViewHolder = (MessageAdapter.ButtonViewHolder) holder;
                // The listener is replaced on every bind and captures this bind's position, which
                // for this slot equals items.size().
                buttonViewHolder.loadMoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Set before the request so the next bind shows the in-progress label;
                        // nothing in this class sets it back to false.
                        loading = true;
                        ChatMessage chatMessage;
                        // With the button at position = size, 15 items give 14%7 == 0, so item 13
                        // is used; the guard 13 < 14 passes. With 20 items, 19%7 is 5, so the last
                        // item, 19, is used.
                        if ((items.size() - 1) % 7 == 0) {
                            if(position-2<items.size()-1 && position-2>=0)
                                chatMessage = (ChatMessage) items.get(position - 2);
                            else
                                return;

                        } else
                            chatMessage = (ChatMessage) items.get(position - 1);
                        MessageAdapter.this.requestLoad(chatMessage.getId(), true);
                    }
                });

                // Read only when binding, so the text changes only after the button slot is bound
                // again, for example through refresh().
                buttonViewHolder.loadMoreButton.setText(loading ? "लोड हो रहा है..." : "और मेसेज लोड करें");
                // Hidden once allLoaded is set or while fewer than 10 items exist; for example, 9
                // items leave no visible button.
                if (allLoaded || items.size() < 10) {
                    buttonViewHolder.loadMoreButton.setVisibility(View.GONE);
                } else {
                    buttonViewHolder.loadMoreButton.setVisibility(View.VISIBLE);
                }
                // Returning here keeps the button slot out of the prefetch and ad checks below.
                return;
            }

            if(position>=items.size())
                return;
            // A recycled card may still hold a previous ad view, so it is emptied first, and
            // resume() is called before the ad view is attached to it.
            if(items.get(position) instanceof NativeExpressAdView){
                final AdViewHolder adViewHolder = (AdViewHolder) holder;
                NativeExpressAdView adView = (NativeExpressAdView) items.get(position);

                ViewGroup adCardView = (ViewGroup) adViewHolder.itemView;
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                adView.resume();
                adCardView.addView(adView);
            }
            else if(type==0){
                MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
                final TextView title = messageViewHolder.titleText;
                final TextView body = messageViewHolder.bodyText;
                ImageView icon = messageViewHolder.iconImage;
                ImageView backgroundImage = messageViewHolder.backgroundImage;
                TextView footerText=messageViewHolder.footerText;
                final ImageView cardImage=messageViewHolder.cardImage;
                final ChatMessage message=(ChatMessage)items.get(position);
                // The line count picks the image height: up to 4 lines gives small with center
                // crop, 5 to 7 gives medium, and 8 or more gives large, both with FIT_XY; for
                // example, 6 lines gives medium.
                int count=countLines(message.getText());

                ViewGroup.LayoutParams params=messageViewHolder.imageContainer.getLayoutParams();
                if(count<=4){
                    params.height=context.getResources().getDimensionPixelSize(R.dimen.height_image_small);
                    cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                else if(count>4 && count<=7){
                    params.height=context.getResources().getDimensionPixelSize(R.dimen.height_image_med);
                    cardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                else{
                    params.height=context.getResources().getDimensionPixelSize(R.dimen.height_image_large);
                    cardImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                // Setting the params again applies the changed height on a recycled row.
                messageViewHolder.imageContainer.setLayoutParams(params);

                icon.setImageResource(R.drawable.heart_padded);

                title.setText(message.getText());
                footerText.setText(label);


                // The background pair cycles with position%6, counting ad rows too; for example,
                // position 14 gives 2, which is the purple pair.
                switch (position%6){
                    case 0:
                        backgroundImage.setImageResource(R.drawable.notification_template_icon_bg);
                        cardImage.setImageResource(R.drawable.blue_bg);
                        break;
                    case 1:
                        backgroundImage.setImageResource(R.drawable.notification_bg_low);
                        cardImage.setImageResource(R.drawable.red_bg);
                        break;
                    case 2:
                        backgroundImage.setImageResource(R.drawable.notification_bg_normal);
                        cardImage.setImageResource(R.drawable.purple);
                        break;
                    case 3:
                        backgroundImage.setImageResource(R.drawable.notification_tile_bg);
                        cardImage.setImageResource(R.drawable.pink_bg);
                        break;
                    case 4:
                        backgroundImage.setImageResource(R.drawable.notify_panel_notification_icon_bg);
                        cardImage.setImageResource(R.drawable.violet_bg);
                        break;
                    case 5:
                        backgroundImage.setImageResource(R.drawable.notification_icon_background);
                        cardImage.setImageResource(R.drawable.brown_bg);
                        break;
                }

                body.setText(message.getText());

                // Each bind replaces the click targets left by the recycled row, and the final
                // message captured here keeps the actions tied to this row's item.
                messageViewHolder.copyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Two toasts appear: this fixed one, then the message text shown by
                        // copyButtonClicked.
                        Toast.makeText(context,"message saved successfully", Toast.LENGTH_LONG).show();
                        copyButtonClicked(message.getText());
                    }
                });

                messageViewHolder.whatsappLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        whatsappButtonClicked(message);
                    }
                });

                messageViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareButtonClicked(message);
                    }
                });

            }

            // Prefetch fires only when the bound position is exactly size-8; for example, with 30
            // items, binding position 22 triggers it, and lists under 8 items never match. Ad rows
            // can trigger it too.
            if (position == items.size() - 8) {

                // Ask for the items following the last loaded message.
                ChatMessage chatMessage;
                // Same rule as the button: 22 items give 21%7 == 0, so item 20 is used; 23 items
                // give 22%7 = 1, so item 22 is used.
                if ((items.size() - 1) % 7 == 0)
                    chatMessage = (ChatMessage) items.get(items.size()-2);
                else
                    chatMessage = (ChatMessage) items.get(items.size()-1);
                MessageAdapter.this.requestLoad(chatMessage.getId(), false);

            }

            // Positions 0, 15, 30 and so on show the interstitial if one is ready, or otherwise
            // start a load.
            if(position%15==0){
                showOrLoadAd();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Tells the list that its data changed.
    public void refresh() {
        notifyDataSetChanged();
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for the button slot and any index past the items.
     */
    public Object getItem(int position){
        if(position<items.size())
            return items.get(position);
        else
            return null;
    }



    /**
     * Finds the card's views by id once per inflated row, so each bind only sets values.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView bodyText;
        ImageView iconImage;
        Button actionButton;
        ImageView backgroundImage;
        TextView footerText;
        ImageView cardImage;
        ImageView extraImage;
        RelativeLayout shareLayout,whatsappLayout,copyLayout;
        RelativeLayout imageContainer;

        public MessageViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.card_view_title);
            bodyText = (TextView) itemView.findViewById(R.id.card_view_type);
            iconImage = (ImageView) itemView.findViewById(R.id.card_view_icon);
            actionButton = (Button) itemView.findViewById(R.id.card_view_btn);
            backgroundImage=(ImageView)itemView.findViewById(R.id.card_view_image);
            footerText=(TextView)itemView.findViewById(R.id.card_view_text);
            copyLayout=(RelativeLayout)itemView.findViewById(R.id.card_view_copy_layout);
            whatsappLayout=(RelativeLayout)itemView.findViewById(R.id.card_view_whatsapp_layout);
            shareLayout=(RelativeLayout)itemView.findViewById(R.id.card_view_share_layout);
            cardImage=(ImageView)itemView.findViewById(R.id.card_view_image_m);
            extraImage=(ImageView)itemView.findViewById(R.id.card_view_image_extra);
            imageContainer=(RelativeLayout)itemView.findViewById(R.id.card_view_image_container);


        }
    }

    /**
     * Holds only the container card whose children onBindViewHolder swaps for the ad view.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Public flags set from outside the class and read each time the button slot is bound.
     */
    public boolean allLoaded=false,loading=false;

    static class ButtonViewHolder extends RecyclerView.ViewHolder {
        public Button loadMoreButton;
        public ButtonViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once when the row is inflated; onBindViewHolder only changes
            // its listener, text and visibility.
            loadMoreButton = (Button) itemView.findViewById(R.id.loadMoreButton);
        }
    }
    /**
     * Copies the text with a fixed trailing link line under the clip label; clipboard failures are
     * printed and nothing is copied.
     */
    public void copyButtonClicked(String message){
        try {
            android.content.ClipboardManager clipboard =
                    (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("SMS-Status",message+" \n https://play.google.com/store/apps/details?id=com.example.app");
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context,message,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareButtonClicked(ChatMessage message){
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The shared body is the message text plus a fixed link line, and the subject is a
            // fixed label.
            String shareBody =message.getText()+" \n https://play.google.com/store/apps/details?id=com.example.app";

            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"SMS-Status");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);

            // The chooser lets the user pick any app that handles plain-text ACTION_SEND.
            context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the package manager for activities that handle plain-text ACTION_SEND and targets the
     * first one whose package name starts with the fixed prefix; if none matches, it shows a toast
     * instead of launching.
     */
    public void whatsappButtonClicked(ChatMessage message){
        try {
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            String text = message.getText()+"\n https://play.google.com/store/apps/details?id=com.example.app";
            waIntent.putExtra(Intent.EXTRA_TEXT, text);

            PackageManager pm = context.getApplicationContext().getPackageManager();
            List<ResolveInfo> activityList= pm.queryIntentActivities(waIntent, 0);
            Intent launchWhatsappIntent=null;
            boolean isWhatsapp = false;
            for(ResolveInfo info: activityList){
                if (info.activityInfo.packageName.startsWith("com.whatsapp")) {
                    ComponentName comp = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    waIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity; NO_HISTORY keeps the launched screen off the back stack.
                    waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    waIntent.setComponent(comp);
                    launchWhatsappIntent=waIntent;
                    isWhatsapp = true;
                    break;
                }

            }
            // The flag is set only together with launchWhatsappIntent, so the launch never gets a
            // null intent.
            if (isWhatsapp) {
                context.startActivity(launchWhatsappIntent);
            } else {
                Toast.makeText(context,"Whats App not installed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
