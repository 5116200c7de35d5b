/*
 * Feeds a RecyclerView with a mixed list of ImageItem photos and NativeExpressAdView ads. The view
 * type comes from the position, but binding checks the actual object in the list. Binding loads
 * each photo into a TargetImageView and wires its WhatsApp, save and share buttons. Three entries
 * before the end of the list, binding also passes the last image's id to the OnRequestListener so
 * the owner can append another page. Binds also drive one interstitial ad, and saving or sharing
 * first writes the shown bitmap as a JPEG to external storage.
 */
package com.bk.gallery;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bk.R;
import com.bk.Support.StoragePermissions;
import com.bk.zoom.ZoomActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.theartofdev.fastimageloader.target.TargetImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts at 1 and is incremented on every bind that gets that far. At each multiple of 10 the
     * interstitial is shown or loaded, so the first check comes on the 9th bind and then every
     * 10th.
     */
    int bindCount=1;
    private Context context;
    /**
     * The caller's own list is stored, not copied, so entries added through addItem are also seen
     * by whoever passed it in.
     */
    private ArrayList<Object> items;
    private OnRequestListener requestListener;
    /**
     * One interstitial is created in the constructor and reused; loadAd, showOrLoadAd and the
     * close listener all act on this instance.
     */
    private InterstitialAd interstitial;
    boolean sharing;


    /**
     * createAd must run before loadAd, which calls isLoading on the field createAd assigns; the
     * first interstitial request starts as soon as the adapter is built.
     */
    public GalleryAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
        this.interstitial=createAd();
        loadAd();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case 0:
               v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
               return new ImageViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
                return new AdViewHolder(v);

        }
        return null;
    }

    // every seventh position (except the first) holds an ad
    @Override
    public int getItemViewType(int position) {

        // Position 0 is tested first because 0 % 7 is also 0 and would otherwise count as an ad
        // slot.
        if(position==0){ return 0;}
        else
        if(position%7==0){
            return 1;
        }
        else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        // Ads are entries of the list itself, so this count includes them.
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if( holder == null ) { return;}
        int viewType = getItemViewType(position);

           // The branch is chosen by the object in the list, not by viewType, so an ad is bound
           // only where a NativeExpressAdView was actually inserted. Any exception during binding,
           // including a failed cast, is printed and leaves the row as it was.
           try {
                    if(items.get(position)instanceof NativeExpressAdView) {
                        AdViewHolder adViewHolder=(AdViewHolder)holder;
                        NativeExpressAdView adView = (NativeExpressAdView) items.get(position);
                        ViewGroup adContainer = (ViewGroup) adViewHolder.itemView;
                        // A recycled ad holder may still contain the ad it showed before; emptying
                        // it keeps one ad per container.
                        if( adContainer.getChildCount() > 0 ) {
                             adContainer.removeAllViews();
                        }
                        // The ad may still sit in the container of another holder.
                        if( adView.getParent() != null ) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        // resume is called on each bind, before the ad view is attached to this
                        // container.
                        adView.resume();
                        adContainer.addView(adView);

                    }

                    else
                        if(viewType==0) {

                            // This cast relies on every non-ad entry being an ImageItem; a
                            // ClassCastException falls to the outer catch.
                            final ImageItem image = (ImageItem)items.get(position);
                            final ImageViewHolder imageHolder=(ImageViewHolder) holder;


                            if (image.getUrl() != null) {
                                // A recycled holder may have hidden it for a null URL.
                                imageHolder.photo.setVisibility(View.VISIBLE);
                                // The placeholder is set again on every bind, since a recycled
                                // holder arrives with the previous item's state.
                                imageHolder.photo.setPlaceholder(context.getResources().getDrawable(R.drawable.placeholder));
                                imageHolder.photo.loadImage(image.getUrl(), "ImageSpec");

                            }
                            else{
                                imageHolder.photo.setVisibility(View.GONE);
                            }

                            // Listeners are reassigned on every bind so that a recycled holder
                            // acts on its current photo. Each handler casts the drawable shown at
                            // click time to BitmapDrawable. The try around this method covers only
                            // binding, not these clicks, which run later.
                            // A photo showing no bitmap (a null-URL item) makes them do nothing.
                            imageHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Drawable drawable = imageHolder.photo.getDrawable();
                                    if (!(drawable instanceof BitmapDrawable)) return;
                                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                                    shareToWhatsapp(bitmap);

                                }
                            });

                            imageHolder.saveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Drawable drawable = imageHolder.photo.getDrawable();
                                    if (!(drawable instanceof BitmapDrawable)) return;
                                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                                    // The toast appears only when saveImage reports the file
                                    // written; a failure or missing permission shows nothing.
                                    if (saveImage(bitmap))
                                        Toast.makeText(context,"Photo saved",Toast.LENGTH_LONG).show();

                                }
                            });

                            imageHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Drawable drawable = imageHolder.photo.getDrawable();
                                    if (!(drawable instanceof BitmapDrawable)) return;
                                    Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                                    shareImage(bitmap);

                                }
                            });


                        }
                    // near the end of the list, request the next page after the last image's id
                    if(position==items.size()-3){
                        // Starts from the last index. When that index is a multiple of 7 it is an
                        // ad slot, so the id comes from the entry before it. Example: 23 entries
                        // trigger at position 20; last index 22 (22 % 7 = 1) gives item 22's id.
                        // With 22 entries, index 21 is an ad slot, so item 20's id is used.
                        long id=items.size()-1;
                        if((id%7)==0){
                            id=((ImageItem)items.get((int)(id-1))).getId();
                        }
                        else {
                            id=((ImageItem)items.get((int)(id))).getId();
                        }

                        // This runs on every bind of that position, including a rebind after
                        // scrolling back; the listener decides whether to fetch.
                        dispatchRequest(id);
                    }
                    bindCount++;
                    // A bind that throws before this point does not advance the count.
                    if (bindCount % 10== 0) showOrLoadAd();

            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Looks up the photo and its three button containers once per inflated row. onBindViewHolder
     * sets the button listeners on each bind, while a click on the photo itself comes to this
     * holder.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TargetImageView photo;
        RelativeLayout whatsappButton,shareButton,saveButton;
        public ImageViewHolder(View view) {
            super(view);
            photo = (TargetImageView) view.findViewById(R.id.image_photo);
            photo.setOnClickListener(this);
            whatsappButton= (RelativeLayout) view.findViewById(R.id.whatsapp_layout);
            shareButton= (RelativeLayout) view.findViewById(R.id.share_button);
            saveButton= (RelativeLayout) view.findViewById(R.id.save_button);
        }

        @Override
        public void onClick(View v) {
            // The photo's context is cast to Activity because ZoomActivity.start takes one; the
            // zoom screen receives the URL the view reports at click time.
            Activity activity = (Activity) photo.getContext();
            if( activity != null ) {
                ZoomActivity.start(activity, photo.getUrl(), "ImageSpec", "ImageSpec");
            }
        }
    }
        /**
         * Adds nothing to the base holder: its itemView is the container that onBindViewHolder
         * empties and fills with the ad.
         */
        public class AdViewHolder extends RecyclerView.ViewHolder {
            AdViewHolder(View itemView) {
                super(itemView);

        }
    }


    /**
     * Saves the bitmap as a JPEG at quality 90 into Pictures/HindiCollection, named Image-0 to
     * Image-9999 at random. Drawing an existing number replaces that file. Afterwards the media
     * scanner is asked to index the path. Nothing happens without storage permission.
     * Returns whether the file was written.
     */
    private boolean saveImage(Bitmap finalBitmap) {
        sharing=false;
        if(StoragePermissions.checkStoragePermission(context)) {
            String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
            File myDir = new File(root + "/HindiCollection");
            // The result of mkdirs is ignored; if the folder is missing, opening the stream throws
            // and the method returns false.
            myDir.mkdirs();
            Random generator = new Random();
            int n = 10000;
            n = generator.nextInt(n);
            String fname = "Image-" + n + ".jpg";
            File file = new File(myDir, fname);
            if (file.exists()) file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                // compress returns false when encoding fails; the stream is still flushed and
                // closed before that result is checked.
                boolean written = finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                if (!written) return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // scanFile runs asynchronously and its callback is empty, so the true result does not
            // wait for indexing.
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            return true;
        }
        return false;
    }

    /**
     * The interstitial is shown only once a load has finished; otherwise loadAd runs and ignores
     * the call if a load is already under way. After a shown ad closes, the listener set in
     * createAd starts the next load.
     */
    private void showOrLoadAd() {
        if( interstitial != null && interstitial.isLoaded() ) {
           interstitial.show();
        } else {
            loadAd();
        }
    }

    private void loadAd() {

        // Any exception from the ad library is swallowed, so a failed request leaves the adapter
        // working without an ad.
        try {
            // A request is skipped while either isLoading() or isLoaded() returns true, so repeated
            // calls from binds and from the listener do not each start a load.
            if (!interstitial.isLoading() && !interstitial.isLoaded()) {

                AdRequest adRequest = new AdRequest.Builder().build();
                interstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
         }
    }

    /**
     * Assigns the field as well as returning it, so the constructor stores the same object twice.
     * The listener's onAdClosed() calls loadAd, which starts a new request each time it fires.
     */
    private InterstitialAd createAd(){

        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.INTERSTITIAL_AD_UNIT_ID));
        // onAdLoaded and onAdFailedToLoad do nothing, so after a failed load the next attempt
        // comes only from showOrLoadAd on a later tenth bind.
        interstitial.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdFailedToLoad(int error) {
            }
            public void onAdClosed() {
                loadAd();
            }
        });
        return interstitial;
    }


    // index 1 appends to the end of the list
    public void addItem(int i, Object item) {
        // Position 1 can therefore never be an insert. The fragment passes 1 to append page
        // entries and indexes of 7 or more for ads. Neither branch notifies observers, so the
        // caller must refresh the adapter afterwards, as onPageLoaded does.
        if(i==1) {
            items.add(item);
        }else   {
            items.add(i, item);
        }
    }

    void dispatchRequest(long id) {
        // Any exception from the listener is caught and printed here; with no listener set, the
        // request is only logged.
        try {
            Log.e("e", "new request id = " + id);
            if (requestListener != null) {
                requestListener.onRequest(id);
            }
        }
        catch (Exception e){
            e.printStackTrace();


        }

    }

    /**
     * Receives the id of the last image in the list; the fragment starts its next fetch from that
     * id.
     */
    public interface OnRequestListener {
        void onRequest(long id);
    }

    public void setRequestListener(OnRequestListener requestListener) {
        this.requestListener = requestListener;
    }


    public void shareToWhatsapp(Bitmap bitmap) {
        sharing=true;
        // Without storage permission nothing happens and no message is shown.
        if(StoragePermissions.checkStoragePermission(context)) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The JPEG is encoded at quality 100 into memory, then written to one fixed file
                // at the external storage root. Every share, from either method, overwrites that
                // file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

                File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
                try {
                    f.createNewFile();
                    //write the bytes in file
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // getUriForFile turns the file into a content URI under the authority package name
                // + ".fileprovider". It throws IllegalArgumentException if that provider's
                // configured paths do not cover the file, and the outer catch only prints it.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                Intent whatsappIntent = new Intent();
                whatsappIntent.setAction(Intent.ACTION_SEND);
                // setPackage limits the intent to that one app. If the app is not installed,
                // startActivity throws ActivityNotFoundException and a toast is shown.
                whatsappIntent.setPackage("com.whatsapp");
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, "");
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
                whatsappIntent.setType("image/jpeg");
                // The read grant lets the receiving app open the content URI without storage
                // permission of its own.
                whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    context.startActivity(whatsappIntent);
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Takes the same steps as shareToWhatsapp and writes the same temporary file, but names no
     * package. The system therefore offers any app that accepts image/jpeg.
     */
    public void shareImage(Bitmap bitmap) {
        sharing=false;
        if(StoragePermissions.checkStoragePermission(context)) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.jpg");
                    try {
                        f.createNewFile();
                        //write the bytes in file
                        FileOutputStream fo = new FileOutputStream(f);
                        fo.write(bytes.toByteArray());
                        fo.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/jpeg");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        context.startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                        Toast.makeText(context, "Whatsapp have not been installed.", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }

            }

    }
}
