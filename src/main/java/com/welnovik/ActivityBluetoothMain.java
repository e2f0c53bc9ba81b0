/*
 * Lists the phone's bonded Bluetooth devices, switches the adapter on and off, and runs a search
 * dialog for nearby devices. Devices are paired and unpaired through reflection. Connecting to a
 * paired device saves it and opens ButtonSendCommand. onCreate binds the views, builds the two
 * DeviceListAdapters and registers one receiver, and that receiver drives the search dialog's
 * controls and fills discoveredDevices. pairedDevices and discoveredDevices are shared with the
 * adapters, and pendingPairPosition links a tap in the search dialog to the later bond broadcast.
 * showSearchDialog binds the dialog's views before it starts discovery, so the discovery
 * broadcasts find them set.
 */
package com.welnovik;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.welnovik.adapter.DeviceListAdapter;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.database.ButtonDatabaseHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;

public class ActivityBluetoothMain extends AppCompatActivity {

    /**
     * Intent extra key under which onDeviceConnect passes the chosen device's address to
     * ButtonSendCommand.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";

    /**
     * Instance used here only for showToast; the other BluetoothUtils helpers are static and are
     * called through the class name.
     */
    private BluetoothUtils utils;

    private TextView statusText;
    /**
     * scanButton, refreshSearchText and cancelSearchText, like scanProgress and closeButton
     * further down, live in the search dialog. They stay null until showSearchDialog first runs,
     * which is why several methods null-check them.
     */
    private ImageButton scanButton;
    private TextView refreshSearchText;
    private SwitchCompat bleSwitch;
    private TextView searchDialText;
    private TextView cancelSearchText;
    private TextView pairedText;

    /**
     * otherList belongs to the search dialog and is bound in showSearchDialog; pairedList comes
     * from the activity layout.
     */
    private ListView otherList;
    private ListView pairedList;

    private Toolbar toolbar;

    /**
     * Null when the device has no Bluetooth adapter; onCreate then shows the not-supported state
     * and installs no click handlers.
     */
    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter pairedAdapter;
    private DeviceListAdapter discoveredAdapter;

    /**
     * These lists are handed to the adapters through setDevices. Both are replaced with new lists
     * rather than cleared, so any code that swaps a reference must call setDevices again or the
     * adapter keeps showing the old list.
     */
    private ArrayList<BluetoothDevice> pairedDevices = new ArrayList<>();
    private ArrayList<BluetoothDevice> discoveredDevices = new ArrayList<>();

    // Position in the discovered list of the device being paired, or -1 when none
    private static int pendingPairPosition = -1;
    // The BroadcastReceiver that listens for adapter state, discovery and bonding events
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            try {
                // Read from every intent, defaulting to BluetoothDevice.ERROR when the extra is
                // absent. The final bond branch therefore fires only for intents that carry
                // EXTRA_BOND_STATE equal to BOND_BONDED, which among the registered actions means
                // ACTION_BOND_STATE_CHANGED.
                int bonded = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // Only STATE_ON is handled here; turning Bluetooth off is shown by the switch
                    // handler calling showBluetoothOff directly.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        utils.showToast("Enabled", getApplicationContext());

                        showBluetoothOn();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    utils.showToast("Discovery started", getApplicationContext());
                    // A fresh list for each scan drops results from earlier scans. The click
                    // listener below reads this list by row position.
                    discoveredDevices = new ArrayList<>();
                    scanButton.setVisibility(View.GONE);

                    if (refreshSearchText != null)
                        refreshSearchText.setVisibility(View.GONE);

                    scanProgress.setVisibility(View.VISIBLE);
                    cancelSearchText.setVisibility(View.VISIBLE);

                    if (closeButton != null)
                        closeButton.setVisibility(View.GONE);

                    discoveredAdapter.setDevices(discoveredDevices);
                    // Reinstalled on every scan start; each callback indexes into whatever
                    // discoveredDevices holds at the moment of the tap.
                    discoveredAdapter.setListener(new DeviceListAdapter.DeviceAdapterListener() {

                        @Override
                        public void onDeviceClick(int position) {

                            BluetoothDevice device = discoveredDevices.get(position);

                            // Tapping an already bonded row unbonds it. Otherwise the row position
                            // is remembered so the later BOND_BONDED broadcast can remove that
                            // row.
                            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                                unpairDevice(device);
                            } else {
                                // Set before pairDevice because pairDevice checks it to decide
                                // whether to show the loading overlay and schedule reloads.
                                pendingPairPosition = position;
                                pairDevice(device);
                            }
                        }

                        @Override
                        public void onDeviceDetails(int position, View view) {

                            BluetoothDevice device = discoveredDevices.get(position);
                            showDeviceDetails(device, view);
                        }

                        @Override
                        public void onDeviceConnect(int position) {
                        }
                    });

