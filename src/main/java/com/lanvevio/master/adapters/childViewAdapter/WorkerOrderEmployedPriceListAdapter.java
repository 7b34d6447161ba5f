/*
 * Shows five rows inflated from the price list item layout with no data bound to them. Tapping any
 * row opens the worker order detail page without passing an id.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.WorkerOrderDetailActivity;

public class WorkerOrderEmployedPriceListAdapter extends RecyclerView.Adapter<WorkerOrderEmployedPriceListAdapter.ItemViewHolder> {
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * No constructor sets this, so the owner must assign it before rows are created, because both
     * inflation and the click use it.
     */
    public Context context;

    @Override
    public int getItemCount() {
        // The count is fixed at five and does not depend on any data.
        return 5;
    }

    @Override
    public void onBindViewHolder(@NonNull WorkerOrderEmployedPriceListAdapter.ItemViewHolder itemViewHolder, int i) {
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, WorkerOrderDetailActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @NonNull
    @Override
    public WorkerOrderEmployedPriceListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new WorkerOrderEmployedPriceListAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_worker_order_employed_price_list_item, viewGroup, false));
    }
}
