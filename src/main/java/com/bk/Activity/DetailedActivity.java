/*
 * Shows one category of short texts as swipeable pages. onCreate maps the MAIN_CATEGORY and
 * CATEGORY_ID extras to a title and an asset file, and readMessages splits that file into
 * messages. The list is shuffled and handed to the pager adapter, and the copy, share and
 * navigation handlers read the message at the pager's current index from that same list. An
 * interstitial ad is created and preloaded in onCreate and offered on every sixth page selection,
 * with a separate banner loaded at the bottom.
 */
package com.bk.Activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bk.R;
import com.bk.adapters.ShayariPagerAdapter;
import com.bk.model.Message;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailedActivity extends AppCompatActivity {

    ShayariPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Shuffled list given to the adapter; the copy, share and navigation handlers index into it
     * with the pager's current item.
     */
    List<Message> messages;
    /**
     * Base category title, kept so each page selection can append the position counter to it.
     */
    String title;
    /**
     * Values from the launching intent; mainCategory picks the group of asset files and categoryId
     * picks the file within that group.
     */
    int categoryId,mainCategory;
    AdView adView;
    /**
     * Created by createInterstitialAd in onCreate; loadInterstitialAd dereferences it without a
     * null check, so no load may be attempted before creation.
     */
    private InterstitialAd interstitialAd;
    /**
     * Counts page selections starting at 1, so the sixth selection is the first one that tries to
     * show an interstitial.
     */
    int pageChangeCount = 1;

    /**
     * Reads the whole asset into memory byte by byte, decodes it with the platform default charset
     * and splits it into messages on the ";;;" separator. Each piece is trimmed and blank pieces
     * are dropped, so "a;;; ;;;b" yields two messages, "a" and "b". If the asset cannot be opened
     * or read, the stack trace is printed and an empty list is returned.
     */
    private List<Message> readMessages(String filename){

        List<Message> messages = new ArrayList<>();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            InputStream inputStream = getAssets().open(filename);
            int i = -1;
            while ((i = inputStream.read()) != -1) {
                outputStream.write(i);
            }
            inputStream.close();
            String completeString = outputStream.toString();
            String[] allMessages = completeString.split(";;;");
            for (int j = 0; j < allMessages.length; j++) {
                Message m = new Message();
                m.setText(allMessages[j].trim());
                if (m.getText().length() > 0) {
                    messages.add(m);
                }
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return  messages;
    }
    /**
     * Shows the interstitial only if one is ready; otherwise this call shows nothing and just
     * starts a load, so a later trigger can use the loaded ad.
     */
    private void showInterstitialAd(){
        // Show Interstitial Ad
        if(interstitialAd != null && interstitialAd.isLoaded()){
            interstitialAd.show();
        }else{
            loadInterstitialAd();
        }
    }
    /**
     * Starts a request only when no load is in flight and no ad is waiting, so repeated calls do
     * not stack requests.
     */
    private void loadInterstitialAd() {
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }
    /**
     * Create the interstitial ad and set the ad listener.
     */
    private InterstitialAd createInterstitialAd() {
        // Assigns the field as well as returning it, so the caller's assignment in onCreate stores
        // the same object.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener(){
            // Load success and failure need no handling here, because showInterstitialAd checks
            // isLoaded itself and starts a new load when nothing is ready.
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
            @Override
            public void onAdClosed() {
                // Reloading right after a close lets the next sixth page selection find an ad
                // ready.
                loadInterstitialAd();
            }
        });
        return interstitialAd;
    }

    /**
     * Moves one page back; on the first page (index 0) it does nothing, and any exception is
     * printed and the tap is ignored.
     */
    public void backButtonClicked(View view){
        try {
            int currentPosition = viewPager.getCurrentItem();
            if(currentPosition > 0){
                viewPager.setCurrentItem(currentPosition-1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the current message plus the fixed app-link suffix to the clipboard under the label
     * "SMS-Status" and confirms with a long toast.
     */
    public void copyButtonClicked(View view){

        try {
            int currentPosition = viewPager.getCurrentItem();
            // Throws when the list is empty, for example when the asset could not be read; the
            // catch turns that into a printed stack trace.
            Message message = messages.get(currentPosition);
            String shareBody = message.getText() + " \n \n हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";

            ClipboardManager  clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("SMS-Status", shareBody);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "Message copied", Toast.LENGTH_LONG).show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void nextButtonClicked(View view){
        try {
            // Moves one page forward from the pager's current index.
            int currentPosition = viewPager.getCurrentItem();
            if(currentPosition < messages.size()){
                viewPager.setCurrentItem(currentPosition+1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Shows the up arrow; tapping it reaches onOptionsItemSelected, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Both extras default to 0 when absent, so a bare intent opens the first shayari category,
        // love.txt.
        categoryId = getIntent().getIntExtra("CATEGORY_ID", 0);
        mainCategory = getIntent().getIntExtra("MAIN_CATEGORY",0);

        // Every branch below assigns filename, including each default case, so it is always set
        // before readMessages.
        String filename;
        title = "Shayari";

        // mainCategory 0 selects shayari files, 1 selects SMS files and any other value selects
        // status files. An unknown categoryId falls to that group's default, for example
        // mainCategory 1 with categoryId 42 loads sms_other.txt.
        if(mainCategory == 0){

            switch (categoryId){

                case 0:
                   title = getString(R.string.title_section1);
                    filename = "love.txt";
                    break;
                case 1:
                    title = getString(R.string.title_section0);
                    filename = "new_shayari.txt";
                    break;
                case 2:
                    title = getString(R.string.title_section10);
                    filename = "Dosti.txt";
                    break;
                case 3:
                    title = getString(R.string.title_section13);
                    filename = "Ishq.txt";
                    break;
                case 4:
                    title = getString(R.string.title_section14);
                    filename = "Laugh.txt";
                    break;
                case 5:
                    title = getString(R.string.title_section12);
                    filename = "HappyBirthday.txt";
                    break;
                case 6:
                    title = getString(R.string.title_section3);
                    filename = "Dard.txt";
                    break;
                case 7:
                    title = getString(R.string.title_section8);
                    filename = "Sharabi.txt";
                    break;
                case 8:
                    title = getString(R.string.title_section9);
                    filename = "Shubkamnya.txt";
                    break;
                case 9:
                    title = getString(R.string.title_section2);
                    filename = "Bewafa.txt";
                    break;
                default:
                    title = getString(R.string.title_section_other);
                    filename = "other.txt";
                    break;
            }
        }else if(mainCategory == 1){

            switch (categoryId){
                case 0:
                    title = getString(R.string.title_sms1);
                    filename = "sms_love.txt";
                    break;
                case 1:
                    title = getString(R.string.title_sms4);
                    filename = "sms_dosti.txt";
                    break;
               case 2:
                   title = getString(R.string.title_sms3);
                   filename = "sms_clg.txt";
                   break;
                case 3:
                    title = getString(R.string.title_sms8);
                    filename = "sms_jokes.txt";
                    break;
                case 4:
                    title = getString(R.string.title_sms7);
                    filename = "sms_jivan.txt";
                    break;
                case 5:
                    title = getString(R.string.title_sms5);
                    filename = "sms_inspire.txt";
                    break;
                case 6:
                    title = getString(R.string.title_sms6);
                    filename = "sms_intajar.txt";
                    break;
                case 7:
                    title = getString(R.string.title_sms2);
                    filename = "sms_bevfa.txt";
                    break;
                case 8:
                    title = getString(R.string.title_sms9);
                    filename = "rajniknat_sms.txt";
                    break;
                case 9:
                    title = getString(R.string.title_sms10);
                    filename = "santa_banta_sms.txt";
                    break;
                case 10:
                    title = getString(R.string.title_sms11);
                    filename = "pappu_sms.txt";
                    break;
                default:
                    title = getString(R.string.title_sms_other);
                    filename = "sms_other.txt";
                    break;
            }
        }else {
            switch (categoryId){
                case 0:
                    title = getString(R.string.title_status2);
                    filename = "status_mohabat.txt";
                    break;
                case 1:
                    title = getString(R.string.title_status5);
                    filename = "status_dosti.txt";
                    break;
                case 2:
                    title = getString(R.string.title_status9);
                    filename = "status_romantic.txt";
                    break;
                case 3:
                    title = getString(R.string.title_status3);
                    filename = "status_attitude.txt";
                    break;
                case 4:
                    title = getString(R.string.title_status6);
                    filename = "status_jindagi.txt";
                    break;
                case 5:
                    title = getString(R.string.title_status4);
                    filename = "status_dard.txt";
                    break;
                case 6:
                    title = getString(R.string.title_status7);
                    filename = "status_judai.txt";
                    break;
                case 7:
                    title = getString(R.string.title_status8);
                    filename = "status_inspire.txt";
                    break;
                case 8:
                    title = getString(R.string.title_status10);
                    filename = "status_yadde.txt";
                    break;
                default:
                    // In the status group the default case maps to a named category file rather
                    // than an "other" file.
                    title = getString(R.string.title_status1);
                    filename = "status_bevfa.txt";
                    break;
            }
        }

        if(title != null){
            getSupportActionBar().setTitle(title);
        }

        // Must run before the adapter is built, since the adapter and the button handlers work on
        // this same list.
        messages = readMessages(filename);

        // Shuffling in place before the adapter sees the list gives a new order on each launch
        // while pager indices and list indices stay in step.
        Collections.shuffle(messages);

        viewPager = (ViewPager) findViewById(R.id.pager);

        adapter = new ShayariPagerAdapter(this, messages);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int position) {

            }
            @Override
            public void onPageSelected(int position) {
                // Checked before the increment, so shows are attempted on the 6th, 12th, 18th
                // selection and so on; when no ad is ready the call starts a load instead.
                if(pageChangeCount % 6 == 0){
                    showInterstitialAd();
                }
                pageChangeCount ++;
                // position is zero-based. For example, the first page of 50 messages shows "title
                // - 1/50".
                String newTitle = title + " - "+ (position + 1) + "/" + messages.size();
                getSupportActionBar().setTitle(newTitle);
            }
        });

        // Create the interstitial ad and load it
        interstitialAd = createInterstitialAd();
        // Works only after the assignment above, because loadInterstitialAd dereferences the field
        // without a null check.
        loadInterstitialAd();

        // The banner gets its own request, independent of the interstitial's load and show cycle.
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detailed,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes for any menu item, including the up arrow, so every entry in menu_detailed
        // closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the system chooser with the current message plus the app-link suffix as plain text,
     * subject "SMS-Status"; an empty list makes messages.get throw, which is caught and printed.
     */
    public void shareButtonClicked(View view){

        try {

            int currentPosition = viewPager.getCurrentItem();

            Message message = messages.get(currentPosition);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = message.getText() + " \n \n हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "SMS-Status");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Sends the current message straight to the first resolved activity whose package name starts
     * with com.whatsapp by making the intent explicit. When none resolves, a toast reports it
     * instead of falling back to the chooser.
     */
    public void whatsappButtonClicked(View view){
        try {
            int currentPosition = viewPager.getCurrentItem();

            Message message = messages.get(currentPosition);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String text = message.getText() + " \n \n हिंदी कलेक्शन - https://play.google.com/store/apps/details?id=com.top.hindi.shayari.new.latestshayari";
            intent.putExtra(Intent.EXTRA_TEXT, text);

            PackageManager pm = getApplicationContext().getPackageManager();
            List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
            boolean appNotFound = true;

            // queryIntentActivities lists the activities that accept a plain-text SEND; the loop
            // stops at the first match, so with several matching packages the first one in that
            // list wins.
            for(ResolveInfo app : activityList) {
                if (app.activityInfo.packageName.startsWith("com.whatsapp")) {
                    ComponentName name = new ComponentName(app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // setFlags replaces any flags set earlier; NO_HISTORY keeps the target
                    // activity off the back stack once the user leaves it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setComponent(name);
                    appNotFound = false;
                    break;
                }
            }

            if (!appNotFound) startActivity(intent); //if no app is available open an error ...
            else{
                Toast.makeText(this, "Whats App not installed", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
