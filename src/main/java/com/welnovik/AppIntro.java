/*
 * Shows a fixed title over a fixed text. Both come from two fields, so a subclass can swap them,
 * and up navigation just finishes the screen.
 */
package com.welnovik;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * About screen, opened from the options menu: a title with the up arrow over a short text.
 */
public class AppIntro extends AppCompatActivity {

    /**
     * Read only in onCreate, which runs after a subclass's instance initialiser, so the values
     * SupportUs sets are the ones shown.
     */
    String title = "About";
    String text = "Pair and connect Bluetooth devices, store buttons with their Bluetooth and voice "
            + "commands, and send those commands by tapping a button, by voice or as typed text.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Toolbar toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((TextView)findViewById(R.id.txtInfo)).setText(text);
    }

    /**
     * No parent intent is built; returning true marks the up event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
