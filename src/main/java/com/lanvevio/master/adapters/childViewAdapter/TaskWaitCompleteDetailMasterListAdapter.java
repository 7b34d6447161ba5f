/*
 * Lists the workers attached to a task awaiting completion, each row showing construction text,
 * nickname, labour cost and head icon. setOrderList supplies the data. onBindViewHolder fills a
 * holder and attaches a tap handler that opens the worker order detail with the order id, guarded
 * by one clickEnabled flag shared by all rows.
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

public class TaskWaitCompleteDetailMasterListAdapter extends RecyclerView.Adapter<TaskWaitCompleteDetailMasterListAdapter.ItemViewHolder> {
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        public ImageViewEx workerIcon;
        public TextView descText;
        public TextView nickText;
        public TextView priceText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            this.descText = itemView.findViewById(R.id.tvWorkerDesc);
            this.nickText = itemView.findViewById(R.id.tvWorkerNick);
            this.priceText = itemView.findViewById(R.id.tvWorkerPrice);
            this.workerIcon = itemView.findViewById(R.id.ivWorkerIcon);
        }

        /**
         * A null model returns early and leaves whatever the recycled holder showed before.
         */
        public void bind(WorkerOrderListModel model) {
            if (null == model) {
                return;
            }

            this.descText.setText(model.getConstruction());
            this.nickText.setText(model.getNick());
            // Labour cost is held in hundredths: 8800 gives 8800f / 100 = 88.00, shown as "88.00".
            this.priceText.setText(String.format("%.2f", (((float)model.getLabourCost())/100)));

            // Builds the icon URL with the "!user_head" suffix and falls back to the placeholder
            // drawable.
            this.workerIcon.loadImage(ApiUrls.buildFullUrl("anjia", model.getIcon(), "!user_head"), "user_head", R.drawable.ic_common_img_not_520px);
        }
    }

    public Context context;
    public List<WorkerOrderListModel> orderList = new ArrayList<>();

    /**
     * Debounce flag shared by all rows: a tap clears it, and only setClickEnabled turns it back
     * on.
     */
    public boolean clickEnabled = true;

    public TaskWaitCompleteDetailMasterListAdapter(Context context) {
        super();

        this.context = context;
    }

    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /**
     * Keeps the caller's list by reference and ignores null. RecyclerView is not notified here.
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
    public void onBindViewHolder(@NonNull TaskWaitCompleteDetailMasterListAdapter.ItemViewHolder itemViewHolder, int i) {
        // model is final so the listener uses the order bound at this position.
        final WorkerOrderListModel model = this.orderList.get(i);
        itemViewHolder.bind(model);

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once a tap opens the detail page, further taps on any row are ignored until
                // setClickEnabled(true).
                if (clickEnabled){
                    clickEnabled = false;
                    Intent intent = new Intent();
                    intent.setClass(context, WorkerOrderDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    context.startActivity(intent);
                }
            }
        });
    }

    @NonNull
    @Override
    public TaskWaitCompleteDetailMasterListAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TaskWaitCompleteDetailMasterListAdapter.ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_task_wait_complete_detail_master_list_item, viewGroup, false));
    }
}
