/*
 * Drives a chat-style screen that sends typed text commands to the Bluetooth device saved in
 * ButtonDatabaseHelper. setup reads the saved address and name, seeds the message list, and either
 * returns to ActivityBluetoothMain when no address is stored or starts ConnectTask to open an
 * RFCOMM socket off the main thread. Once the shared socket is set, each submitted command is
 * written to it, appended to the chat list and acknowledged aloud through text to speech. A failed
 * connection clears the saved device, and leaving or destroying the screen closes the socket.
 */
package com.welnovik;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.adapter.ChatAdapter;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.bluetooth.ChatMessage;
import com.welnovik.database.ButtonDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * As the OnInitListener passed to the TextToSpeech constructor, this activity receives the
 * engine's ready callback in onInit.
 */
public class CustomCommandActivity extends AppCompatActivity implements TextToSpeech.OnInitListener  {
    EditText commandInput;
    Button sendButton;
    RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    ButtonDatabaseHelper storage;
    Intent intent;
    private  ChatAdapter adapter;
    private List<ChatMessage> messages;
    private BluetoothUtils utils;


    // SPP UUID service
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Device name and MAC address
    private String deviceName;
    private  String deviceAddress;

    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Written by ConnectTask on a background thread and read by sendCommand and disconnect on the
     * UI thread.
     */
    BluetoothSocket socket = null;
    /**
     * Set true only in onPostExecute, after a connect that threw no IOException.
     */
    private boolean connected = false;

    // Text to speech
    private TextToSpeech tts;

    // Toolbar Variable
    private Toolbar toolbar;



    /**
     * Reads the device from storage before building the toolbar, since the title includes the
     * device name.
     */
    private void setup(){
        storage=new ButtonDatabaseHelper(getApplicationContext());
        deviceAddress=storage.getConnectedBluetoothId();
        deviceName=storage.getConnectedBluetoothName();


        // Setup Toolbar...
        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Connected to " + deviceName);
        setSupportActionBar(toolbar);


        tts = new TextToSpeech(getApplicationContext(), this);

        commandInput=findViewById(R.id.txtCommand);
        sendButton=findViewById(R.id.btnSubmit);
        sendButton.setOnClickListener((e)->{
            onSubmit(e);
        });

        recyclerView=findViewById(R.id.recyclerView);

        utils=new BluetoothUtils();
        messages=new ArrayList<ChatMessage>();
        String currentDateString = Calendar.getInstance().getTime().toString();
        // The two seeded entries differ in their first argument and in which text slot holds the
        // text; sendCommand builds outgoing entries in the same form as the first.
        messages.add(new ChatMessage(1,"","Connecting to " + deviceName,currentDateString));
        messages.add(new ChatMessage(2,"Connection successful with " + deviceName,"",currentDateString));

        adapter=new ChatAdapter(messages);
        recyclerView.setAdapter(adapter);


        // An empty address means no device is saved, for example after a failed connect stored
        // empty strings.
        if(deviceAddress.equals(""))
        {
            intent = new Intent(CustomCommandActivity.this,  ActivityBluetoothMain.class);
            startActivity(intent);
            finish();
        }
        else{
            new ConnectTask().execute();
        }


    }

    private void onSubmit(View e){
       // Only a completely empty field is skipped; text made of spaces is sent as is.
       if(!commandInput.getText().toString().equals(""))
       {

           sendCommand(String.valueOf(commandInput.getText()));
       }
    }

