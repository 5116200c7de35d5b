package com.bk.OnlineModule.network;

import android.content.Context;
import android.os.AsyncTask;

import com.bk.R;
import com.bk.b.ApiClient;
import com.bk.b.HttpResponse;
import com.bk.gallery.ImageItem;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.util.ArrayList;

/**
 * Posts the cursor id to the image endpoint and hands the page of ImageItems to the callback on
 * the main thread; an empty page too, which tells the caller that nothing is left.
 */
public class ImageFetchTask extends AsyncTask<Void, Void, ArrayList<Object>> {

    /**
     * url and id are fixed at construction; the callback can be set or replaced until
     * onPostExecute runs.
     */
    private final String url;
    private final long id;
    private ResultCallback callback;

    public interface ResultCallback {
        void onPageLoaded(ArrayList<Object> items);
    }

    // offset and type are part of the callers' signature; the endpoint pages by id alone.
    public ImageFetchTask(Context context, long id, int offset, int type) {
        // The base comes from the server.url system property, with a fixed default, and the path
        // from resources; the context is used only here and is not kept.
        this.url = System.getProperty("server.url", "https://203.0.113.10:8443/") + context.getString(R.string.URL_IMAGES);
        this.id = id;
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    protected ArrayList<Object> doInBackground(Void... params) {
        JSONObject post = new JSONObject();
        // The id goes to the endpoint as a decimal string, not a JSON number.
        post.put("id", "" + id);
        HttpResponse response = new ApiClient().execute(url, 2, post);
        // A failed connection or any status but 200 yields null, which onPostExecute drops, so the
        // callback hears nothing.
        if (response == null || response.getStatusCode() != 200)
            return null;
        try {
            // A missing "data" array, a non-numeric id or a missing url throws and is caught
            // below, dropping the whole page.
            JSONArray data = (JSONArray) ((JSONObject) new JSONParser().parse(response.getBody())).get("data");
            ArrayList<Object> items = new ArrayList<Object>();
            for (Object o : data) {
                JSONObject image = (JSONObject) o;
                ImageItem item = new ImageItem();
                item.setId(Long.parseLong(image.get("id").toString()));
                item.setUrl(image.get("url").toString());
                items.add(item);
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Object> items) {
        // Only a non-null page reaches the callback; an empty list still does.
        if (items != null && callback != null)
            callback.onPageLoaded(items);
    }
}
