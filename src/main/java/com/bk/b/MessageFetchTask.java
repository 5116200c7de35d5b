/*
 * Fetches messages from the server in the background and hands them, as ChatMessage objects, to a
 * registered ResultCallback on the UI thread. doInBackground calls sendRequest, which picks the
 * endpoint from type: 100 for birthday, 101 for anniversary and any other value for top messages.
 * sendRequest posts either the token or the id through ApiClient and passes a 200 response body to
 * parseResponse. parseResponse fills results and sets success, or else records errorMessage.
 * onPostExecute then dismisses any showing progress dialog and calls the callback only when
 * success is true, so setCallback has to be called before the task finishes.
 */
package com.bk.b;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.bk.OnlineModule.model.ChatMessage;
import com.bk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageFetchTask extends AsyncTask
{
    /**
     * Becomes true only after a non-empty data array has been parsed; showResult delivers results
     * only when it is true.
     */
    private boolean success = false;
    private String errorMessage;
    private ArrayList<Object> results;
    private Context context;
    private long id;
    private String token;

    private int type = 0;
    private Activity activity;

    /**
     * Read from the server.url system property, falling back to a built-in default; endpoint paths
     * from string resources are appended directly, so the base needs its trailing slash.
     */
    private static String BASE_URL = System.getProperty("server.url", "https://203.0.113.10:8443/");

    private ProgressDialog progressDialog;

    private ResultCallback callback;

     /**
      * type both selects the endpoint in sendRequest and is stamped onto every ChatMessage built
      * in parseResponse.
      */
     public MessageFetchTask(Activity activity, long id, int type)
     {
        this.activity = activity;
        this.id = id;
        this.type = type;
        Log.e("Con", "Top Request Called");
    }

    public interface ResultCallback
    {
        void onResults(ArrayList<Object> results);
    }

    /**
     * Handles two response shapes. With a token, only the integer error field is read, and 0
     * stores Token=true in the LastSelectedTabIndex preferences. Without a token, each data entry
     * becomes a ChatMessage built from its m text and its id.
     */
    private void parseResponse(String body)
    {

            org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();

            try
            {
                org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) parser.parse(body);

                if (token != null)
                {
                    int code = ((Integer) jsonObject.get("error")).intValue();

                    if(code == 0)
                    {
                        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("LastSelectedTabIndex", Context.MODE_PRIVATE);

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("Token", true);
                        editor.commit();
                        Log.e("TextNS", "Token Send ");
                    }
                }
                else
                {
                    org.json.simple.JSONArray dataArray = (org.json.simple.JSONArray) jsonObject.get("data");

                    // An empty array leaves success false and results untouched, so no callback
                    // fires; only the error message is recorded.
                    if (dataArray.size() != 0)
                    {
                        results = new ArrayList<Object>();

                        for (int i = 0; i < dataArray.size(); i++) {
                            org.json.simple.JSONObject o = (org.json.simple.JSONObject) dataArray.get(i);

                            ChatMessage message = new ChatMessage();
                            message.setText(o.get("m").toString());
                            // The id goes through toString before parseInt, so numeric and string
                            // ids both parse; a non-numeric id throws into the general catch,
                            // leaving success false and results partly filled.
                            message.setId(Integer.parseInt(o.get("id").toString()));
                            message.setType(type);

                            results.add(message);
                        }

                        success = true;
                    }
                    else
                        setErrorMessage("Concurrent verifications to the same number are not allowed");
                }
            }
            catch (org.json.simple.parser.ParseException e)
            {
                e.printStackTrace();
                setErrorMessage(e.getMessage());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                setErrorMessage(e.getMessage());
            }
    }

    private void setErrorMessage(String msg)
    {
        errorMessage = msg;
    }

    /**
     * Always returns null; its outcome lives in success, results and errorMessage, which
     * showResult reads afterwards.
     */
    protected String sendRequest(Void... params)
    {
        ApiClient http = new ApiClient();
        org.json.simple.JSONObject post = new org.json.simple.JSONObject();
        HashMap<String, String> data = new HashMap<String, String>();

        //for token
        if(token != null)
            data.put("token",  "" + token);
        else
            data.put("id",  "" +id);

        // The request body has exactly one key, token when one is present and id otherwise,
        // matching the branch parseResponse takes.
        post.putAll(data);

        try
        {
            String url;

            if (type == 100)
                url = BASE_URL + activity.getResources().getString(R.string.URL_TOP_BIRTHDAY);
            else if (type == 101)
                url = BASE_URL + activity.getResources().getString(R.string.URL_TOP_ANNIVERSARY);
            else
                url = BASE_URL + activity.getResources().getString(R.string.URL_TOP_MESSAGES);

            HttpResponse httpResponse = http.execute(url, 2, post);

            Log.e("R", "Request : " + data.toString());

            // A null response skips this block with no error message set, and success stays false.
            if (httpResponse != null)
            {
                // Any other status skips parsing and records a network-status message instead.
                if (httpResponse.getStatusCode() == 200)
                {
                    Log.e("TextNS", "Top API Response : " + httpResponse.getBody());

                    parseResponse(httpResponse.getBody());
                }
                else
                    setErrorMessage("Check network status.");
            }
        }
        catch (Exception e)
        {
            setErrorMessage(e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    public void setCallback(ResultCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Closes the progress dialog if one is showing, then delivers results; on failure the callback
     * is not called and errorMessage stays inside this task.
     */
    protected void showResult(String msg)
    {
        super.onPostExecute(msg);

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();

        if (callback != null && success)
            callback.onResults(results);

    }

    @Override
     protected Object doInBackground(Object[] args)
    {
        // Runs on a worker thread, so the network call and JSON parsing stay off the UI thread.
        return sendRequest();
    }

    @Override
     protected void onPostExecute(Object arg0) {
        // sendRequest always returns null, so arg0 is null here and the String cast cannot fail.
        showResult((String)arg0);
    }

    @Override
     protected void onPreExecute()
    {
        super.onPreExecute();

    }
}
