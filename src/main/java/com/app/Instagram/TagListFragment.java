/*
 * Fetches a JSON tag list from the server with Volley, turns it into TagInfo objects and shows
 * them in a RecyclerView through TagAdapter, with a banner ad below. loadTags sends the request,
 * and on success parseTags builds the list. showTags then stores it in tagList and attaches the
 * adapter; the error listener instead hides the spinner and shows a toast. Because tagList
 * outlives the view, onCreateView calls loadTags only while tagList is still null, and otherwise
 * rebuilds the list from the stored one.
 */
package com.app.Instagram;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bk.Activity.ApplicationLoader;
import com.bk.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagListFragment extends Fragment {



    private RecyclerView recyclerView;
    public TagAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyText;

    /**
     * Stays null until the first successful parse; onCreateView uses null to decide whether a
     * network request is still needed.
     */
    private ArrayList<TagInfo> tagList;

    private AdView adView;

    // Makes every HTTPS connection check host names and certificates as the platform does by default.
    private void useDefaultCertificateChecks () {
        try {
            final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising with a null KeyStore makes the factory use the platform's default trust
            // store, so the first trust manager checks chains against the system's installed
            // certificate authorities.
            trustManagerFactory.init((KeyStore) null);
            final X509TrustManager defaultTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            // The wrapper verifier only delegates to the default verifier captured above.
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return defaultVerifier.verify(hostname, session);
                }
            });
            // Each of the three trust-manager methods forwards to the default manager, so a chain
            // the default rejects still throws CertificateException and fails the handshake.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null,
                    new X509TrustManager[]{new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            defaultTrustManager.checkClientTrusted(chain, authType);
                        }

                        @Override
                        public void checkServerTrusted(X509Certificate[] chain,
                                                       String authType) throws CertificateException {
                            defaultTrustManager.checkServerTrusted(chain, authType);
                        }

                        @Override
                        public X509Certificate[] getAcceptedIssuers() {
                            return defaultTrustManager.getAcceptedIssuers();
                        }
                    }},
                    new SecureRandom());

            // This sets the process-wide default for HttpsURLConnection, so it also applies to
            // connections opened elsewhere; loadTags runs it again on every call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
                    .getSocketFactory());
        } catch (Exception e) {
            // Any setup failure is only printed, and loadTags goes on to send its request.
            e.printStackTrace();
        }
    }

    private void  loadTags() {
        try {

            // A new request queue is created on each call; Volley delivers both listeners'
            // callbacks on the main thread, so they can touch views directly.
            RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());

            useDefaultCertificateChecks();
            StringRequest request = new StringRequest(Request.Method.GET,System.getProperty("server.url", "https://203.0.113.10:8443/") + "video/api/v1/getinsta/0", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseTags(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("e", error.toString());
                    // The error path hides both the placeholder and the spinner, leaving only the
                    // toast. tagList stays null, so a later onCreateView fetches again.
                    emptyText.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(emptyText.getContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();

                }
            }) {

                @Override
                public Map<String, String> getHeaders() {

                    // Only a Content-Type header is added; the GET itself carries no body.
                    Map<String, String> params = new HashMap<String,String>();
                    params.put("Content-Type", "application/json");
                    return params;
                }
            };
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void parseTags(String responseString) {
        // This local list shadows the field; the field is set only when showTags runs after the
        // whole array has been parsed.
        ArrayList<TagInfo> tagList = new ArrayList<>();
        try {

            JSONObject jsonObject = new JSONObject(responseString);
            // The response must be an object holding a tag_list array; a missing key or a wrong
            // type throws JSONException, which is printed and leaves the spinner showing.
            JSONArray jsonArray = jsonObject.getJSONArray("tag_list");
            for (int i = 0 ; i < jsonArray.length(); i++) {
                TagInfo tagInfo = new TagInfo();
                JSONObject tagObject = jsonArray.getJSONObject(i);
                // The parse key and both base URLs are read from the top-level object, not from
                // the array element, so every tag gets the same three values; only title, page and
                // type vary per element.
                tagInfo.setParseKey(jsonObject.getString("parse_key"));
                tagInfo.setPageUrl(jsonObject.getString("profile_parse_url"));
                tagInfo.setTagUrl(jsonObject.getString("tag_parse_url"));
                tagInfo.setTitle(tagObject.getString("tag_name"));
                tagInfo.setPage(tagObject.getString("tag_id_name"));
                tagInfo.setTagType(tagObject.getInt("tag_type"));
                tagList.add(tagInfo);
            }
            // showTags runs only after the loop, so one bad element discards the whole list.
            showTags(tagList);

        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                          Bundle bundle) {
        View rootView = inflater.inflate(R.layout.tag_list, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
         progressBar = (ProgressBar)rootView.findViewById(R.id.tag_loading);
        emptyText = (TextView) rootView.findViewById(R.id.empty_text);
        // MULTIPLY mode tints the indeterminate spinner drawable red.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        // On the first view creation the list is fetched; when the view is recreated while the
        // fragment instance survives, the stored list is shown without a new request.
        if (tagList == null) {
            loadTags();
            emptyText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        } else {
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // The activity is passed as the adapter's context because the adapter starts
            // WebPageActivity with it.
            adapter = new TagAdapter(getActivity(), tagList, recyclerView);
            recyclerView.setAdapter(adapter);
        }


        // The banner loads only when ApplicationLoader reports a connection. Otherwise the spinner
        // and placeholder are hidden, even if loadTags was just called above.
        if (ApplicationLoader.isNetworkConnected()) {
            adView = (AdView) rootView.findViewById(R.id.adView);

            final AdRequest adRequest = new AdRequest.Builder().build();

            adView.loadAd(adRequest);

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                // logEvent has an empty body, so none of these messages are recorded.
                private void logEvent(String message) {
                }

                public void onAdLoaded() {
                    logEvent("Ad loaded.");
                    // The banner becomes visible only once an ad has loaded.
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                    }

                }

                public void onAdFailedToLoad(int errorCode) {
                    logEvent(String.format("Ad failed to load with error code %d.", errorCode));
                    // A failed load immediately requests again with the same AdRequest.
                    adView.loadAd(adRequest);
                }

                public void onAdClosed() {
                    logEvent("Ad closed.");
                }

                public void onAdOpened() {
                    logEvent("Ad opened.");
                }

                public void onAdLeftApplication() {
                    logEvent("Ad left application.");
                }
            });
        } else {
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void showTags(ArrayList<TagInfo> tagInfoArrayList) {
        try {
            // Kept in the field so a later onCreateView can show the list again without
            // refetching.
            tagList = tagInfoArrayList;
            emptyText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // A new layout manager and adapter replace any previous ones each time, the same setup
            // onCreateView uses for a stored list.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            adapter = new TagAdapter(getActivity(), tagList, recyclerView);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        // adView is assigned only when the network was available in onCreateView, hence the null
        // checks in onResume and onPause.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }
}
