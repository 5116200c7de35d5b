/*
 * Shows one message passed in the launching Intent full screen, with buttons to copy it, share it
 * through any app, or send it straight to one chosen messaging app. onCreate reads the "msg",
 * "tag" and "position" extras, fills the views and picks a pair of images by position. It then
 * binds each button to a method that appends a fixed store link to the message. The toolbar's Up
 * arrow, and any other options item, closes the screen.
 */
package com.bk.OnlineModule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bk.R;

import java.util.List;

public class FullMessageActivity extends AppCompatActivity {
    /**
     * Set once in onCreate from the layout; imageView and decorImageView show the image pair
     * chosen by position.
     */
    ImageView decorImageView,imageView;
    TextView messageText;
    RelativeLayout copyButton,whatsappButton,shareButton;
    /**
     * Puts the message plus the store link on the clipboard under the label "SMS-Status", then
     * toasts the message alone; any failure is only logged.
     */
    public void copyButtonClicked(String msg) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SMS-Status", msg+" \n https://play.google.com/store/apps/details?id=com.example.sampleapp");
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this,msg,Toast.LENGTH_LONG).show();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullmessage);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        // Final so the click listeners below can capture it; if the extra is missing it is null,
        // and string concatenation then turns it into the text "null".
        final String msg=getIntent().getStringExtra("msg");
        String tag=getIntent().getStringExtra("tag");
        TextView tagText=(TextView)findViewById(R.id.htag);
        messageText=(TextView)findViewById(R.id.msg);
        ImageView background=(ImageView)findViewById(R.id.main_background);
        imageView=(ImageView)findViewById(R.id.imageView);
        decorImageView=(ImageView)findViewById(R.id.imageView2);
        // The tag view and the message view both show msg; the tag extra goes to the author view
        // instead.
        tagText.setText(msg);
        messageText.setText(msg);
        background.setBackgroundResource(R.drawable.shareme_background1);
        ((TextView)findViewById(R.id.author)).setText(tag);
        messageText.setMovementMethod(new ScrollingMovementMethod());
        copyButton=(RelativeLayout) findViewById(R.id.c_share);
        whatsappButton=(RelativeLayout)findViewById(R.id.wa_share);
        shareButton=(RelativeLayout)findViewById(R.id.share);
        // Defaults to 0 when the extra is absent.
        int pos=getIntent().getIntExtra("position",0);

        // Cycles through six image pairs, so positions 0, 6 and 12 look alike; position 8 gives 8
        // % 6 = 2, the third pair. A negative position leaves a negative remainder that matches no
        // case, so the layout's own images stay.
        switch (pos%6) {
            case 0:{
                imageView.setImageResource(R.drawable.ic_img_1);
                decorImageView.setImageResource(R.drawable.coat);
                break;
            }

            case 1: {
                imageView.setImageResource(R.drawable.ic_img_2);
                decorImageView.setImageResource(R.drawable.boat);
                break;
            }

            case 2: {
                imageView.setImageResource(R.drawable.ic_img_3);
                decorImageView.setImageResource(R.drawable.cloud);
                break;
            }

            case 3: {
                imageView.setImageResource(R.drawable.ic_img_4);
                decorImageView.setImageResource(R.drawable.bucket);
                break;
            }

            case 4: {
                imageView.setImageResource(R.drawable.ic_img_5);
                decorImageView.setImageResource(R.drawable.sun);
                break;
            }

            case 5: {
                imageView.setImageResource(R.drawable.ic_img_6);
                decorImageView.setImageResource(R.drawable.cap);
                break;
            }

        }

        Log.e("H","Height "+messageText.getHeight());

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyButtonClicked(msg);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsappButtonClicked(msg);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareButtonClicked(msg);
            }
        });

    }

    /**
     * Every menu item, including the Up arrow, closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("H","Height "+messageText.getHeight());
    }

    /**
     * Lets the user pick any app that accepts plain text; the subject and body go in the standard
     * extras, and failures are only logged.
     */
    public void shareButtonClicked(String msg) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBody = msg+" \n https://play.google.com/store/apps/details?id=com.example.sampleapp";
            String shareSub = "SMS-Status";
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Finds the first activity that handles a plain-text send and whose package starts with the
     * checked prefix, and targets its component directly. The launcher category and the new-task
     * and no-history flags are added only when a match is found. If nothing matches, a toast says
     * so and nothing is launched.
     */
    public void whatsappButtonClicked(String msg) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, msg+"\n https://play.google.com/store/apps/details?id=com.example.sampleapp");
            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> appsList = pm.queryIntentActivities(shareIntent, 0);
            boolean whatsAppFound=false;
            // Order follows queryIntentActivities, and the break keeps the first match.
            for (ResolveInfo info : appsList) {
                if(info.activityInfo.packageName.startsWith("com.whatsapp")) {
                    ComponentName name=new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                    shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_NO_HISTORY);
                    shareIntent.setComponent(name);
                    whatsAppFound=true;
                    break;
                }
            }
            if(whatsAppFound) {
                startActivity(shareIntent);
            } else {
                Toast.makeText(this,"Whats App not installed",Toast.LENGTH_SHORT).show();
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
}
