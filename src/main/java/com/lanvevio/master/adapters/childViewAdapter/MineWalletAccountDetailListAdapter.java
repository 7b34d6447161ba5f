/*
 * Lists income records on the wallet detail screen and pages in more as the user scrolls. Paging
 * works the same way as the cash-out list, but it calls requestIncomeList. Each row shows the
 * note, the amount and the new balance (both divided by 100), the creation time and a description.
 * Tapping a row opens TaskWaitCompleteDetailActivity with the record's order id.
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
import com.lanvevio.master.activities.MineMajorWalletAccountDetailActivity;
import com.lanvevio.master.activities.TaskWaitCompleteDetailActivity;
import com.lanvevio.master.models.account.IncomeListModel;

import java.util.ArrayList;
import java.util.List;

public class MineWalletAccountDetailListAdapter extends RecyclerView.Adapter<MineWalletAccountDetailListAdapter.ItemViewHolder> {

    public List<IncomeListModel> incomes = new ArrayList<>();
    /**
     * False while a page request is pending or after a short page; updateLoadMoreState sets it
     * back.
     */
    public boolean loadMoreEnabled = true;
    public Context context;

    public MineWalletAccountDetailListAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_mine_wallet_account_detail_list_item,
                        parent,
                        false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        final IncomeListModel income = incomes.get(position);

        holder.bind(income);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 //查看订单，跳转订单详情页
                Intent intent = new Intent();
                intent.setClass(context, TaskWaitCompleteDetailActivity.class);
                // The record itself is not passed; the detail screen receives only the order id,
                // under "id".
                intent.putExtra("id", income.getOrderId());
                context.startActivity(intent);
            }
        });

        // With 40 rows, binding position 35 (40 - 35 = 5) triggers the next request, and position
        // 34 does not.
        if(this.context != null
                && this.context instanceof MineMajorWalletAccountDetailActivity
                && loadMoreEnabled
                && incomes.size() - position <= 5){

            MineMajorWalletAccountDetailActivity activity = (MineMajorWalletAccountDetailActivity)this.context;
            // Cleared first so the remaining near-end binds do not issue the same request.
            loadMoreEnabled = false;
            activity.requestIncomeList();
        }

    }

    @Override
    public int getItemCount() {
        return incomes.size();
    }

    /**
     * Null or empty clears the rows. Otherwise the given list replaces the old one by reference.
     */
    public void setIncomes(List<IncomeListModel> models){
        if(models == null || models.size()<=0){
            this.incomes.clear();
        }else{
            this.incomes = models;
        }
    }

    /**
     * An empty or null page leaves the incomes already listed.
     */
    public void appendIncomes(List<IncomeListModel> models){
        if(models != null && models.size()>0){
            this.incomes.addAll(models);
        }
    }

    /**
     * 20 is the full page size tested here: a page of 20 keeps paging on, while 19 or fewer ends
     * it.
     */
    public void updateLoadMoreState(int reqSize){
        if(reqSize < 20){
            loadMoreEnabled = false;
        }else{
            //继续下一页
            loadMoreEnabled = true;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView mode;
        public TextView amount;
        public TextView time;
        public TextView orderName;
        public TextView balance;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mode = itemView.findViewById(R.id.tvMode);
            this.amount = itemView.findViewById(R.id.tvAmount);
            this.balance = itemView.findViewById(R.id.tvBalance);
            this.time = itemView.findViewById(R.id.tvTime);
            this.orderName = itemView.findViewById(R.id.tvOrderName);
        }

        public void bind(IncomeListModel model){
            mode.setText(model.getNote());
            // Both values are divided by 100 and shown with two decimals, so 12345 shows as +¥
            // 123.45 and 5 as +¥ 0.05. The amount always carries a plus sign; the balance does
            // not.
            amount.setText("+¥ " + String.format("%.2f",model.getAmount()/100f));
            balance.setText("¥ " + String.format("%.2f",model.getNewBalance()/100f));
            time.setText(model.getCreateTime());
            orderName.setText(model.getDescription());
        }
    }
}
