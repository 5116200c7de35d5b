/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and stores an uppercase hex MD5 of the device's Android ID in deviceIdHash. It also
 * configures the image loader with an identity URI adapter and logcat output off, and registers a
 * named spec with two error drawables. The static isNetworkConnected reads that static context, so
 * it works only after onCreate has run.
 */
package com.bk.Activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.bk.R;
import com.theartofdev.fastimageloader.adapter.IdentityAdapter;
import com.theartofdev.fastimageloader.FastImageLoader;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ApplicationLoader extends Application {

    public static String deviceIdHash;
    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network the result is false.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when the MD5 algorithm is unavailable, so callers get an empty string
        // instead of an exception.
        return "";
    }

    public static Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
       deviceIdHash =  md5(androidId).toUpperCase();

        FastImageLoader.init(this)
                .setDefaultUriEnhancer(new IdentityAdapter())
                .setWriteLogsToLogcat(false)
                .setLogLevel(Log.DEBUG)
                .setDebugIndicator(false);
        FastImageLoader.buildSpec("ImageSpec")
                .setErrorDrawables(R.drawable.image_error_icon, R.drawable.broken_image_icon)
                .build();
    }
}
