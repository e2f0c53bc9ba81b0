/*
 * Edits one saved button: the record id arrives as the "Sr" intent extra, the matching record is
 * loaded from ButtonDatabaseHelper and its fields fill the form. The update action checks the
 * fields in a fixed order, shows a toast for the first empty one and otherwise saves the trimmed
 * values back under the same id. A result of 1 closes the screen; any other result reports a
 * duplicate, and any exception is shown as a toast. Cancel and the toolbar's up arrow leave
 * without saving, and a banner ad is shown in the layout.
 */
package com.welnovik;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.database.ButtonDatabaseHelper;

public class EditButton extends AppCompatActivity {

    // Controls with help of class
    ButtonDatabaseHelper storage;
    BluetoothUtils utils;

    // Toolbar variable
    private Toolbar toolbar;


    // Add Facebook Banner Ad
    private AdView adView;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_button);

        // Setup Toolbar...
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Update Button");
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Facebook Ad code
        AudienceNetworkAds.initialize(EditButton.this);
        adView = new AdView(EditButton.this, BluetoothUtils.getAppId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();


        utils=new BluetoothUtils();
        EditText order=findViewById(R.id.txtbtnOrder);
        EditText deviceId=findViewById(R.id.txtDevicesID);
        EditText name=findViewById(R.id.txtBtnName);
        EditText vOn=findViewById(R.id.txtbtnVoiceOnCmd);
        EditText vOff=findViewById(R.id.txtbtnVoiceOffCmd);
        EditText bOn=findViewById(R.id.txtbtnBleOnCmd);
        EditText bOff=findViewById(R.id.txtbtnBleOffCmd);
        Spinner type=findViewById(R.id.txtBtnType);
        Bundle extras= getIntent().getExtras();
        // getInt returns 0 when the key is missing, and an id of 0 picks the "saved" message
        // rather than "updated" after a successful save.
        int id=extras.getInt("Sr");
        storage=new ButtonDatabaseHelper(getApplicationContext());
        // The helper looks records up by the id as a string, so an id of 7 is passed as "7".
        com.welnovik.bluetooth.ButtonSettings settings=storage.getButton(id+"");

        // Prefixing an empty string turns the numeric order into text for the field.
        order.setText("" +settings.orderBy);
        deviceId.setText(settings.bleDeviceId);
        name.setText(settings.name);
        bOn.setText(settings.bleOnCmd);
        bOff.setText(settings.bleOffCmd);
        vOn.setText(settings.voiceOnCmd);
        vOff.setText(settings.voiceOffCmd);
        // The spinner is moved to the entry matching the stored category through the shared
        // utility.
        int position=utils.findSpinnerPosition(type,settings.category);
        type.setSelection(position);

        TextView updateButton=findViewById(R.id.btnUpdate);
        BluetoothUtils.setTouchHighlight(updateButton);
        // Only one toast appears per tap, for the first empty field in the order name, voice on,
        // voice off, Bluetooth on, Bluetooth off, type, order, device ID.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    String btnName=name.getText().toString();
                    String btnVaOn=vOn.getText().toString();
                    String btnVaOff=vOff.getText().toString();
                    String btnOn=bOn.getText().toString();
                    String btnOff=bOff.getText().toString();
                    String btnType=String.valueOf(type.getSelectedItem());
                    String btnDeviceId=deviceId.getText().toString();
                    String btnOrder=order.getText().toString();

                    if(btnName==null || btnName.isEmpty())
                    {
                        utils.showToast("Provide Name",getApplicationContext());
                    }
                    else if(btnVaOn==null || btnVaOn.isEmpty())
                    {
                        utils.showToast("Provide Voice On Command.",getApplicationContext());
                    }
                    else if(btnVaOff==null || btnVaOff.isEmpty())
                    {
                        utils.showToast("Provide Voice Off Command.",getApplicationContext());
                    }
                    else if(btnOn==null || btnOn.isEmpty())
                    {
                        utils.showToast("Provide Bluetooth On Command.",getApplicationContext());
                    }
                    else if(btnOff==null || btnOff.isEmpty())
                    {
                        utils.showToast("Provide Bluetooth Off Command.",getApplicationContext());
                    }
                    else if(btnType==null || btnType.isEmpty())
                    {
                        utils.showToast("Select Button Type.",getApplicationContext());
                    }
                    else if(btnOrder==null || btnOrder.isEmpty())
                    {
                        utils.showToast("Select Order By.",getApplicationContext());
                    }
                    else if(btnDeviceId==null || btnDeviceId.isEmpty())
                    {
                        utils.showToast("Select Device ID.",getApplicationContext());
                    }
                    else{
                        // All text fields are trimmed before saving except type and order. A
                        // non-numeric order makes parseInt throw. The catch below shows that in a
                        // toast, and nothing is saved.
                        int saveResult=storage.saveButton(id,btnDeviceId.trim(),btnName.trim(),btnVaOn.trim(),btnVaOff.trim(),btnOn.trim(),btnOff.trim(),btnType,Integer.parseInt(btnOrder));
                        // 1 means the save went through; any other value, for example 0, shows the
                        // duplicate message and leaves the form open for correction.
                        if(saveResult==1)
                        {
                            utils.showToast(id==0 ? "Button saved successfully." : "Details updated successfully.",getApplicationContext());
                            finish();
                        }
                        else{
                            utils.showToast("Button Name, Bluetooth Command or Voice Command already saved.",getApplicationContext());
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                    utils.showToast("Error On Save: " + ex.getMessage(),getApplicationContext());
                }

            }
        });

        TextView cancelButton=findViewById(R.id.btnCancel);
        BluetoothUtils.setTouchHighlight(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without writing anything, so the stored record stays unchanged.
                finish();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.

        int id = item.getItemId();

        // The up arrow enabled above arrives as android.R.id.home and is handled like back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onDestroy() {
        // The ad view created in onCreate is released before the activity goes away.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
