/*
 * Opens EditButton's form for a new button and retitles it.
 */
package com.welnovik;

import android.os.Bundle;
import android.widget.EditText;

/**
 * The new-button twin of EditButton: the same fields, checks and toasts. Id 0 makes its save an
 * insert, and no stored button fills the fields.
 */
public class AddButton extends EditButton {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put before super.onCreate so that EditButton's setup already sees id 0.
        getIntent().putExtra("Sr", 0);
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle("Add Button");
        ((EditText)findViewById(R.id.txtbtnOrder)).setText("");
    }
}
