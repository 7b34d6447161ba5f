/*
 * Shows the signed-in worker's teams as a paged list and links to the team-creation screen.
 * onCreate binds views, installs the adapter and click listeners, and creates the handler before
 * loadTeamPage requests the first page. The handler parses each response's JSON rows into
 * WorkerModel objects. It then replaces or appends the adapter contents depending on the shared
 * page counter, which is bumped before every request.
 */
package com.lanvevio.master.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.adapters.childViewAdapter.MineMajorTeamListAdapter;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.workerOrder.WorkerModel;

import java.util.List;

import api.AccountManager;
import api.WorkerOrderRequest;
import ui.MessageAlert;

/**
 * 主页-我-大师团队
 *
 */
public class MineMajorTeamActivity extends MyAppCompatActivity {

    /**
     * Receives the WORKER_TEAM_LIST response; it must exist before loadTeamPage runs because the
     * request is handed this reference.
     */
    public Handler handler;
    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1,
     * which the handler treats as a fresh load.
     */
    public int page = 0;
    public MineMajorTeamListAdapter adapter;

    public ImageButton backButton;
    public TextView loadingText;
    public RecyclerView teamList;
    public ViewGroup setUpLayout;//创建团队
    public ViewGroup joinLayout;//加入团队

    /**
     * 加载下一页团队
     */
    public void loadTeamPage(){
        // Without a signed-in account nothing is requested and page stays unchanged.
        if (AccountManager.accountModel != null) {
            this.page++;
            WorkerOrderRequest request = new WorkerOrderRequest(this);
            request.setHandler(this.handler);
            // Page number and page size are sent as strings, with a fixed size of 20 rows.
            request.getWorkerTeamList(page + "","20");
        }
    }


    public final void bindViews(){
        this.backButton = this.findViewById(R.id.btnBack);
        this.loadingText = this.findViewById(R.id.tvLoading);

        this.teamList = this.findViewById(R.id.listTeam);
        this.setUpLayout = this.findViewById(R.id.layoutTeamSetUp);
        this.joinLayout = this.findViewById(R.id.layoutTeamJoin);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_mine_major_team);

        bindViews();

        adapter = new MineMajorTeamListAdapter(this);
        teamList.setAdapter(adapter);

        //返回
       this.backButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               finish();
           }
       });

       //创建团队
       this.setUpLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Intent in = new Intent();
               in.setClass(MineMajorTeamActivity.this, MineMajorTeamSetUpActivity.class);
               startActivity(in);
           }
       });

        // Created before the first loadTeamPage call below, so the request receives a non-null
        // handler bound to the main thread's looper.
        if (this.handler == null) {
            this.handler = new Handler(){
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if(msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.WORKER_TEAM_LIST)){
                        Result result = (Result)msg.obj;
                        if(result!=null && result.getStatus() == 1){
                            List<WorkerModel> workers = JSON.parseArray(result.getData(), WorkerModel.class);
                            if(workers != null&&workers.size()>0){
                                // Page 1 replaces the whole list; later pages append and announce
                                // only the new range, e.g. 20 rows shown plus 20 received gives
                                // getItemCount 40 and an insert of 20 rows from position 20.
                                if(page == 1){
                                    adapter.setWorkers(workers);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    adapter.appendWorkers(workers);
                                    // appendWorkers has already grown the adapter, so the new rows
                                    // start at the count before them.
                                    adapter.notifyItemRangeInserted(adapter.getItemCount() - workers.size(), workers.size());
                                }
                                //设置暂无加载更多
                                adapter.updateLoadMoreState(workers.size());
                            }
                            // Runs only on a status-1 response, even when the page was empty: the
                            // loading text is hidden once any rows exist and shown otherwise.
                            if(adapter.getItemCount()>0){
                                loadingText.setVisibility(View.GONE);
                            }else{
                                loadingText.setVisibility(View.VISIBLE);
                            }
                        }else if (result != null){
                            // A non-success status shows the server message for 2000 ms; a null
                            // result is ignored.
                            MessageAlert.showMessageFor(MineMajorTeamActivity.this, result.getMessage(),2000);
                        }
                    }
                }
            };
        }

        //加载第一页
        this.loadTeamPage();
    }
}
