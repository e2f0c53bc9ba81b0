/*
 * Connects to one Bluetooth device over an RFCOMM serial socket and lets buttons send
 * one-character commands to it. onCreate reads the device address from the launching intent,
 * starts ConnectTask, then wires up the buttons. ConnectTask opens the socket off the UI thread
 * under a progress dialog, and on failure it reports the error and finishes the activity. Each
 * button calls sendCommand, which writes to the shared socket field. The disconnect button, Back
 * and destruction all close that socket through disconnect.
 */
package com.welnovik;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.UUID;

public class ledControl extends AppCompatActivity {
    Button btn1On, btn1Off, btn2On, btn2Off, btn3On, btn3Off, btn4On, btn4Off;
    Button allOnButton, allOffButton, disconnectButton;
    TextView statusText;
    /**
     * Taken from the intent extra. It must be a valid hardware address, or getRemoteDevice throws.
     */
    String deviceAddress=null;
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * Assigned by ConnectTask on a background thread, and read on the UI thread by sendCommand and
     * disconnect.
     */
    BluetoothSocket socket = null;
    /**
     * Becomes true only after a successful connect in onPostExecute. ConnectTask skips connecting
     * while this is true and the socket exists.
     */
    private boolean connected = false;

    private ProgressDialog progressDialog;

    /**
     * The standard Serial Port Profile UUID, which serial-style Bluetooth modules listen on.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_led_control);

        Intent newIntent = getIntent();
        deviceAddress = newIntent.getStringExtra(DeviseList.EXTRA_DEVICE_ADDRESS);
        ConnectTask connectTask = new ConnectTask();
        // The task starts before statusText is looked up. Its onPostExecute, which calls
        // showMessage, runs on the UI thread after onCreate returns, so the field is set by then.
        connectTask.execute();

        //call the widgets
        setContentView(R.layout.activity_led_control);

        allOnButton = findViewById(R.id.buttonAllOn);
        allOffButton = findViewById(R.id.buttonAllOff);
        disconnectButton = findViewById(R.id.buttonDisCont);
        SeekBar brightness = findViewById(R.id.seekBar);
        btn1On = findViewById(R.id.button1On);
        btn1Off = findViewById(R.id.button1Off);
        btn2On = findViewById(R.id.button2On);
        btn2Off = findViewById(R.id.button2Off);
        btn3On = findViewById(R.id.button3On);
        btn3Off = findViewById(R.id.button3Off);
        btn4On = findViewById(R.id.button4On);
        btn4Off = findViewById(R.id.button4Off);
        statusText = findViewById(R.id.txtViewBtnPressed);

        // Each button sends its own single character through sendCommand, and nothing is read
        // back.
        allOnButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("y");
            }
        });

        allOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("z");
            }
        });

        disconnectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                closeAndExit();
            }
        });

        btn1On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("a");
            }
        });

        btn1Off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("b");
            }
        });
        btn2On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("c");
            }
        });

        btn2Off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("d");
            }
        });

        btn3On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("e");
            }
        });

        btn3Off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("f");
            }
        });

        btn4On.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("g");
            }
        });

        btn4Off.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                sendCommand("h");
            }
        });


    }

    /**
     * Closes the socket if one exists. A close error is reported.
     */
    private void disconnect(){
        if(socket!= null){
            try{
                socket.close();
            }catch (IOException e){
                showMessage("Error: "+e.getMessage());
            }
        }
    }

    /**
     * Always leaves the activity. A close error does not stop finish().
     */
    private  void closeAndExit(){
        // finish() leads to onDestroy, which calls disconnect() again on the same socket.
        disconnect();
        finish();
    };

    /**
     * Leaving by Back, or after a failed connect, closes the socket too.
     */
    @Override
    protected void onDestroy() {
        disconnect();
        super.onDestroy();
    }


    private void showMessage(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        // statusText is written too, so the last message stays visible after the toast fades.
        statusText.setText("Message: "+msg);
    }

    private void sendCommand(String input){
        if (socket != null){
            try {
                // getBytes uses the platform default charset, which gives one byte for each single
                // ASCII letter sent here. socket becomes non-null as soon as ConnectTask creates
                // it, before connect() returns, so a write can fail at that stage. The IOException
                // is shown, not thrown.
                socket.getOutputStream().write(input.getBytes());
                statusText.setText("Send On Comand: "+input);
            } catch (IOException e) {
                showMessage("Error"+e.getMessage());
            }
        }
    }

    private class ConnectTask extends AsyncTask<Void, Void, Void> {
        /**
         * Starts true and is cleared only by an IOException in doInBackground.
         */
        private boolean connectSucceeded = true;
        //- Creamos un objeto de la clase AsyncTask para realizar
        //- todo lo que ocurre mientras ejecuta su dialogo.

        @Override
        //- Primero que nada debemos crear un metodo doInBackground
        //- el cual le definira todo lo que se debera de realizar dentro de esta clase
        //- Realizaremos una funcion TRY, CATCH porque ya no podemos controlar los
        //- errores. *Podriamos tambien usar IF socket==null
        protected Void doInBackground(Void... devices)
        {
            try {
                if (socket == null || !connected) {
                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
                    socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                    // Discovery is cancelled before connect() because an ongoing scan slows or
                    // disturbs the connection.
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    // Blocks this background thread until the link is up or fails with an
                    // IOException.
                    socket.connect();
                }
            } catch (IOException e) {
                connectSucceeded = false;
            }
            return null;
        }
        @Override

        //- En el PostExecute podemos deterinar acciones o IF
        //- despues de terminar con el DoBackground el programa

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (!connectSucceeded) {
                showMessage("Connection Failed. Is it a SPP Bluetooth? Try again.");
                // Finishing triggers onDestroy, which closes the socket that failed to connect.
                finish();
            } else {
                showMessage("Connected.");
                connected = true;
            }
            // Dismissed on both paths. It was created in onPreExecute, which runs before
            // doInBackground.
            progressDialog.dismiss();
        }

        @Override
        //- Justo en el onPreExecute podemos colocar acciones o mensajes o condiciones;
        //- antes de ejecutar el DoINBackground
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ledControl.this, "Connecting...", "Please wait!!!");

        }
    }
}
