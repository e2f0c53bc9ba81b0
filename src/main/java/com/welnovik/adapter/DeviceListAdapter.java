/*
 * Feeds an adapter-backed list view with Bluetooth devices, one row per device from
 * bledevice_item_list. setDevices swaps the list, and getView reuses rows through a holder stored
 * in each row's tag. getView fills in the name, device class, bond status and buttons. Taps on the
 * pair, connect and info buttons are forwarded by position to an optional DeviceAdapterListener
 * set with setListener.
 */
package com.welnovik.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welnovik.R;
import com.welnovik.bluetooth.BluetoothUtils;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<BluetoothDevice> devices;
    /**
     * May be null, and the click helpers then drop the tap.
     */
    private DeviceAdapterListener listener;

    public DeviceListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public interface DeviceAdapterListener {

        void onDeviceClick(int position);
        void onDeviceDetails(int position, View view);
        void onDeviceConnect(int position);
    }

    /**
     * The pair button reports through onDeviceClick, and the view argument is not passed on.
     */
    private void onPairClick(int position, View view) {
        if (listener != null) {
            listener.onDeviceClick(position);
        }
    }

    private void onConnectClick(int position, View view) {
        if (listener != null) {
            listener.onDeviceConnect(position);
        }
    }

    private void onInfoClick(int position, View view) {
        if (listener != null) {
            listener.onDeviceDetails(position, view);
        }
    }

    /**
     * Kept in the row's tag, so findViewById runs only when a row is first inflated.
     */
    static class DeviceViewHolder {
        TextView nameText;
        TextView typeText;
        TextView statusText;
        TextView pairButton ;
        TextView connectButton;
        ImageButton infoButton;
    }

    public void setDevices(List<BluetoothDevice> newDevices) {
        // Stores the reference without copying it. Null is allowed and makes getCount return 0.
        devices = newDevices;
    }

    @Override
    public int getCount() {

        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bledevice_item_list, null);
            holder = new DeviceViewHolder();
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.typeText = convertView.findViewById(R.id.txtDeviceType);
            holder.pairButton = convertView.findViewById(R.id.btn_pair);
            holder.connectButton = convertView.findViewById(R.id.btn_Connect);
            holder.statusText = convertView.findViewById(R.id.txt_status);
            holder.infoButton =  convertView.findViewById(R.id.btnInfo);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }
        BluetoothDevice device = devices.get(position);

        // getName can return null, which is shown as an empty string. Names over 13 characters are
        // cut to 12 plus "...", so a 14-character name becomes 15 characters, while a 13-character
        // name stays whole.
        String deviceName = device.getName();
        if (deviceName == null){
            deviceName = "";
        } else if (deviceName.length()>13) {
            deviceName = deviceName.substring(0,12)+"...";
        }
        holder.nameText.setText(deviceName);
        holder.typeText.setText(BluetoothUtils.getDeviceClassName(device.getBluetoothClass()));
        // A bonded device shows Unpair, the status Paired and the connect button. Any other bond
        // state, including bonding in progress, shows Pair and Unpaired and hides connect.
        holder.pairButton.setText((device.getBondState() == BluetoothDevice.BOND_BONDED) ? "Unpair" : "Pair");
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.connectButton.setVisibility(View.VISIBLE);
            holder.statusText.setText("Paired");
        } else {
            holder.connectButton.setVisibility(View.GONE);
            holder.statusText.setText("Unpaired");
        }

        // Listeners are replaced on every call, because a recycled row would otherwise report the
        // position it was first built for.
        holder.pairButton.setOnClickListener((View view) -> onPairClick(position, view) );
        holder.connectButton.setOnClickListener((View view) -> onConnectClick(position, view));
        holder.infoButton.setOnClickListener((View view) -> onInfoClick(position, view));

        return convertView;
    }

    public void setListener(DeviceAdapterListener listener) {
        this.listener = listener;
    }
}
