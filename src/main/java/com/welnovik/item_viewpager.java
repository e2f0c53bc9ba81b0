/*
 * Activity that only shows the activity_item_viewpager layout and adds no behaviour of its own.
 */
package com.welnovik;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class item_viewpager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_viewpager);
    }
}
