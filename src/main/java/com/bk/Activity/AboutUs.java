/*
 * Shows the static about screen by inflating the about layout when the activity is created,
 * holding no state of its own.
 */
package com.bk.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bk.R;

public class AboutUs extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

    }
}
