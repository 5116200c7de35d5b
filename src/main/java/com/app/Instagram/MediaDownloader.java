/*
 * Downloads one media item described by a JSON document and saves it to storage. The constructor
 * starts a background fetch of the given URL right away, and the JSON's graphql.shortcode_media
 * object decides between video and image. JsonFetchTask's onPostExecute then starts a DownloadTask
 * on the UI thread, which saves the file and reports it through the callback. The callback is read
 * only when the download finishes, so setCallback should be called right after construction. Any
 * failure along the way is logged or swallowed, and the callback is then not called.
 */
package com.app.Instagram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bk.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaDownloader {

    /**
     * Resolves the app name string and the storage directories while the download runs.
     */
    Context context;
    /**
     * Read in deliverResult when the download finishes; while it is still null the file is saved
     * but nobody is told.
     */
    DownloadCallback callback;

    public MediaDownloader(Context context,String url) {
        this.context=context;
        // Starts the asynchronous chain at once; the constructor returns before any network work
        // is done.
        fetchMedia(url);
    }

    private void fetchMedia(String url) {
        try {
            JsonFetchTask jsonFetchTask = new JsonFetchTask();
            jsonFetchTask.execute(url);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback=callback;
    }

    public interface DownloadCallback {
        /**
         * Called on the UI thread with the saved file and whether it came from the video branch;
         * never called with a null file.
         */
        void onFileReady(File file,boolean isVideo);
    }

    public class JsonFetchTask extends AsyncTask<String, Void, String> {

        /**
         * Navigates graphql then shortcode_media; a missing key throws JSONException, which the
         * catch logs, so no download starts. display_resources is read before the branch, so its
         * absence stops videos too. A video uses video_url, and an image uses the first entry: for
         * [{"src":"a"},{"src":"b"}], "a" is downloaded. isVideo is passed as "true" or "false"
         * text because every AsyncTask param here is a String.
         */
        private void handleJson(String jsonText) {
            try {
                String mp4Url = "";
                JSONObject jsonObject = new JSONObject(jsonText);
                JSONObject graphQlObject=jsonObject.getJSONObject("graphql");
                JSONObject shortCodeMediaObject=graphQlObject.getJSONObject("shortcode_media");
                boolean isVideo=shortCodeMediaObject.getBoolean("is_video");
                JSONArray displayResources=shortCodeMediaObject.getJSONArray("display_resources");
                if(isVideo) {
                    mp4Url=shortCodeMediaObject.getString("video_url");
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(mp4Url,String.valueOf(isVideo));
                } else {
                    // An image post with an empty display_resources array ends quietly, with no
                    // download and no callback.
                    if(displayResources.length()<=0) {
                        return;
                    }
                    JSONObject imageObject=(JSONObject)displayResources.get(0);
                    String imageUrl=imageObject.getString("src");
                    DownloadTask downloadTask = new DownloadTask();
                    downloadTask.execute(imageUrl,String.valueOf(isVideo));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... urls) {
            String jsonResponse = null;
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("GET");
                con.setReadTimeout(10000);
                con.setConnectTimeout(15000);
                con.setDoOutput(true);
                con.connect();
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = in.readLine()) != null)
                    builder.append(line + "\n");
                in.close();
                jsonResponse=builder.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return jsonResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e(" Json Response", "" + result);
            if (result != null) {
                handleJson(result);
            }
        }

    }

    /**
     * Saves the media file off the UI thread and hands it to the callback; the isVideo field
     * carries the kind from doInBackground to onPostExecute.
     */
    private class DownloadTask extends AsyncTask<String, Void, File> {

        boolean isVideo;

        @Override
        protected File doInBackground(String... params) {
            System.out.println("doInBackground");
            // parseBoolean gives true only for "true", in any case; any other text takes the image
            // path.
            isVideo=Boolean.parseBoolean(params[1]);
            if(isVideo) {
                return downloadVideo(params[0]);
            } else {
                return downloadImage(params[0]);
            }
        }

        @Override
        protected void onPostExecute(File result) {
            deliverResult(result);
        }


        /**
         * Saves into a folder named after the app at the external storage root, creating it if
         * missing. The name is v_ plus the current milliseconds plus the extension of the URL
         * path. Example: /x/clip.mp4 gives ".mp4", while in /x.y/clip the last dot comes before
         * the last slash, so the extension is empty. An IOException returns null, so no callback
         * fires.
         */
        private File downloadVideo(String mediaUrl) {
            try {
                File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name)+"/");
                if (!path.exists()) {
                    path.mkdirs();
                }

                String videoPath = new URL(mediaUrl).getPath();
                int dot = videoPath.lastIndexOf(".");
                String extension = dot > videoPath.lastIndexOf("/") ? videoPath.substring(dot) : "";
                File savedVideo = new File(path, "v_" + System.currentTimeMillis()+extension);
                if(savedVideo.exists()) {
                    savedVideo.delete();
                }

                URL videoUrl = new URL(mediaUrl);
                int fileLength=videoUrl.openConnection().getContentLength();
                DataInputStream input = new DataInputStream(videoUrl.openStream());
                // getContentLength returns -1 when the length is unknown; max(...,0) keeps the
                // initial capacity non-negative, and the buffer grows as bytes arrive.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.max(fileLength, 0));
                byte[] chunk = new byte[8192];
                for (int count; (count = input.read(chunk)) != -1; ) {
                    bytes.write(chunk, 0, count);
                }
                byte[] buffer = bytes.toByteArray();
                input.close();
                DataOutputStream output = new DataOutputStream(new FileOutputStream(savedVideo));
                output.write(buffer);
                output.flush();
                output.close();
                return savedVideo;
            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Decodes the response into a Bitmap and re-encodes it as JPEG at quality 100 into the
         * app's external Pictures directory, named app name + milliseconds + ".jpg". If decoding
         * yields null, nothing is written and null is returned, so the callback does not fire.
         */
        public File downloadImage(String link) {
            File file = null;
            try {
                URL url = new URL(link);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                input.close();
                connection.disconnect();
                if (bitmap != null) {

                    file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getResources().getString(R.string.app_name)+System.currentTimeMillis()+".jpg");
                    if(file.exists()) {
                        file.delete();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                file = null;
            }
            return file;
        }

        /**
         * Runs on the UI thread and skips null results (failures) as well as a missing callback.
         */
        protected void deliverResult(final File file) {
            if(file != null) {
                Log.e("e", "Got a Final File String");
                if (callback != null) {
                    callback.onFileReady(file,isVideo);
                }
            }
        }
    }

}
