/*
 * Lists the worker's published services by name in a RecyclerView inside
 * MineMajorPublishServiceListActivity. A tap opens MineMajorPublishServiceDetailActivity in edit
 * mode for that service and expects a result back. A long press offers delete or cancel: delete
 * removes the service through AccountManager, drops it from the list and asks the activity to
 * refresh its empty view. One clickable flag covers every row, so the first tap blocks further
 * taps until setClickable(true) is called.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.MineMajorPublishServiceDetailActivity;
import com.lanvevio.master.activities.MineMajorPublishServiceListActivity;
import com.lanvevio.master.models.account.WokerServiceModel;

import java.util.ArrayList;
import java.util.List;

import api.AccountManager;

public class MineMajorPublishServiceListAdapter extends RecyclerView.Adapter<MineMajorPublishServiceListAdapter.ItemViewHolder> {

    /**
     * Held by reference: setServices swaps in the caller's list, and a delete removes the entry
     * from that same list object.
     */
    public List<WokerServiceModel> services = new ArrayList<>();
    public final MineMajorPublishServiceListActivity activity;
    /**
     * Cleared by the first tap, so a fast double tap cannot start the detail screen twice; only
     * setClickable turns it back on.
     */
    public boolean clickable = true;

    public MineMajorPublishServiceListAdapter(MineMajorPublishServiceListActivity activity){
        this.activity = activity;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater
                        .from(activity)
                        .inflate(R.layout.view_mine_major_publish_service_list_item,
                                parent,
                                false
                        )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {
        final WokerServiceModel service= services.get(position);
        holder.bind(service);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickable) {
                    clickable = false;

                    // The service object travels under the "model" extra, with "type" set to
                    // "edit". The host activity receives the outcome under request code 170.
                    Intent intent = new Intent();
                    intent.setClass(activity, MineMajorPublishServiceDetailActivity.class);
                    intent.putExtra("type", "edit");
                    intent.putExtra("model", service);
                    activity.startActivityForResult(intent, 170);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The delete label comes first, so it sits at index 0 in the dialog, which is the
                // index the handler tests.
                final String[] items ={activity.getResources().getString(R.string.delete),activity.getResources().getString(R.string.cancel)};
                final AlertDialog.Builder listDialog=new AlertDialog.Builder(activity);
                listDialog.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only index 0 deletes. The removal through AccountManager, keyed by the
                        // service id, is issued before the local list entry is removed.
                        if(which==0) {
                            AccountManager manager = new AccountManager(activity);
                            manager.removeService(service.getId());
                            services.remove(service);
                            activity.updateEmptyView();
                        }else {
                            dialog.dismiss();
                        }
                    }
                });
                listDialog.create().show();
                // Returning true consumes the long press, so the tap listener does not also fire.
                return true;
            }
        });
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    /**
     * A null list is ignored and the current rows stay. Any other list, even an empty one,
     * replaces them.
     */
    public void setServices(List<WokerServiceModel> services){
        if(services!=null){
            this.services = services;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

       public TextView nameText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvServiceName);
        }

        public void bind(WokerServiceModel service){
            nameText.setText(service.getName());
        }
    }
}
