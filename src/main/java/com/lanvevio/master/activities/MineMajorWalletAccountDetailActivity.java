/*
 * Lists either income entries or cash-out records for a wallet, choosing the mode from the "name"
 * intent extra. onCreate reads the extras, wires back navigation and builds one handler that
 * dispatches on the message code. It then creates only the adapter for the chosen mode before
 * sending the first request. Both modes share the page counter and the 20-row page size; each
 * response replaces the list on page 1 or appends to it otherwise.
 */
package com.lanvevio.master.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MineWalletAccountDetailCashOutAdapter;
import com.lanvevio.master.adapters.childViewAdapter.MineWalletAccountDetailListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CashOutListModel;
import com.lanvevio.master.models.account.IncomeListModel;

import java.util.List;

import api.AccountManager;
import ui.MessageAlert;

/**
 * 主页-账户明细\提现记录
 *
 */
public class MineMajorWalletAccountDetailActivity extends MyAppCompatActivity {

    public ImageButton backButton;
    public TextView titleText;
    public TextView nameText;
    public RecyclerView detailList;
    /**
     * Read from the "walletId" extra and sent only with income requests; the cash-out request does
     * not take it, so it may be null in that mode.
     */
    public String walletId;//钱包ID
    /**
     * Incremented before each request, so the first call asks for page 1, which the handler treats
     * as a fresh load.
     */
    public int page = 0;
    /**
     * Only one of the two adapters is created in onCreate and the other stays null; the handler
     * only touches the one whose response code arrives.
     */
    public MineWalletAccountDetailListAdapter listAdapter;
    public MineWalletAccountDetailCashOutAdapter cashOutAdapter;

    public Handler handler;

    /**
     * 请求提现列表
     */
    public void requestCashOutList(){
        // Without a signed-in account no request goes out and the page counter stays at 0.
        if(AccountManager.accountModel!=null){
            this.page ++;
            AccountManager manager = new AccountManager(this);
            manager.setHandler(handler);
            manager.fetchCashOutList(this.page, 20);
        }
    }

    /**
     * 请求账户明细
     */
    public void requestIncomeList(){
        // Same guard and paging as requestCashOutList, but asks for the income rows of walletId.
        if(AccountManager.accountModel!=null){
            this.page ++;
            AccountManager manager = new AccountManager(this);
            manager.setHandler(handler);
            manager.fetchIncomeList(walletId, this.page, 20);
        }
    }

    public final void bindViews(){
        this.backButton = this.findViewById(R.id.btnBack);
        this.detailList = this.findViewById(R.id.listAccountDetail);

        this.titleText = this.findViewById(R.id.tvTitle);
        this.nameText = this.findViewById(R.id.tvName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_major_wallet_account_detail);

        bindViews();
        // Only the exact value "detail" selects income mode; a missing extra, as when the wallet
        // screen's record button starts this activity, falls through to cash-out records.
        String type =  this.getIntent().getStringExtra("name");
        this.walletId = this.getIntent().getStringExtra("walletId");

        //返回
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Created before either request method runs, so each request is handed a non-null handler.
        if (this.handler == null) {
            this.handler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // Cash-out rows go to cashOutAdapter; a non-success status shows the server
                    // message for 2000 ms and a null result is ignored.
                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CASH_OUT_LIST)){
                        Result result = (Result)msg.obj;
                        if(result!=null && result.getStatus() == 1){
                            List<CashOutListModel> data = JSON.parseArray(result.getData(), CashOutListModel.class);
                            // An empty or null page leaves the list untouched and skips the
                            // load-more update.
                            if(data != null&&data.size()>0){
                                if(page == 1){
                                    cashOutAdapter.setCashOuts(data);
                                    cashOutAdapter.notifyDataSetChanged();
                                }else{
                                    cashOutAdapter.appendCashOuts(data);
                                    // The item count is read after appending, so the range starts
                                    // at the count before the new rows.
                                    cashOutAdapter.notifyItemRangeInserted(cashOutAdapter.getItemCount() - data.size(), data.size());
                                }
                                //设置暂无加载更多
                                cashOutAdapter.updateLoadMoreState(data.size());

                            }
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMajorWalletAccountDetailActivity.this, result.getMessage(),2000);
                        }
                    }else if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_INCOME_LIST)){
                        Result result = (Result)msg.obj;
                        if(result!=null && result.getStatus() == 1){
                            // Same flow as the cash-out branch, but for income rows and
                            // listAdapter.
                            List<IncomeListModel> data = JSON.parseArray(result.getData(), IncomeListModel.class);
                            if(data != null&&data.size()>0){
                                if(page == 1){
                                    listAdapter.setIncomes(data);
                                    listAdapter.notifyDataSetChanged();
                                }else{
                                    listAdapter.appendIncomes(data);
                                    // Count is read after appending: with 20 rows shown and 20
                                    // received, getItemCount is 40 and positions 20 to 39 are
                                    // announced.
                                    listAdapter.notifyItemRangeInserted(listAdapter.getItemCount() - data.size(), data.size());
                                }
                                //设置暂无加载更多
                                listAdapter.updateLoadMoreState(data.size());

                            }
                        }else if(result!=null){
                            MessageAlert.showMessageFor(MineMajorWalletAccountDetailActivity.this, result.getMessage(),2000);
                        }
                    }
                }
            };
        }

        // The null check comes first because the "name" extra is optional.
        if(type!=null && type.equals("detail")){
            //账户明细
            this.titleText.setText(this.getString(R.string.account_detail));
            // The title bar and the name label both show the same mode string.
            this.nameText.setText(this.getString(R.string.account_detail));

            listAdapter = new MineWalletAccountDetailListAdapter(this);
            detailList.setAdapter(listAdapter);
            //请求
            this.requestIncomeList();

        }else{
            //提现记录
            this.titleText.setText(this.getString(R.string.cash_out_record));
            this.nameText.setText(this.getString(R.string.cash_out_record));

            cashOutAdapter = new MineWalletAccountDetailCashOutAdapter(this);
            detailList.setAdapter(cashOutAdapter);
            //请求
            this.requestCashOutList();
        }
    }
}
