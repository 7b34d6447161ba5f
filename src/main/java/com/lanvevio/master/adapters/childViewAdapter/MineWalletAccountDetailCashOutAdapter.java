/*
 * Lists cash-out records with mode, amount, time and a coloured result, and pages in more records
 * as the user scrolls. Binding one of the last five rows while hosted by
 * MineMajorWalletAccountDetailActivity does two things: it disables further loading and calls
 * requestCashOutList. updateLoadMoreState re-enables loading only when the page just received held
 * at least 20 records. setCashOuts replaces the rows and appendCashOuts extends them.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.MineMajorWalletAccountDetailActivity;
import com.lanvevio.master.models.account.CashOutListModel;

import java.util.ArrayList;
import java.util.List;

public class MineWalletAccountDetailCashOutAdapter extends RecyclerView.Adapter<MineWalletAccountDetailCashOutAdapter.ItemViewHolder> {

    public List<CashOutListModel> cashOuts = new ArrayList<>();
    /**
     * Blocks repeat requests between requestCashOutList and the next updateLoadMoreState call.
     */
    public boolean loadMoreEnabled = true;
    public Context context;

    public MineWalletAccountDetailCashOutAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_mine_wallet_account_detail_cash_out_list_item,
                        parent,
                        false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        holder.bind(cashOuts.get(position));

        // Fires when the bound position is within five of the end. For example, position 25 of 30
        // rows gives 30 - 25 = 5 and requests.
        if(this.context != null
                && this.context instanceof MineMajorWalletAccountDetailActivity
                && loadMoreEnabled
                && cashOuts.size() - position <= 5){

            MineMajorWalletAccountDetailActivity activity = (MineMajorWalletAccountDetailActivity)this.context;
            // Cleared before the request, so the other near-end binds do not ask for the same
            // page.
            loadMoreEnabled = false;
            activity.requestCashOutList();
        }
    }

    @Override
    public int getItemCount() {
        return cashOuts.size();
    }

    /**
     * Null or empty clears the rows. Otherwise the caller's list is kept by reference.
     */
    public void setCashOuts(List<CashOutListModel> models){
        if(models == null || models.size()<=0){
            this.cashOuts.clear();
        }else{
            this.cashOuts = models;
        }
    }

    /**
     * An empty or null page leaves the rows already shown.
     */
    public void appendCashOuts(List<CashOutListModel> models){
        if(models != null && models.size()>0){
            this.cashOuts.addAll(models);
        }
    }

    /**
     * Fewer than 20 records in the last page marks the end. Exactly 20 lets the next near-end bind
     * request again.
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
        public TextView result;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.mode = itemView.findViewById(R.id.tvMode);
            this.amount = itemView.findViewById(R.id.tvAmount);
            this.time = itemView.findViewById(R.id.tvTime);
            this.result = itemView.findViewById(R.id.tvResult);
        }

        public void bind(CashOutListModel model){
            // Note and mode are joined with no separator. The amount is shown as received after a
            // "¥ " prefix, with no scaling.
            mode.setText(model.getNote() + model.getMode());
            amount.setText("¥ "+model.getCashOutAmount());
            time.setText(model.getPayTime());

            // The success text gets the app's primary accent and the failure text gets red; any
            // other result gets the default primary colour. The result text itself is shown
            // unchanged.
            if(model.getResult().equals("交易成功")) {
                result.setTextColor(context.getColor(R.color.anjiaColorPrimary));
            }else if(model.getResult().equals("交易失败")){
                result.setTextColor(context.getColor(R.color.near_red));
            }else{
                result.setTextColor(context.getColor(R.color.colorPrimary));
            }

            result.setText(model.getResult());
        }
    }
}
