/*
 * Base for the Robolectric tests. Each test instance gets the application, the shadowed default
 * adapter and a ButtonDatabaseHelper on the application's database. Helpers build named devices
 * with a bond state, replace the bonded set, switch the radio on, read the next started intent,
 * bind a RecyclerView row through its own adapter and read what a socket was sent. Tests set bonds
 * and radio state before building a screen, since screens read them while they start.
 */
package com.welnovik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.database.ButtonDatabaseHelper;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

/** What the app's tests share: the phone's Bluetooth radio as Robolectric's shadows give it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADDRESS = "00:11:22:33:44:55";

    final Application app = RuntimeEnvironment.getApplication();
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final ButtonDatabaseHelper storage = new ButtonDatabaseHelper(app);

    /**
     * Name and bond state are set on the device's shadow; the adapter does not list the device as
     * bonded until bond is called.
     */
    BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    /**
     * Replaces the whole bonded set on each call rather than adding to it.
     */
    void bond(BluetoothDevice... devices) {
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(devices)));
    }

    /** Bluetooth on, the app's permissions granted and the socket's connect run inline. */
    void radioOn() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // AsyncTask work such as the connect task runs at once on the calling thread, so it has
        // finished when execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A row of a screen's RecyclerView, made and bound by the screen's own adapter. */
    static View row(Activity screen, int list, int position) {
        RecyclerView recycler = screen.findViewById(list);
        // View type 0 is passed, which suits adapters with one row type.
        RecyclerView.ViewHolder holder = recycler.getAdapter().createViewHolder(recycler, 0);
        recycler.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String sent(BluetoothSocket socket) throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads every byte written so far; a second call returns only what was written since the
        // first.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }
}
