/*
 * Binds the server list into RecyclerView rows. On every bind it reads the current index from
 * SharedPreference to set each row's selected state. The context passed in is both the inflater
 * source and the click listener, so it must implement NavItemClickListener. A tap does not change
 * the selection here; it only reports the row's position to that listener.
 */
package com.rendatra.vpn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rendatra.vpn.R;
import com.rendatra.vpn.SharedPreference;
import com.rendatra.vpn.interfaces.NavItemClickListener;
import com.rendatra.vpn.model.Server;

import java.util.ArrayList;

/**
 * The right-hand server list: a row per server with its flag and name. The row saved as current
 * is marked; a tap hands its position to the context, MainActivity.
 */
public class ServerListRVAdapter extends RecyclerView.Adapter<ServerListRVAdapter.MyViewHolder> {
    private ArrayList<Server> serverLists;
    private Context mContext;
    private NavItemClickListener listener;
    private SharedPreference preference;

    public ServerListRVAdapter(ArrayList<Server> serverLists, Context context) {
        this.serverLists = serverLists;
        this.mContext = context;
        // The cast throws ClassCastException at construction time if the context does not
        // implement NavItemClickListener.
        this.listener = (NavItemClickListener) context;
        this.preference = new SharedPreference(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_server, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        Server server = serverLists.get(position);
        holder.ivFlag.setImageResource(server.getFlagUrl());
        holder.tvCountry.setText(server.getCountry());
        // The index is compared on each bind, so after saveCurrentServer the mark moves only when
        // rows are bound again. For example, saving 3 leaves row 0 selected until row 0 is
        // rebound.
        holder.itemView.setSelected(position == preference.getCurrentServer());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the listener gets the row's position as of
                // its last bind.
                listener.clickedItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return serverLists.size();
    }

    /**
     * Looks up both views once per holder; recycled rows keep the references.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFlag;
        TextView tvCountry;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivFlag = itemView.findViewById(R.id.iv_flag);
            tvCountry = itemView.findViewById(R.id.tv_country_name);
        }
    }
}
