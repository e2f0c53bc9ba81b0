/*
 * Shows every button record from ButtonDatabaseHelper in a vertical RecyclerView and lets the user
 * add, edit or delete them, with a banner ad in the layout. onCreate creates the storage helper
 * before calling loadButtons, which rebuilds the whole adapter from the database each time it
 * runs. Each row's options popup either deletes the record and reloads the list in place, or opens
 * EditButton with the record's id. Coming back to this screen from another activity triggers
 * onRestart, which recreates the activity so the list is read again.
 */
package com.welnovik;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.welnovik.adapter.ButtonAdapter;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.database.ButtonDatabaseHelper;

import java.util.ArrayList;

public class ButtonSettings extends AppCompatActivity  {

    RecyclerView recyclerView;
    ButtonAdapter adapter;
    ButtonDatabaseHelper storage;
    /**
     * The model type is written out in full because its simple name clashes with this activity's
     * own class name.
     */
    ArrayList<com.welnovik.bluetooth.ButtonSettings> buttons;

    private Toolbar toolbar;


    // Add Facebook Banner Ad
    private AdView adView;



    /**
     * Starts AddButton with no extras; the view argument comes from the click lambda and is not
     * read.
     */
    private void openAddButton(View v){
        Intent addIntent=new Intent(getApplicationContext(),AddButton.class);
        startActivity(addIntent);
    }

    /**
     * Replaces the adapter rather than updating it, so each call shows the current database
     * contents; an exception is only printed, and whatever adapter was set before stays in place.
     */
    public void loadButtons(){
        try{
            buttons=storage.getAllButtons();

            adapter=new ButtonAdapter(buttons, getApplication(), new ButtonAdapter.ButtonListener() {
                @Override
                public void onItemAction(com.welnovik.bluetooth.ButtonSettings btnObj, ButtonAdapter.ButtonViewHolder viewHolder) {
                    // The popup is anchored to the row's options text view, so it opens beside the
                    // tapped row.
                    PopupMenu popupMenu = new PopupMenu(getApplicationContext(), viewHolder.optionsText);
                    popupMenu.inflate(R.menu.btnlistmenu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.delete:
                                    storage.deleteButton(btnObj.id);
                                    // Reloading rebuilds the adapter, which is how the deleted row
                                    // leaves the screen.
                                    loadButtons();
                                    break;
                                case R.id.edit:
                                    Intent edit = new Intent(getApplicationContext(), EditButton.class);
                                    // EditButton reads this value back with getInt under the same
                                    // "Sr" key.
                                    edit.putExtra("Sr", btnObj.id);
                                    startActivity(edit);

                                    break;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            });
            recyclerView.setAdapter(adapter);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_settings);



        // Setup Toolbar...
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Button Settings");
        setSupportActionBar(toolbar);

        // Shows the up arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        recyclerView=findViewById(R.id.recyclerviewaqi);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);


        // Must be assigned before loadButtons below, which reads from it.
        storage=new ButtonDatabaseHelper(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        loadButtons();


        TextView addButton=findViewById(R.id.txtaddbutton);
        BluetoothUtils.setTouchHighlight(addButton);
        addButton.setOnClickListener((e)->{
            openAddButton(e);
        });



        // Facebook Ad code
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, BluetoothUtils.getAppId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);


        // The ad is requested only after its view has been added to the container.
        adView.loadAd();
    }




    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Finishing and relaunching the same intent rebuilds the screen, so changes made in AddButton
     * or EditButton show up on return.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        finish();
        startActivity(getIntent());
    }



}
