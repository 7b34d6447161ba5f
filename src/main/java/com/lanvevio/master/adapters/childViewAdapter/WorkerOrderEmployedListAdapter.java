/*
 * Lists the workers employed on a worker order, showing each one's icon, nickname and construction
 * text. onBindViewHolder first attaches a tap handler that opens the worker order detail with that
 * order's id, then fills the row through bind. There is no debounce flag here, so each tap starts
 * the detail page.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.WorkerOrderDetailActivity;
import com.lanvevio.master.models.workerOrder.WorkerOrderListModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

public class WorkerOrderEmployedListAdapter extends RecyclerView.Adapter<WorkerOrderEmployedListAdapter.ItemViewHolder> {
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageViewEx masterIcon;
        public TextView nickText;
        public TextView employWorkerText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.masterIcon = itemView.findViewById(R.id.ivMasterIcon);
            this.nickText = itemView.findViewById(R.id.tvMasterNick);
            this.employWorkerText = itemView.findViewById(R.id.tvEmployWorker);
        }

        /**
         * Expects a non-null model. The icon URL uses the "!poster," suffix and the "poster" type,
         * with the placeholder drawable as fallback.
         */
        public void bind(WorkerOrderListModel model) {
            this.masterIcon.loadImage(ApiUrls.buildFullUrl("anjia", model.getIcon(), "!poster,"), "poster", R.drawable.ic_common_img_not_520px);
            this.nickText.setText(model.getNick());
            this.employWorkerText.setText(model.getConstruction());
        }
    }

    public Context context;
    public List<WorkerOrderListModel> orderList = new ArrayList<>();

    public WorkerOrderEmployedListAdapter(Context context) {
        super();

        this.context = context;
    }

    /**
     * Null is ignored and the current list kept. The new list is stored by reference, and
     * RecyclerView is not notified here.
     */
    public void setOrderList(List<WorkerOrderListModel> orderList) {
        if (null != orderList) {
            this.orderList = orderList;
        }
    }

    @Override
    public int getItemCount() {
        return this.orderList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WorkerOrderEmployedListAdapter.ItemViewHolder itemViewHolder, int i) {
        // order is final so the click handler captures the order bound at this position instead of
        // reading the list later.
        final WorkerOrderListModel order = this.orderList.get(i);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, WorkerOrderDetailActivity.class);
                intent.putExtra("id", order.getId());
                context.startActivity(intent);
            }
        });

        itemViewHolder.bind(order);
    }

    @NonNull
    @Override
    public WorkerOrderEmployedListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates without attaching, because RecyclerView attaches the row itself.
        return new WorkerOrderEmployedListAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_worker_order_employed_list_item, viewGroup, false));
    }
}
