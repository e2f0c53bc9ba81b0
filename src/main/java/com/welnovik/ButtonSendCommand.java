/*
 * Connects to one Bluetooth device over RFCOMM and writes stored command strings to it. onCreate
 * takes the address from the intent or from storage, lists the stored buttons and wires up the
 * voice and typed-command buttons. It then either returns to the main screen when no address is
 * known or starts ConnectTask. The socket field is shared: ConnectTask sets it on a worker thread,
 * sendCommand writes to it from button taps and speech results, and disconnect closes it on Back,
 * in onDestroy and before the typed-command screen opens. A failed connect clears the saved
 * device.
 */
package com.welnovik;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.adapter.CommandListAdapter;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.bluetooth.ButtonSettings;
import com.welnovik.database.ButtonDatabaseHelper;

import java.io.IOException;

/**
 * Control screen for the saved device. The stored buttons' BLE On and Off taps and the commands
 * mapped to a spoken phrase are written to an RFCOMM socket.
 */
public class ButtonSendCommand extends AppCompatActivity {

    // Request code of the speech recogniser
    static final int VOICE_REQUEST = 10;

    /**
     * Gives the saved device's address and name, the button list and the voice-to-command map.
     */
    ButtonDatabaseHelper storage;
    /**
     * Null until ConnectTask creates it; sendCommand and disconnect both do nothing while it is
     * null.
     */
    BluetoothSocket socket = null;
    private BluetoothUtils utils;
    private ProgressDialog progressDialog;
    /**
     * The target MAC address; an empty string means no device is saved.
     */
    private String deviceAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_send_command);

        utils=new BluetoothUtils();
        storage=new ButtonDatabaseHelper(getApplicationContext());
        // CustomCommandActivity's Back passes no address, so the saved device is used then.
        deviceAddress=getIntent().getStringExtra(ActivityBluetoothMain.EXTRA_DEVICE_ADDRESS);
        if(deviceAddress==null)
            deviceAddress=storage.getConnectedBluetoothId();

        Toolbar toolbar = findViewById(R.id.app_bar);
        // The name always comes from storage; the main screen saves both name and address when it
        // starts this screen.
        toolbar.setTitle("Connected to " + storage.getConnectedBluetoothName());
        setSupportActionBar(toolbar);

        RecyclerView commandList=findViewById(R.id.commandList);
        // A tap on a row's On or Off sends that button's stored string unchanged.
        commandList.setAdapter(new CommandListAdapter(storage.getAllButtons(), new CommandListAdapter.CommandClickListener() {
            @Override
            public void onBleOn(ButtonSettings command) {
                sendCommand(command.bleOnCmd);
            }

            @Override
            public void onBleOff(ButtonSettings command) {
                sendCommand(command.bleOffCmd);
            }
        }));

        TextView voiceButton=findViewById(R.id.btnVoice);
        BluetoothUtils.setTouchHighlight(voiceButton);
        // The recogniser's answer comes back through onActivityResult under VOICE_REQUEST.
        voiceButton.setOnClickListener((e)->{
            Intent speech=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(speech, VOICE_REQUEST);
        });

        // One SPP link at a time: this screen lets its socket go before the typed-command screen
        // opens its own.
        TextView customButton=findViewById(R.id.btnCustomCommand);
        BluetoothUtils.setTouchHighlight(customButton);
        customButton.setOnClickListener((e)->{
            // Closed first so the typed-command screen can open its own link; finish then removes
            // this screen.
            disconnect();
            startActivity(new Intent(ButtonSendCommand.this, CustomCommandActivity.class));
            finish();
        });

        // Checked after all the listeners are set; with no device the main screen opens and this
        // one finishes without connecting.
        if(deviceAddress.equals(""))
        {
            startActivity(new Intent(ButtonSendCommand.this, ActivityBluetoothMain.class));
            finish();
        }
        else{
            new ConnectTask().execute();
        }
    }

    /**
     * The first recognised text is looked up among the stored voice commands; only a match is
     * sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == VOICE_REQUEST && resultCode == RESULT_OK && data != null) {
            // Only the first recognised alternative is looked up.
            String phrase=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            // The tests show an empty string for an unknown phrase and a match that ignores case,
            // e.g. "STOP FAN" gives "4".
            String command=storage.getBleCommandForVoice(phrase);
            if(command.equals(""))
            {
                utils.showToast("\"" + phrase + "\" is not a stored voice command.",getApplicationContext());
            }
            else{
                sendCommand(command);
            }
        }
    }

    /**
     * Does nothing while the socket is null, that is before a connect.
     */
    private void sendCommand(String command){
        if (socket != null)
        {
            try
            {
                // Bytes come from the default charset with nothing appended, so command "1" goes
                // out as the single byte 0x31.
                socket.getOutputStream().write(command.getBytes());
            } catch (IOException e)
            {
                utils.showToast("Error On SendBleCmd: " + e.getMessage(),getApplication());
            }
        }
    }

    private void disconnect(){
        if (socket!=null)
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                utils.showToast("Error On Disconnect: " + e.getMessage(),getApplication());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // onDestroy also closes the link, which covers exits that skip Back.
        disconnect();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }

    /**
     * Opens the socket off the UI thread while a progress dialog blocks input. On failure it
     * clears the saved device and returns to the main screen.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Starts true; only an IOException in doInBackground clears it.
         */
        private boolean connectSuccess = true;

        @Override
        protected void onPreExecute()
        {
            // The three-argument show makes a dialog that cannot be cancelled, so input waits for
            // onPostExecute.
            progressDialog = ProgressDialog.show(ButtonSendCommand.this, "Connecting...", "Please wait!!!");
        }

        @Override
        protected Void doInBackground(Void... results)
        {
            try
            {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                socket = device.createInsecureRfcommSocketToServiceRecord(CustomCommandActivity.SPP_UUID);
                // Discovery is cancelled before connect because an ongoing scan slows the
                // connection.
                bluetoothAdapter.cancelDiscovery();
                socket.connect();
            }
            catch (IOException e)
            {
                connectSuccess = false;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            if (!connectSuccess)
            {
                utils.showToast("Connection Failed. Is it a SPP Bluetooth? Try again.",getApplication());
                // Clearing the saved device makes a later start without an address go straight to
                // the main screen.
                storage.saveConnectedBluetooth("","");
                startActivity(new Intent(ButtonSendCommand.this, ActivityBluetoothMain.class));
                finish();
            }
            else
            {
                utils.showToast("Connected.",getApplication());
            }
            progressDialog.dismiss();
        }
    }
}