    /**
     * Does nothing while no socket exists; otherwise writes the raw bytes of the command in the
     * platform default charset, with no terminator added.
     */
    private void sendCommand(String command){
        if (socket != null)
        {
            try
            {
                socket.getOutputStream().write(command.getBytes());

                // Message UI logic
                String currentDateString = Calendar.getInstance().getTime().toString();
                // The chat entry is added and the field cleared only after the write succeeded; on
                // an IOException the typed text stays for another try.
                ChatMessage newMessage=new ChatMessage(1,"",command,currentDateString);
                adapter.addItem(newMessage);
                recyclerView.setAdapter(adapter);
                commandInput.setText("");

                // The field drops its focus, and a tap focuses it again for the next command.
                // setFocusable(int) only exists from API 26, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    commandInput.setFocusable(View.NOT_FOCUSABLE);
                    commandInput.setFocusableInTouchMode(true);
                }
                // Text to speech function
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // QUEUE_FLUSH drops anything still queued, so quick successive sends each cut
                    // off the previous "Ok".
                    tts.speak("Ok", TextToSpeech.QUEUE_FLUSH, null, null);
                }




            } catch (IOException e)
            {
                utils.showToast("Error On SendBleCmd: " + e.getMessage(),getApplication());
            }
        }
    }


    /**
     * A close error is only shown as a toast.
     */
    private void disconnect() {
        if (socket!=null) //If the btSocket is busy
        {
            try
            {
                socket.close(); //close connection
            }
            catch (IOException e)
            { utils.showToast("Error On Disconnect: " + e.getMessage(),getApplication());
            }
        }
    }

    /**
     * Closes the link before leaving, so the device is released.
     */
    @Override
    public void onBackPressed() {
        disconnect();

        intent = new Intent(CustomCommandActivity.this,  ButtonSendCommand.class);
        startActivity(intent);
        finish();

        super.onBackPressed();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_command);

        setup();
    }

    /**
     * Shuts the speech engine down and closes the socket, that of a failed connect too.
     */
    @Override
    protected void onDestroy() {
        tts.shutdown();
        disconnect();
        super.onDestroy();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * dialog covers the whole blocking connect.
     */
    private class ConnectTask extends AsyncTask<Void, Void, Void>
    {
        /**
         * Starts true and is cleared only by an IOException in doInBackground.
         */
        private boolean connectSuccess = true;


        @Override
        protected void onPreExecute()
        {
            progressDialog = ProgressDialog.show(CustomCommandActivity.this, "Connecting...", "Please wait!!!");
        }

        @Override
        protected Void doInBackground(Void... results) // While the progress dialog is shown, the connection is done in background
        {
            try
            {
                // Skips reconnecting when a socket already exists and the link has been marked
                // connected.
                if (socket == null || !connected)
                {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//get the mobile bluetooth device
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);//connects to the device's address and checks if it's available
                    socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    //create a RFCOMM (SPP) connection
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // Blocks until the link is up or throws an IOException.
                    socket.connect();//start connection
                }
            }
            catch (IOException e)
            {
                connectSuccess = false;//if the try failed, you can check the exception here

                Log.d("Ble", e.getMessage());
                Log.d("Ble", e.getStackTrace().toString());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) // after the doInBackground, it checks if everything went fine
        {
            super.onPostExecute(result);

            if (!connectSuccess)
            {
                utils.showToast("Connection Failed. Is it a SPP Bluetooth? Try again.",
                        CustomCommandActivity.this.getApplication());
                // Clearing the saved device makes the next setup take the empty-address branch
                // instead of retrying this device.
                storage.saveConnectedBluetooth("","");

                Intent mainIntent = new Intent(CustomCommandActivity.this,  ActivityBluetoothMain.class);
                startActivity(mainIntent);
                finish();
            }
            else
            {
                utils.showToast("Connected.",
                        CustomCommandActivity.this.getApplication());

                connected = true;
            }
            // Dismissed in both branches, after the success or failure toast.
            progressDialog.dismiss();
        }
    }


    @Override
    public void onInit(int status) {

        if (status == TextToSpeech.SUCCESS) {

            // A missing or unsupported language is only logged; sendCommand still calls speak
            // afterwards.
            int result = tts.setLanguage(Locale.US);

            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }

        } else {
            Log.e("TTS", "Initilization Failed!");
        }

    }


}