                    otherList.setAdapter(discoveredAdapter);
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

                    // Puts the scan controls back once the system reports the inquiry is over.
                    // This mirrors what the cancel handlers in showSearchDialog do immediately.
                    scanButton.setVisibility(View.VISIBLE);
                    if (refreshSearchText != null)
                        refreshSearchText.setVisibility(View.VISIBLE);

                    scanProgress.setVisibility(View.GONE);
                    cancelSearchText.setVisibility(View.GONE);

                    if (closeButton != null)
                        closeButton.setVisibility(View.VISIBLE);

                } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // isKnownDevice relies on List.contains, and so on BluetoothDevice.equals. A
                    // device that is already bonded, or already reported during this scan, is not
                    // listed a second time even when ACTION_FOUND repeats for it.
                    if (!isKnownDevice(device)) {
                        discoveredDevices.add(device);
                        discoveredAdapter.setDevices(discoveredDevices);
                        discoveredAdapter.notifyDataSetChanged();
                    }
                } else if (BluetoothDevice.BOND_BONDED == bonded) {
                    if (pendingPairPosition > -1) {
                        discoveredDevices.remove(pendingPairPosition);
                        discoveredAdapter.notifyDataSetChanged();
                        loadPairedDevices();
                    }
                }

                if (BluetoothDevice.ACTION_FOUND.equals(action)) { /*Device found*/
                } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { /*Device is now connected*/
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) { /*Done searching*/
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) { /* Device is about to disconnect */
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) { /* Device has disconnected */
                }

            } catch (Exception ex) {
                // Any exception from the branches above is printed and ignored, so one failing
                // branch does not stop later broadcasts from being handled.
                ex.printStackTrace();
            }
        }
    };
    private AdView adView;
    private View divider;
    private Dialog searchDialog;
    private ProgressBar scanProgress;
    private ProgressBar pairedProgress;
    private ImageButton closeButton;
    private View loadingLayout;

    /**
     * Checks the paired list first, then the discovered list, both by equals.
     */
    private boolean isKnownDevice(BluetoothDevice device) {
        if (pairedDevices.contains(device)) {
            return true;
        }
        return discoveredDevices.contains(device);
    }

    /**
     * Both targets are null-checked, so onCreate can call this before any search dialog exists. It
     * closes the search dialog as well as the overlay.
     */
    private void hideLoading() {
        if (loadingLayout != null)
            loadingLayout.setVisibility(View.GONE);

        if (searchDialog != null)
            searchDialog.dismiss();
    }

    private void refreshPairedList() {
        loadPairedDevices();
    }

    /**
     * Reloads now and once more 2 seconds later, leaving time for the system to report a bond that
     * is still settling.
     */
    private void refreshPairedListDelayed() {
        loadPairedDevices();

        new Handler().postDelayed(() -> refreshPairedList(), 2000);
    }

    private void onSearchClick(View view) {
        showSearchDialog();
    }

    /**
     * Pairing timeline: pairDevice shows the overlay, and after 4 s this reloads the list and
     * hides the overlay. 5 s later refreshPairedListDelayed reloads, and it reloads again 2 s
     * after that. The paired list is read about 4, 9 and 11 seconds after the bond request.
     */
    private void finishPairing() {
        loadPairedDevices();
        hideLoading();

        (new Handler()).postDelayed(() -> refreshPairedListDelayed(), 5000);
    }

    private void dismissSearchDialog(View view) {
        searchDialog.dismiss();
    }

    /**
     * The overlay and the timed reloads happen only when pendingPairPosition is above -1. The
     * discovered list's click handler sets that before calling here.
     */
    private void pairDevice(BluetoothDevice device) {
        try {
            // getMethod with a null parameter-type array looks up the public no-argument
            // createBond, and invoke with null arguments calls it on this device; any reflective
            // failure ends in the catch below.
            Method method = device.getClass().getMethod("createBond", (Class[]) null);
            method.invoke(device, (Object[]) null);

            if (pendingPairPosition > -1) {
                showLoading();

                (new Handler()).postDelayed(() -> finishPairing(), 4000);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showSearchDialog() {
        // A new Dialog is built on every call and replaces the reference in searchDialog. The
        // views below are rebound to it, so earlier dialog views are no longer updated.
        searchDialog = new Dialog(this);
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (searchDialog.getWindow() != null) {
            searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        searchDialog.setContentView(R.layout.dialog_search_bluetooth);
        searchDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Back presses and outside taps do not close the dialog; btnClose or hideLoading dismiss
        // it.
        searchDialog.setCancelable(false);

        otherList = searchDialog.findViewById(R.id.lv_other);
        refreshSearchText = searchDialog.findViewById(R.id.btnRefreshSearch);
        scanButton = searchDialog.findViewById(R.id.btn_scan);
        scanProgress = searchDialog.findViewById(R.id.btn_scan1);
        cancelSearchText = searchDialog.findViewById(R.id.btnCancelSearch);

        closeButton = searchDialog.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(view -> dismissSearchDialog(view));

        refreshSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDiscovery();
            }
        });

        // Tapping the spinner or the cancel text stops discovery and restores the controls at
        // once, without waiting for ACTION_DISCOVERY_FINISHED, which would make the same changes.
        scanProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter.cancelDiscovery();

                scanButton.setVisibility(View.VISIBLE);
                refreshSearchText.setVisibility(View.VISIBLE);

                scanProgress.setVisibility(View.GONE);
                cancelSearchText.setVisibility(View.GONE);

                if (closeButton != null)
                    closeButton.setVisibility(View.VISIBLE);
            }
        });

        cancelSearchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetoothAdapter.cancelDiscovery();

                scanButton.setVisibility(View.VISIBLE);
                refreshSearchText.setVisibility(View.VISIBLE);

                scanProgress.setVisibility(View.GONE);
                cancelSearchText.setVisibility(View.GONE);

                if (closeButton != null)
                    closeButton.setVisibility(View.VISIBLE);
            }
        });

        // Called after every view above is bound, so the DISCOVERY_STARTED broadcast can update
        // them; the dialog is shown afterwards.
        startDiscovery();

        searchDialog.show();
    }

    private void updateBluetoothState() {
        if (bluetoothAdapter.isEnabled()) {
            showBluetoothOn();
        } else {
            showBluetoothOff();
        }
    }

    /**
     * Fills a details dialog for one device. The type row and its caption are hidden when
     * getDeviceClassName returns an empty string.
     */
    private void showDeviceDetails(BluetoothDevice device, View view) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.setContentView(R.layout.dialog_bluetooth_details);
        dialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView nameView = dialog.findViewById(R.id.txtDeviceName);
        TextView idView = dialog.findViewById(R.id.txtDeviceID);
        TextView addressView = dialog.findViewById(R.id.txtDeviceAddress);
        TextView typeView = dialog.findViewById(R.id.txtDeviceType);
        TextView typeCaptionView = dialog.findViewById(R.id.capDeviceType);
        ImageButton button = dialog.findViewById(R.id.btnClose);

        nameView.setText(device.getName());
        idView.setText(BluetoothUtils.uuidsToString(device.getUuids()));
        addressView.setText(device.getAddress());

        String type = BluetoothUtils.getDeviceClassName(device.getBluetoothClass());

        if (type.equals("")) {
            typeView.setVisibility(View.GONE);
            typeCaptionView.setVisibility(View.GONE);
        } else {
            typeView.setVisibility(View.VISIBLE);
            typeCaptionView.setVisibility(View.VISIBLE);
            typeView.setText(type);
        }

        button.setOnClickListener(view1 -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Detaches both list adapters, so the lists stay empty until showBluetoothOn reloads the
     * paired list. otherList gets its adapter back on the next DISCOVERY_STARTED broadcast.
     */
    private void showBluetoothOff() {
        statusText.setText("Bluetooth is Off");
        statusText.setTextColor(Color.RED);

        bleSwitch.setChecked(false);

        if (scanButton != null) {
            scanButton.setEnabled(false);
        }

        if (otherList != null) {
            otherList.setAdapter(null);
        }

        if (pairedList != null) {
            pairedList.setAdapter(null);
        }

        if (divider != null) {
            divider.setVisibility(View.GONE);
        }
    }

    private void showBluetoothOn() {
        statusText.setText("Bluetooth is On");
        // getColor(int, Theme) exists from API 23; older versions use a fixed hex colour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            statusText.setTextColor(getResources().getColor(R.color.colorPrimaryDark, null));
        } else {
            statusText.setTextColor(Color.parseColor("#303F9F"));
        }

        bleSwitch.setChecked(true);

        if (scanButton != null) {
            scanButton.setEnabled(true);
        }

        // Entering the on state always reloads the bonded devices, which reattaches pairedList's
        // adapter if devices exist.
        loadPairedDevices();

        divider.setVisibility(View.VISIBLE);
    }

    /**
     * Overlay shown by pairDevice while a bond request is pending and hidden again by hideLoading.
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }
    /**
     * The dialog controls are null-checked because the search dialog may never have been created.
     */
    private void showNotSupported() {
        statusText.setText("Bluetooth is not supported by this device");

        bleSwitch.setChecked(false);
        bleSwitch.setVisibility(View.GONE);

        if (scanButton != null)
            scanButton.setVisibility(View.GONE);

        if (refreshSearchText != null)
            refreshSearchText.setVisibility(View.GONE);

        if (scanProgress != null)
            scanProgress.setVisibility(View.GONE);

        if (cancelSearchText != null)
            cancelSearchText.setVisibility(View.GONE);
    }

    // removes the bond with a paired device
    private void unpairDevice(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("removeBond", (Class[]) null);
            method.invoke(device, (Object[]) null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // check if permissions for using bluetooth are available, if not ask
    public boolean checkPermissions() {

        // If any one of the four checks fails, a request is issued with code 5, which
        // onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)

        {
            ActivityCompat.requestPermissions(this,
                    new String[] {
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_PRIVILEGED,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    5);

            // The request is asynchronous, so false means discovery is skipped for this call; the
            // user must start a scan again after granting.
            return false;
        }

        return true;
    }

    // method to start discovery of local bluetooth devices
    public void startDiscovery() {
        // The enable request and the location settings screen are launched without waiting for
        // their results, and discovery is attempted straight after.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }

        if (!BluetoothUtils.isLocationEnabled(this)) {
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // Request code 2 has no branch in onActivityResult, so returning from the location
            // settings triggers nothing here.
            startActivityForResult(locationIntent, 2);
        }

        if (checkPermissions()) {
            bluetoothAdapter.startDiscovery();
        }
    }

    public void loadPairedDevices() {

        // Ensure that the bluetooth adapter is enabled, if not, ask for it
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, 1);
        }

        // Shown and hidden within this one call on the UI thread.
        pairedProgress.setVisibility(View.VISIBLE);

        Set<BluetoothDevice> deviceSet = bluetoothAdapter.getBondedDevices();

        // On a null or empty set, only a toast appears; pairedDevices and pairedAdapter keep their
        // previous contents.
        if (deviceSet != null && deviceSet.size() != 0) {
            pairedDevices = new ArrayList<>();
            pairedDevices.addAll(deviceSet);
            pairedAdapter.setDevices(pairedDevices);

            pairedAdapter.setListener(new DeviceListAdapter.DeviceAdapterListener() {

                @Override
                public void onDeviceClick(int position) {
                    // A bonded row asks for confirmation before unbonding. Any other row goes
                    // straight to pairDevice.
                    BluetoothDevice device = pairedDevices.get(position);

                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        AlertDialog.Builder adb = new AlertDialog.Builder(ActivityBluetoothMain.this);
                        adb.setTitle(R.string.app_name);
                        adb.setMessage("Are you sure to UnPair " + device.getName() + "?");

                        adb.setPositiveButton("Yes", (dialog, which) -> {
                            unpairDevice(device);
                            // The row is removed from the local list right away, without waiting
                            // for a bond broadcast.
                            pairedDevices.remove(position);
                            pairedAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        });

                        adb.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

                        adb.create().show();

                    } else {
                        pairDevice(device);
                    }
                }

                @Override
                public void onDeviceDetails(int position, View view) {
                    BluetoothDevice device = pairedDevices.get(position);
                    showDeviceDetails(device, view);
                }

                @Override
                public void onDeviceConnect(int position) {
                    BluetoothDevice device = pairedDevices.get(position);

                    // Connect stores the device, hands its address to ButtonSendCommand under
                    // EXTRA_DEVICE_ADDRESS, and closes this screen.
                    ButtonDatabaseHelper dbHelper = new ButtonDatabaseHelper(getApplicationContext());
                    dbHelper.saveConnectedBluetooth(device.getName(), device.getAddress());

                    Intent intent = new Intent(ActivityBluetoothMain.this, ButtonSendCommand.class);
                    intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
                    startActivity(intent);
                    finish();
                }

            });

            pairedList.setAdapter(pairedAdapter);

        } else {
            utils.showToast("No Paired Devices Found", getApplicationContext());
        }

        pairedProgress.setVisibility(View.GONE);

        // Drops from the discovered list every device that is also in the paired adapter, compared
        // by equals. Example: with paired A, B and discovered C, B, the B at discovered index 1 is
        // removed, leaving C.
        for (int pairedIndex = 0; pairedIndex < pairedAdapter.getCount(); pairedIndex++) {
            for (int discoveredIndex = 0; discoveredIndex < discoveredAdapter.getCount(); discoveredIndex++) {

                if (pairedAdapter.getItem(pairedIndex).equals(discoveredAdapter.getItem(discoveredIndex))) {
                    discoveredDevices.remove(discoveredIndex);
                    discoveredAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // we are only interested in requestCode=1 i.e bluetooth enabling
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used by every enable-Bluetooth request in this class: the switch,
        // startDiscovery and loadPairedDevices.
        if (requestCode == 1) {
            updateBluetoothState();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_main);

        toolbar = findViewById(R.id.app_bar);
        toolbar.setTitle("Bluetooth Devices");
        setSupportActionBar(toolbar);

        loadingLayout = findViewById(R.id.loading_layout);
        // The overlay starts hidden; showLoading is called only from pairDevice.
        hideLoading();

        // The Audience Network SDK is initialised before the banner is created. The banner is
        // added to banner_container and loaded here, and onDestroy destroys it.
        AudienceNetworkAds.initialize(this);
        adView = new AdView(this, BluetoothUtils.getAppId(), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();

        divider = findViewById(R.id.hrLine1);
        utils = new BluetoothUtils();

        statusText = findViewById(R.id.tv_status);
        pairedText = findViewById(R.id.txtPaired);
        pairedProgress = findViewById(R.id.btn_view_paired1);
        pairedList = findViewById(R.id.lv_paired);
        searchDialText = findViewById(R.id.btnSearchDial);

        pairedAdapter = new DeviceListAdapter(this);
        discoveredAdapter = new DeviceListAdapter(this);

        bleSwitch = findViewById(R.id.switchBle);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // With no adapter, no click handlers are set and updateBluetoothState is skipped, but the
        // receiver below is still registered.
        if (bluetoothAdapter == null)
            showNotSupported();
        else {

            pairedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPairedDevices();
                }
            });

            searchDialText.setOnClickListener(view -> onSearchClick(view));

            bleSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When Bluetooth is on, disable() is called and the off state is shown at
                    // once. When it is off, the system enable dialog is requested, and the on
                    // state arrives through onActivityResult code 1 and the STATE_ON broadcast.
                    if (bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.disable();
                        showBluetoothOff();
                    } else {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, 1);
                    }

                }
            });

            updateBluetoothState();
        }

        // Register the intents for the Broadcast listener
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.homemenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {

        // Properly clean up the adView object
        if (adView != null) {
            adView.destroy();
        }

        // unregister the receiver
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;

        switch (item.getItemId()) {

            // Refresh re-reads the bonded devices; the other items open separate screens.
            case R.id.refresh:

                loadPairedDevices();

                return true;

            case R.id.btnSetup:
                intent = new Intent(this, ButtonSettings.class);
                startActivity(intent);

                return true;

            case R.id.abtUs:
                intent = new Intent(this, AppIntro.class);
                startActivity(intent);

                return true;

            case R.id.supportUs:

                intent = new Intent(this, SupportUs.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        // Discovery is not left running while the activity is in the background; it is restarted
        // only by a new user request.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 5, issued by checkPermissions, is handled.
        switch (requestCode) {
            case 5: {
                // Only the first result is examined, that is, the first permission in the
                // requested array.
                boolean isGranted = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;

                if (!isGranted) {
                    utils.showToast("Cannot use this feature without requested permission", getApplicationContext());
                }

                break;
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

}
