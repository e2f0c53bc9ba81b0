/*
 * Robolectric tests of ActivityBluetoothMain, the launcher screen: the Bluetooth switch, the
 * paired list and its reload, the search dialog fed by discovery broadcasts, pairing, device
 * details, connecting and the options menu. Each test shapes the radio and the bonded set through
 * AppTest before start builds the screen, then drives views, dialogs and broadcasts. Rows of
 * lv_paired come from the activity and rows of lv_other from the latest dialog. broadcast idles
 * the main looper, so the screen's receivers have run before any assertion.
 */
package com.welnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

public class BluetoothMainTest extends AppTest {
    /**
     * Address of a second device, used for found or extra bonded devices.
     */
    static final String OTHER = "66:77:88:99:AA:BB";

    ActivityBluetoothMain main;

    ActivityBluetoothMain start() {
        // Launching through the package's launch intent also proves that the manifest makes this
        // screen the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivityBluetoothMain.class.getName(), launch.getComponent().getClassName());
        main = Robolectric.buildActivity(ActivityBluetoothMain.class, launch).setup().get();
        return main;
    }

    View row(int list, int position) {
        // lv_paired sits on the activity; any other list id is looked up in the most recent
        // dialog, which in these tests is the search dialog.
        ListView listView = (ListView) (list == R.id.lv_paired ? main.findViewById(list)
                : ShadowDialog.getLatestDialog().findViewById(list));
        // A null convertView makes the adapter build a fresh row each time.
        return listView.getAdapter().getView(position, null, listView);
    }

    void broadcast(String action, BluetoothDevice device) {
        // The bond-state extra is always BONDED, and device is null for the discovery start and
        // finish actions.
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // Receivers run on the main looper, so it is drained before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    static int visibility(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id).getVisibility();
    }

