/*
 * Lists ChatMessage entries in a RecyclerView, each row inflated from custom_cmd_out with an
 * outgoing and an incoming text view. onBindViewHolder shows exactly one of the two per row,
 * chosen by whether the message has a response.
 */
package com.welnovik.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnovik.R;
import com.welnovik.bluetooth.ChatMessage;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MessageViewHolder> {

    private List<ChatMessage> items;
    /**
     * Holds only the item of the latest bind and is overwritten each time onBindViewHolder runs.
     */
    private ChatMessage currentItem;

    public ChatAdapter(List<ChatMessage> items) {
        this.items = items;
    }

    public static class MessageViewHolder extends RecyclerView.ViewHolder {
        public TextView outText;
        public TextView inText;


        public MessageViewHolder(View v) {
            super(v);
            inText = v.findViewById(R.id.txtMsgIn);
            outText = v.findViewById(R.id.txtMsgOut);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(ChatMessage chatMsg) {
        // Appends to the same list that getItemCount reads. No notify call is made here.
        items.add(chatMsg);

    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        currentItem = items.get(position);
        // Messages without a response are shown as outgoing, the rest as incoming
        if(currentItem.response ==null || currentItem.response.equals("")) {
            // Both visibilities are set on every bind, because a recycled holder keeps the ones
            // from its previous row.
            holder.outText.setVisibility(View.VISIBLE);
            holder.inText.setVisibility(View.GONE);
            holder.outText.setText(currentItem.number + ". " + currentItem.command + "\n" + currentItem.responsePrefix);
        }else{
            holder.outText.setVisibility(View.GONE);
            holder.inText.setVisibility(View.VISIBLE);
            // For example, number 4, command "ON", prefix "Reply: " and response "OK" give "4.
            // ON", then "Reply: OK" on the next line.
            holder.inText.setText(currentItem.number + ". " + currentItem.command + "\n" + currentItem.responsePrefix + currentItem.response);

        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View v = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.custom_cmd_out, viewGroup, false);

        return new MessageViewHolder(v);
    }
}
