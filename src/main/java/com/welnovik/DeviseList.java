/*
 * Lists the phone's paired Bluetooth devices and stores the one the user taps as the connected
 * device before opening ButtonSendCommand. checkBluetooth decides between closing the screen when
 * there is no adapter, loading the list when Bluetooth is on, and asking the system to turn it on.
 * onResume reloads the list whenever the adapter is enabled, which also covers the return from
 * that enable request. The menu opens ButtonSettings or repeats the Bluetooth check, and a banner
 * ad is shown in the layout.
 */
package com.welnovik;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.welnovik.adapter.DeviceAdapter;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.bluetooth.StringPair;
import com.welnovik.database.ButtonDatabaseHelper;

import java.util.ArrayList;
import java.util.Set;

public class DeviseList extends AppCompatActivity {


    // Facebook Banner Ad
    private AdView adView;


    // Return message
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    // Adapter
    private BluetoothAdapter bluetoothAdapter = null;
    private Set<BluetoothDevice> pairedDevices;

    // Controls
    ListView deviceListView;


    private  void checkBluetooth(){
        bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter ==null)
        {
            Toast.makeText(getApplicationContext(), "Bluetooth Device Not Available", Toast.LENGTH_LONG).show();
            finish();
        }
        else if (bluetoothAdapter.isEnabled())
        {
            loadPairedDevices();
        }
        else{
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 has no result handler here; the list is filled by onResume once the
            // user has enabled Bluetooth.
            startActivityForResult(enableIntent,1);
        }
    }

    /**
     * Each bonded device becomes a StringPair of its name and address.
     */
    private void loadPairedDevices(){
        pairedDevices = bluetoothAdapter.getBondedDevices();
        ArrayList<StringPair> list = new ArrayList<>();

        if (pairedDevices.size() > 0)
        {
            for(BluetoothDevice bt : pairedDevices)
            {
                list.add(new StringPair(bt.getName(),bt.getAddress()));
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "No Paired Bluetooth Devices Found.", Toast.LENGTH_LONG).show();
        }

        // The adapter is set even when the list is empty, so a refresh with no paired devices
        // clears the old rows.
        DeviceAdapter deviceAdapter=new DeviceAdapter(getApplication(),list);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(itemClickListener);
    }



    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick (AdapterView<?> av, View v, int position, long id)
        {
            // Name and address are read back from the tapped row's text views rather than looked
            // up by position.
            String deviceName=((TextView)v.findViewById(R.id.txtName)).getText().toString();
            String deviceAddress=((TextView)v.findViewById(R.id.txtAddress)).getText().toString();

            ButtonDatabaseHelper storage=new ButtonDatabaseHelper(getApplicationContext());
            // Saved before the next activity starts so the chosen device can be read back from
            // storage, as CustomCommandActivity's setup does.
            storage.saveConnectedBluetooth(deviceName,deviceAddress);

            Intent i = new Intent(DeviseList.this, ButtonSendCommand.class);

            //Change the activity.
            i.putExtra(EXTRA_DEVICE_ADDRESS, deviceAddress);
            startActivity(i);
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devise_list);

        // Setup Toolbar...
        this.setTitle("Device List");

        deviceListView=findViewById(R.id.lstView);

        // Facebook Ad code
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, BluetoothUtils.getAppId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);

        adView.loadAd();





        // Runs after the list view is found, since loading the devices sets its adapter.
        checkBluetooth();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.btnSetup) {
            Intent custom=new Intent(this,ButtonSettings.class);
            startActivity(custom);
            return true;
        }

        if (id == R.id.refresh) {
            checkBluetooth();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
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
        // Reloading on every resume picks up devices paired while this screen was in the
        // background.
        if (bluetoothAdapter.isEnabled())
        {
            loadPairedDevices();
        }
    }
}
