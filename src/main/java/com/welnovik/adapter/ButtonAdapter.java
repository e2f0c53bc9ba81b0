/*
 * Lists ButtonSettings entries in a RecyclerView, one row each, inflated from
 * btn_item_list_layout. onBindViewHolder fills each row with the order, name, device id, category
 * and the four voice and BLE commands, then picks an icon from the end of the category text. The
 * list is kept by reference, so changes made to it elsewhere show up in getItemCount and binding.
 * A tap on a row's options view passes that row's settings and holder to the ButtonListener given
 * at construction.
 */
package com.welnovik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.R;
import com.welnovik.bluetooth.ButtonSettings;

import java.util.List;

public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonViewHolder> {

    private List<ButtonSettings> items;
    /**
     * Called on every options tap with no null check, so the adapter needs a non-null listener.
     */
    private final ButtonListener listener;

    public ButtonAdapter(List<ButtonSettings> items, Context context, ButtonListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface ButtonListener {
        /**
         * Also receives the holder, so the callee can reach that row's views.
         */
        void onItemAction(final ButtonSettings settings, final ButtonViewHolder holder);
    }

    public class ButtonViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView iconView;
        public TextView orderByText;
        public TextView voiceOnText;
        public TextView voiceOffText;
        public TextView bleOnText;
        public TextView bleOffText;
        public TextView optionsText;

        public ButtonViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.btnName);
            bleOnText = v.findViewById(R.id.btnBleOn);
            bleOffText = v.findViewById(R.id.btnBleOff);
            voiceOnText = v.findViewById(R.id.btnVoiceOnCmd);
            voiceOffText = v.findViewById(R.id.btnVoiceOffCmd);
            optionsText = v.findViewById(R.id.textViewOptions);
            iconView = v.findViewById(R.id.img);
            orderByText = v.findViewById(R.id.txtorderBy);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ButtonViewHolder holder, int position) {
        try {
            final ButtonSettings commandSettings = items.get(position);
            // Builds the heading from three fields. For example, orderBy 3, name "Hall" and
            // bleDeviceId "X1" give "3. Hall X1". orderByText, set next, shows the category, not
            // the order.
            holder.nameText.setText(commandSettings.orderBy+". " + commandSettings.name+" "+commandSettings.bleDeviceId);
            holder.orderByText .setText(commandSettings.category);
            holder.voiceOnText.setText("Voice On: " + commandSettings.voiceOnCmd);
            holder.voiceOffText.setText("Voice Off: " + commandSettings.voiceOffCmd);
            holder.bleOnText.setText("Ble On: " + commandSettings.bleOnCmd);
            holder.bleOffText.setText("Ble Off: " + commandSettings.bleOffCmd);
            // A new listener is set on every bind because holders are recycled. It captures this
            // position's settings, so a tap reports the item last bound to the row.
            holder.optionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemAction(commandSettings, holder);
                }
            });
            // Suffixes are checked in order and the first match wins, so "Ceiling Fan" gets the
            // fan icon. A category with no listed ending, like "Heater", gets the socket icon. A
            // null category throws here, and the catch below stops filling the row at that point.
            if(commandSettings.category.endsWith("Fan")){
                holder.iconView.setBackgroundResource(R.drawable.fanicon);
            }else if(commandSettings.category.endsWith("Light")){
                holder.iconView.setBackgroundResource(R.drawable.lighticon);
            }else if(commandSettings.category.endsWith("TV")){
                holder.iconView.setBackgroundResource(R.drawable.tvscreen);
            }else if(commandSettings.category.endsWith("AC")){
                holder.iconView.setBackgroundResource(R.drawable.airconditioner);
            }else if(commandSettings.category.endsWith("Camera")){
                holder.iconView.setBackgroundResource(R.drawable.cameraicon);
            }else if(commandSettings.category.endsWith("Lock")){
                holder.iconView.setBackgroundResource(R.drawable.lockicon);
            }else if(commandSettings.category.endsWith("Other") || commandSettings.category.endsWith("Socket")){
                holder.iconView.setBackgroundResource(R.drawable.socket);
            }else{
                holder.iconView.setBackgroundResource(R.drawable.socket);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    @Override
    public ButtonViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.btn_item_list_layout, viewGroup, false);
        return new ButtonViewHolder(v);
    }
}
