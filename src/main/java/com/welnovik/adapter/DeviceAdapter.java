/*
 * Binds a list of name/address pairs to device_list_item rows for a ListView.
 */
package com.welnovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnovik.R;
import com.welnovik.bluetooth.StringPair;

import java.util.List;

/**
 * Rows of paired devices: the pair's first (name) in txtName and its second (address) in
 * txtAddress.
 */
public class DeviceAdapter extends ArrayAdapter<StringPair> {

    public DeviceAdapter(Context context, List<StringPair> devices) {
        // ArrayAdapter's own row building is bypassed because getView is overridden.
        super(context, R.layout.device_list_item, devices);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its two texts are rebound; a row is inflated
        // only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.device_list_item, parent, false);
        }
        // position indexes the list given to the constructor.
        StringPair device = getItem(position);
        ((TextView) convertView.findViewById(R.id.txtName)).setText(device.getFirst());
        ((TextView) convertView.findViewById(R.id.txtAddress)).setText(device.getSecond());
        return convertView;
    }
}
