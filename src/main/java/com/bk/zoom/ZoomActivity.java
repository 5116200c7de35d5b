/*
 * Shows a full-screen activity whose only view is a TargetImageView built in code. The view loads
 * the image named by the url and specKey extras that start puts on the Intent.
 */
package com.bk.zoom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.theartofdev.fastimageloader.target.TargetImageView;

/**
 * Shows one image whole, full screen.
 */
public class ZoomActivity extends AppCompatActivity {

    public static void start(Activity activity, String url, String specKey, String altSpecKey) {
        Intent intent = new Intent(activity, ZoomActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("specKey", specKey);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_FULLSCREEN hides the status bar for this window; GalleryTest checks that this flag
        // is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        TargetImageView imageView = new TargetImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(Color.BLACK);
        setContentView(imageView);
        // Both values come from the extras set in start. If an Intent lacks them, getStringExtra
        // returns null for that value.
        imageView.loadImage(getIntent().getStringExtra("url"), getIntent().getStringExtra("specKey"));
    }
}
