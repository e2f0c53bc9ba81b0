/*
 * Shows ButtonSettings entries as rows of btn_item_send_cmd, each with its category, heading,
 * voice commands and two tappable BLE on/off views. onBindViewHolder hands the item and the
 * adapter's CommandClickListener to the holder's bind, which fills the views and wires the taps. A
 * tap on the on view calls onBleOn and a tap on the off view calls onBleOff, each with that row's
 * settings. The row icon comes from a chain of checks on the category's ending.
 */
package com.welnovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.R;
import com.welnovik.bluetooth.BluetoothUtils;
import com.welnovik.bluetooth.ButtonSettings;

import java.util.List;

public class CommandListAdapter extends RecyclerView.Adapter<CommandListAdapter.CommandViewHolder> {

    private List<ButtonSettings> commands;
    private final CommandClickListener listener;

    public CommandListAdapter(List<ButtonSettings> commandSettings, CommandClickListener listener) {
        this.commands = commandSettings;
        this.listener = listener;
    }

    public static class CommandViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView orderNameText;
        public TextView deviceNameText;
        public TextView iconView;
        public TextView voiceOnText;
        public TextView voiceOffText;
        public TextView bleOnText;
        public TextView bleOffText;

        public CommandViewHolder(View v) {

            super(v);
            orderNameText = v.findViewById(R.id.txtOrderNName);
            deviceNameText = v.findViewById(R.id.txtDeviceName);
            voiceOnText = v.findViewById(R.id.txtVoiceOnCmd);
            voiceOffText = v.findViewById(R.id.txtVoiceOffCmd);
            iconView = v.findViewById(R.id.img);
            bleOnText = v.findViewById(R.id.txtBleOnCmd);
            bleOffText = v.findViewById(R.id.txtBleOffCmd);
            // Set once, when the view is inflated. The click listeners are set in bind instead,
            // because they carry the row's current item.
            BluetoothUtils.setTouchHighlight(bleOnText);
            BluetoothUtils.setTouchHighlight(bleOffText);
        }

        /**
         * Must run on each bind, since a recycled holder keeps the old item's listeners until they
         * are replaced here. For example, orderBy 2, name "Fan" and bleDeviceId "D4" give the
         * heading "2. Fan D4".
         */
        public void bind(final ButtonSettings command, final CommandClickListener listener) {
            orderNameText.setText(command.category);
            deviceNameText.setText(command.orderBy+". " + command.name+" "+command.bleDeviceId);
            voiceOnText.setText(command.voiceOnCmd);
            voiceOffText.setText(command.voiceOffCmd);
            bleOnText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures this bind's command, so a tap reports the item the row currently
                    // shows.
                    listener.onBleOn(command);
                }
            });
            bleOffText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onBleOff(command);
                }
            });

            // Checked in order, and the first suffix match wins. Categories with no listed ending
            // get the socket icon, the same as "Other" and "Socket".
            if(command.category.endsWith("Fan")){
                iconView.setBackgroundResource(R.drawable.fanicon);
            }else if(command.category.endsWith("Light")){
                iconView.setBackgroundResource(R.drawable.lighticon);
            }else if(command.category.endsWith("TV")){
                iconView.setBackgroundResource(R.drawable.tvscreen);
            }else if(command.category.endsWith("AC")){
                iconView.setBackgroundResource(R.drawable.airconditioner);
            }else if(command.category.endsWith("Camera")){
                iconView.setBackgroundResource(R.drawable.cameraicon);
            }else if(command.category.endsWith("Lock")){
                iconView.setBackgroundResource(R.drawable.lockicon);
            }else if(command.category.endsWith("Other") || command.category.endsWith("Socket")){
                iconView.setBackgroundResource(R.drawable.socket);
            }else{
                iconView.setBackgroundResource(R.drawable.socket);
            }
        }

        @Override
        public void onClick(View view) {

        }
    }

    /**
     * Both callbacks receive the full ButtonSettings of the tapped row.
     */
    public interface CommandClickListener {
        void onBleOn(final ButtonSettings command);
        void onBleOff(final ButtonSettings command);
    }


    @Override
    public int getItemCount() {
        return commands.size();
    }

    @Override
    public void onBindViewHolder(CommandViewHolder holder, int position) {
            try {
                // An exception from bind, such as a null category at the suffix checks, is printed
                // and stops filling that row at the point of failure.
                holder.bind(commands.get(position), listener);
            }catch(Exception ex){
                ex.printStackTrace();
            }

    }

    @Override
    public CommandViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.btn_item_send_cmd, viewGroup, false);
        return new CommandViewHolder(v);
    }
}
