package com.bk.Support;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class StoragePermissions {

    /**
     * True when WRITE_EXTERNAL_STORAGE is granted; otherwise asks for it when the context is an
     * Activity, and returns false.
     */
    public static boolean checkStoragePermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
            return true;
        // Only an Activity can show the request dialog; any other context just gets false.
        if (context instanceof Activity)
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        // The request is asynchronous, so false is returned before the user answers.
        return false;
    }
}