    @Test
    public void launcherListsTheBondedDevicesByName() {
        radioOn();
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED), device(OTHER, "Lamp", BluetoothDevice.BOND_BONDED));
        start();

        ListView paired = main.findViewById(R.id.lv_paired);
        assertEquals(2, paired.getAdapter().getCount());
        String names = text(row(R.id.lv_paired, 0), R.id.tv_name) + "," + text(row(R.id.lv_paired, 1), R.id.tv_name);
        // The bonded set is a HashSet, so either order is accepted.
        assertTrue(names.equals("HC-05,Lamp") || names.equals("Lamp,HC-05"));
    }

    @Test
    public void switchTurnsBluetoothOffAndAsksToTurnItOn() {
        radioOn();
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED));
        start();
        SwitchCompat bleSwitch = main.findViewById(R.id.switchBle);
        assertEquals("Bluetooth is On", text(main.getWindow().getDecorView(), R.id.tv_status));
        assertTrue(bleSwitch.isChecked());

        // First click: the radio goes off, the status text changes and the paired list loses its
        // adapter.
        bleSwitch.performClick();
        assertFalse(adapter.isEnabled());
        assertEquals("Bluetooth is Off", text(main.getWindow().getDecorView(), R.id.tv_status));
        assertEquals(null, ((ListView) main.findViewById(R.id.lv_paired)).getAdapter());

        // Second click asks the system to enable Bluetooth with request code 1; the shadow does
        // not turn the radio on, so the test does that before delivering RESULT_OK.
        bleSwitch.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(1, request.requestCode);
        shadowOf(adapter).setEnabled(true);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals("Bluetooth is On", text(main.getWindow().getDecorView(), R.id.tv_status));
        // After the result the list is reloaded with the one bonded device.
        assertEquals(1, ((ListView) main.findViewById(R.id.lv_paired)).getAdapter().getCount());
    }

    @Test
    public void pairedListReloadsAndUnpairs() {
        radioOn();
        start();
        // Starting with no bonded devices gives this toast.
        assertEquals("No Paired Devices Found", ShadowToast.getTextOfLatestToast());

        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED));
        // Tapping the txtPaired heading reloads the list, and so does the refresh menu item below.
        main.findViewById(R.id.txtPaired).performClick();
        ListView paired = main.findViewById(R.id.lv_paired);
        assertEquals(1, paired.getAdapter().getCount());
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED), device(OTHER, "Lamp", BluetoothDevice.BOND_BONDED));
        shadowOf(main).clickMenuItem(R.id.refresh);
        assertEquals(2, paired.getAdapter().getCount());

        View first = row(R.id.lv_paired, 0);
        // Paired rows label btn_pair Unpair, and its tap asks for a confirmation that names the
        // device.
        assertEquals("Unpair", text(first, R.id.btn_pair));
        first.findViewById(R.id.btn_pair).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure to UnPair " + text(first, R.id.tv_name) + "?", text(ask.getWindow().getDecorView(), android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle lets work posted by the confirmation run before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, paired.getAdapter().getCount());
    }

    @Test
    public void searchListsEachNewDeviceOnceAndStops() {
        radioOn();
        BluetoothDevice paired = device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED);
        bond(paired);
        start();
        // With the radio on and permissions granted, opening the search dialog starts discovery
        // right away.
        main.findViewById(R.id.btnSearchDial).performClick();
        Dialog search = ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        assertTrue(adapter.isDiscovering());

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        // While discovering, btn_scan1 and the cancel button show and btn_scan hides; the finish
        // broadcast swaps btn_scan and btn_scan1 back.
        assertEquals(View.VISIBLE, visibility(R.id.btn_scan1));
        assertEquals(View.VISIBLE, visibility(R.id.btnCancelSearch));
        assertEquals(View.GONE, visibility(R.id.btn_scan));
        BluetoothDevice found = device(OTHER, "Lamp", BluetoothDevice.BOND_NONE);
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        // The same device found twice and an already bonded device found once still leave only one
        // row.
        broadcast(BluetoothDevice.ACTION_FOUND, found);
        broadcast(BluetoothDevice.ACTION_FOUND, paired);
        assertEquals(1, ((ListView) search.findViewById(R.id.lv_other)).getAdapter().getCount());
        assertEquals("Lamp", text(row(R.id.lv_other, 0), R.id.tv_name));

        broadcast(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(View.VISIBLE, visibility(R.id.btn_scan));
        assertEquals(View.GONE, visibility(R.id.btn_scan1));
        // Each pass first shows the scanning state by broadcast, then checks that the button
        // cancels discovery and restores btn_scan.
        for (int stop : new int[] {R.id.btn_scan1, R.id.btnCancelSearch}) {
            broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
            click(stop);
            assertFalse(adapter.isDiscovering());
            assertEquals(View.VISIBLE, visibility(R.id.btn_scan));
            assertEquals(View.GONE, visibility(R.id.btnCancelSearch));
        }
        // btnRefreshSearch restarts discovery and btnClose dismisses the dialog.
        click(R.id.btnRefreshSearch);
        assertTrue(adapter.isDiscovering());
        click(R.id.btnClose);
        assertFalse(search.isShowing());
    }

    @Test
    public void searchWithoutPermissionAsksAndADenialSaysSo() {
        // Only BLUETOOTH_CONNECT is granted, so the search tap must request permissions with code
        // 5 instead of scanning.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        start();
        main.findViewById(R.id.btnSearchDial).performClick();

        assertFalse(adapter.isDiscovering());
        assertEquals(5, shadowOf(main).getLastRequestedPermission().requestCode);
        // A denied result for that code produces the refusal toast.
        main.onRequestPermissionsResult(5, new String[] {android.Manifest.permission.BLUETOOTH},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot use this feature without requested permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pairingAFoundDeviceMovesItToThePairedList() {
        radioOn();
        start();
        main.findViewById(R.id.btnSearchDial).performClick();
        broadcast(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        BluetoothDevice found = device(OTHER, "Lamp", BluetoothDevice.BOND_NONE);
        // With setCreatedBond(true) the shadow's createBond succeeds and the device reports
        // BOND_BONDED, as checked below.
        shadowOf(found).setCreatedBond(true);
        broadcast(BluetoothDevice.ACTION_FOUND, found);

        row(R.id.lv_other, 0).findViewById(R.id.btn_pair).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        // A loading overlay covers the screen while pairing.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_layout).getVisibility());
        bond(found);
        // The bond-change broadcast removes the device from the found list.
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, found);
        assertEquals(0, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_other)).getAdapter().getCount());

        // Four seconds of looper time let the delayed step run: the paired list shows the device,
        // the overlay hides and the search dialog closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("Lamp", text(row(R.id.lv_paired, 0), R.id.tv_name));
        assertEquals(View.GONE, main.findViewById(R.id.loading_layout).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void detailsShowTheDeviceAndHideAnUnknownType() {
        radioOn();
        BluetoothDevice phone = device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED);
        // Two service UUIDs; the details list them lowercased, one per line, in this order.
        shadowOf(phone).setUuids(new ParcelUuid[] {
                ParcelUuid.fromString("00001101-0000-1000-8000-00805F9B34FB"),
                ParcelUuid.fromString("0000110a-0000-1000-8000-00805f9b34fb")});
        // BluetoothClass has no public constructor, so reflection builds one with the PHONE_SMART
        // device code.
        shadowOf(phone).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ClassParameter.from(int.class, BluetoothClass.Device.PHONE_SMART)));
        bond(phone);
        start();

        row(R.id.lv_paired, 0).findViewById(R.id.btnInfo).performClick();
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("HC-05", text(details, R.id.txtDeviceName));
        assertEquals("00001101-0000-1000-8000-00805f9b34fb\n0000110a-0000-1000-8000-00805f9b34fb", text(details, R.id.txtDeviceID));
        assertEquals(ADDRESS, text(details, R.id.txtDeviceAddress));
        assertEquals("PHONE SMART", text(details, R.id.txtDeviceType));
        click(R.id.btnClose);

        // bond replaces the set, so Lamp is now the only paired device, and it has no Bluetooth
        // class; the type row and its caption are then hidden.
        bond(device(OTHER, "Lamp", BluetoothDevice.BOND_BONDED));
        main.findViewById(R.id.txtPaired).performClick();
        row(R.id.lv_paired, 0).findViewById(R.id.btnInfo).performClick();
        assertEquals(View.GONE, visibility(R.id.txtDeviceType));
        assertEquals(View.GONE, visibility(R.id.capDeviceType));
    }

    @Test
    public void connectSavesTheDeviceAndOpensTheControlScreen() {
        radioOn();
        bond(device(ADDRESS, "HC-05", BluetoothDevice.BOND_BONDED));
        start();

        // Connect saves the name and address, opens the control screen with the address as an
        // extra and finishes the main screen.
        row(R.id.lv_paired, 0).findViewById(R.id.btn_Connect).performClick();
        assertEquals(ADDRESS, storage.getConnectedBluetoothId());
        assertEquals("HC-05", storage.getConnectedBluetoothName());
        Intent started = nextStarted();
        assertEquals(ButtonSendCommand.class.getName(), started.getComponent().getClassName());
        assertEquals(ADDRESS, started.getStringExtra(ActivityBluetoothMain.EXTRA_DEVICE_ADDRESS));
        assertTrue(main.isFinishing());
    }

    /**
     * Checks that a menu item starts the given AppIntro page, and that the page built from that
     * intent has the expected title and a text that is not empty.
     */
    void opensPage(int item, Class<? extends AppIntro> page, String title) {
        shadowOf(main).clickMenuItem(item);
        Intent started = nextStarted();
        assertEquals(page.getName(), started.getComponent().getClassName());
        AppIntro screen = Robolectric.buildActivity(page, started).setup().get();
        assertEquals(title, screen.getSupportActionBar().getTitle());
        assertFalse(text(screen.getWindow().getDecorView(), R.id.txtInfo).isEmpty());
    }

    @Test
    public void menuOpensButtonSetupAboutAndSupport() {
        start();
        shadowOf(main).clickMenuItem(R.id.btnSetup);
        // ButtonSettings here is the settings activity in this package, not the bluetooth data
        // class.
        assertEquals(ButtonSettings.class.getName(), nextStarted().getComponent().getClassName());
        opensPage(R.id.abtUs, AppIntro.class, "About");
        opensPage(R.id.supportUs, SupportUs.class, "Support Us");
        // item_viewpager is only checked to build and to show a LinearLayout as its content.
        ViewGroup content = Robolectric.buildActivity(item_viewpager.class).setup().get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LinearLayout);
    }
}
