/*
 * Shows a list of titled thumbnails whose images are decoded from drawable resources on background
 * AsyncTasks. They are downsampled for a 100x100 target and stored in an LruCache keyed by
 * resource id. While a load runs, the ImageView holds a TaskDrawable that points back to its task,
 * so loadBitmap can find and cancel an older load when a recycled view is bound to another id.
 * Clicks on a row's share button go to an optional listener with the row's adapter position.
 */
package com.bk.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bk.R;
import com.bk.e.ShayariItem;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ImageViewHolder> {


    /**
     * Keys are resource ids as strings, and sizes are counted in kilobytes through sizeOf.
     */
    private LruCache<String, Bitmap> bitmapCache;
    private Context context;

    public static interface OnItemClickListener{
         void onItemClick(View view, int position);
    }

    OnItemClickListener listener;

    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list as passed.
     */
    List<ShayariItem> items = Collections.emptyList();
    private LayoutInflater inflater;

    public ThumbnailAdapter(Context context, List<ShayariItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        // The cache gets one eighth of the maximum heap in kilobytes: with a 256 MB heap, maxSize
        // is 262144 and cacheSize 32768, about 32 MB of bitmaps.
        final int maxSize = (int)(Runtime.getRuntime().maxMemory()/1024);
        int cacheSize = maxSize/8;

        bitmapCache = new LruCache<String,Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return kilobyteSize(key, bitmap);
            }
            protected int kilobyteSize(String key, Bitmap bitmap){
                // the cache size is counted in kilobytes
                return bitmap.getByteCount()/1024;
            }
        };
    }

    /**
     * Reads outWidth and outHeight, so the options must come from a bounds-only decode. Returns
     * the smaller rounded ratio so that neither side drops below the request; a 400x300 source for
     * 100x100 gives 4 and 3, so 3, and a 150x150 one 1. The ratio is rounded down and can be any
     * integer, not a power of two. A request of zero gives a float of Infinity, and rounding that
     * gives Integer.MAX_VALUE.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options ,int reqWidth ,int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize =1 ;
        if(height > reqHeight || width > reqWidth){
            int heightRatio = (int) ((float) height/reqHeight);
            int widthRatio = (int) ((float) width/reqWidth);

            inSampleSize= heightRatio > widthRatio ? widthRatio : heightRatio;
        }
        return inSampleSize;
    }
    /**
     * Decodes twice. The first pass uses inJustDecodeBounds, so only the dimensions are read and
     * no pixels are allocated. The second decodes for real with the sample size those dimensions
     * give.
     */
    public static Bitmap decodeSampledBitmap(Resources res,int id ,int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createItemViewHolder( parent,  viewType);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class BitmapLoadTask extends AsyncTask<Integer,Void,Bitmap>{

        /**
         * Weak, so a pending task does not keep a discarded view alive.
         */
        private final WeakReference<ImageView> imageViewRef ;
        /**
         * Stays 0 until decodeBitmap runs on the worker thread, so until then cancelPotentialWork
         * sees a different id and cancels the task even for the same resource.
         */
        public int resId = 0;
        public BitmapLoadTask(ImageView imageView){
            imageViewRef = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            return decodeBitmap(params);
        }

        /**
         * Runs on the worker thread: decodes the first id, stores the bitmap under that id's
         * string, and returns it for onPostExecute.
         */
        protected Bitmap decodeBitmap(Integer... params){
            resId = params[0];
            final Bitmap bitmap =
                    ThumbnailAdapter.decodeSampledBitmap(context.getResources(), resId, 100, 100);
            addBitmapToCache(String.valueOf(params[0]),bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            setBitmap(bitmap);
        }

        /**
         * Does nothing when the decode gave null or the view has been garbage-collected.
         */
        protected void setBitmap(Bitmap bitmap){
           if(imageViewRef != null  && bitmap != null){
                final ImageView imageView = imageViewRef.get();
                if(imageView != null){
                    imageView.setImageBitmap(bitmap);
                }
           }
        }
    }

    /**
     * A placeholder with no bitmap whose only job is to carry a weak link from an ImageView to the
     * task loading into it.
     */
    static class TaskDrawable extends BitmapDrawable{
        private WeakReference<BitmapLoadTask> taskRef;
        public TaskDrawable(Resources res, BitmapLoadTask task){
            super(res, (Bitmap) null);
            taskRef = new WeakReference<BitmapLoadTask>(task);
        }
        public BitmapLoadTask getTask(){
            return taskRef.get();
        }
    }
    private static BitmapLoadTask getBitmapTask(ImageView imageView){
        if(imageView != null){
            final Drawable drawable = imageView.getDrawable();
            if(drawable instanceof  TaskDrawable){
                final TaskDrawable taskDrawable = (TaskDrawable) drawable;
                return taskDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new load should start: either the view has no live task, or its task was
     * for another id and has just been cancelled. Returns false when the view is already loading
     * the same id, for example when id 7 is bound again while its task for 7 still runs.
     */
    public static boolean cancelPotentialWork(int resId, ImageView imageView){
        final BitmapLoadTask task = getBitmapTask(imageView);

        if(task != null){
            final int loadId = task.resId;
            if(loadId != resId){
                task.cancel(true);
            }else{
                return false;
            }
        }

        return true;
    }

    public Bitmap getBitmapFromCache(String key){
        return bitmapCache.get(key);
    }
    public void loadBitmap(int resId, ImageView imageView){
        // A task is found only through a TaskDrawable on the view, which this method attaches, so
        // a rebound view cancels the task still loading its earlier id.
        if(cancelPotentialWork(resId, imageView))
        {
            final BitmapLoadTask task = new BitmapLoadTask(imageView);
            // The background is set before the empty placeholder replaces any old image, so the
            // row shows that background until the bitmap arrives.
            imageView.setBackgroundResource(R.drawable.status_bar_background);
            imageView.setImageDrawable(new TaskDrawable(context.getResources(), task));
            task.execute(resId);
        }
    }



    @Override
    public void onBindViewHolder(ThumbnailAdapter.ImageViewHolder holder, int position) {
        bindItem(holder, position);
    }



    public void bindItem(ImageViewHolder holder, int position) {
        ShayariItem current = items.get(position);
        holder.title.setText( current.getTitle());
        loadBitmap(  current.getImageResource(), holder.thumbnail);
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    /**
     * Only the first bitmap stored for a key is kept; a later one for the same key is dropped.
     */
    public void addBitmapToCache(String key, Bitmap bitmap){
        if(getBitmapFromCache(key) == null){
            bitmapCache.put(key, bitmap);
        }

    }

     public ImageViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_horizontal_image, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    /**
     * Only the share button is wired to onClick, not the whole row.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder
    implements View.OnClickListener {
        TextView title;
        ImageView thumbnail;
        ImageButton shareButton;

        public ImageViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
            shareButton = (ImageButton)itemView.findViewById(R.id.share_list_item);
            shareButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is being
            // updated, and that value is passed on as it is.
            if(listener != null)
                 listener.onItemClick(this.itemView, this.getAdapterPosition());
        }
    }
}
