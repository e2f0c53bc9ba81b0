/*
 * Checks DeviseList, the paired-device screen. It shows bonded devices by name and address, and
 * tapping one saves it and opens ButtonSendCommand. Its menu opens settings or reloads the list,
 * and the screen reacts when no device is bonded or Bluetooth is off.
 */
package com.welnovik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class DeviseListTest extends AppTest {

    @Test
    public void tappingAPairedDeviceSavesItAndOpensTheControlScreen() {
        radioOn();
        // One bonded device gives one row, whose name and address fields come from that device.
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED));
        DeviseList screen = Robolectric.buildActivity(DeviseList.class).setup().get();
        ListView list = screen.findViewById(R.id.lstView);
        assertEquals("HC-05", ((TextView) list.getChildAt(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals(ADDRESS, ((TextView) list.getChildAt(0).findViewById(R.id.txtAddress)).getText().toString());

        // The tap saves the id and name to storage and passes the address to ButtonSendCommand
        // under DeviseList's extra key.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(ADDRESS, storage.getConnectedBluetoothId());
        assertEquals("HC-05", storage.getConnectedBluetoothName());
        Intent started = nextStarted();
        assertEquals(ButtonSendCommand.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra(DeviseList.EXTRA_DEVICE_ADDRESS));

        shadowOf(screen).clickMenuItem(R.id.btnSetup);
        assertEquals(ButtonSettings.class.getName(), nextStarted().getComponent().getClassName());
        // Refresh rereads the bonded set, so a device bonded after the screen opened shows up as a
        // second entry.
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED), device("66:77:88:99:AA:BB", "Lamp", BluetoothDevice.BOND_BONDED));
        shadowOf(screen).clickMenuItem(R.id.refresh);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void noDevicesSaysSoAndBluetoothOffAsksToTurnItOn() {
        radioOn();
        Robolectric.buildActivity(DeviseList.class).setup();
        // Nothing is bonded in this test, so the screen reports that with this toast.
        assertEquals("No Paired Bluetooth Devices Found.", ShadowToast.getTextOfLatestToast());

        shadowOf(adapter).setEnabled(false);
        DeviseList off = Robolectric.buildActivity(DeviseList.class).setup().get();
        // With the adapter off, the screen starts the request to enable Bluetooth for a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());
    }
}
