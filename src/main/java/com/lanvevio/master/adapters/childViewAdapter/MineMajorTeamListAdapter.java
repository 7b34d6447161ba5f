/*
 * Shows team members with an avatar, a nickname and a leader tag, and pages in more members as the
 * user scrolls. A row near the end may be bound while the context is MineMajorTeamActivity with
 * loading on. In that case the adapter turns loading off and calls loadTeamPage. The page size
 * then passed to updateLoadMoreState turns loading back on only for a full page of 20. setWorkers
 * replaces the rows and appendWorkers extends them. Tapping a row opens MasterDetailActivity for
 * that worker.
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
import com.lanvevio.master.activities.MasterDetailActivity;
import com.lanvevio.master.activities.MineMajorTeamActivity;
import com.lanvevio.master.models.workerOrder.WorkerModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

public class MineMajorTeamListAdapter extends RecyclerView.Adapter<MineMajorTeamListAdapter.TeamViewHolder> {

    public List<WorkerModel> workers = new ArrayList<>();
    /**
     * Keeps loadTeamPage from firing again while a page request is pending; only
     * updateLoadMoreState sets it back.
     */
    public boolean loadMoreEnabled = true;
    public Context context;

    public MineMajorTeamListAdapter(Context context){
        this.context = context;
    }

    @NonNull
    @Override
    public TeamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TeamViewHolder(
                LayoutInflater.from(context).inflate(R.layout.view_mine_major_team_list_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull TeamViewHolder holder, int position) {
        final WorkerModel worker = workers.get(position);

        holder.bind(worker);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen is told it came from the team list through the "name" extra,
                // along with the worker's id.
                intent.setClass(context, MasterDetailActivity.class);
                intent.putExtra("name","team");
                intent.putExtra("workerId", worker.getId());
                context.startActivity(intent);
            }
        });

        // Triggers on the last five rows. With 20 rows, position 15 gives 20 - 15 = 5 and loads;
        // position 14 gives 6 and does not.
        if(this.context != null
                && this.context instanceof MineMajorTeamActivity
                && loadMoreEnabled
                && workers.size() - position <= 5){
            MineMajorTeamActivity activity = (MineMajorTeamActivity)this.context;
            // Turned off before the call, so binding the other near-end rows does not request the
            // same page again.
            loadMoreEnabled = false;
            //继续加载下一页
            activity.loadTeamPage();
        }
    }

    @Override
    public int getItemCount() {
        return workers.size();
    }

    /**
     * Null or empty clears the current rows. Otherwise the caller's list is kept by reference, not
     * copied.
     */
    public void setWorkers(List<WorkerModel> workers){
        if(workers == null || workers.size()<=0){
            this.workers.clear();
        }else{
            this.workers = workers;
        }
    }

    /**
     * A non-empty page is added after the existing rows. A null or empty page clears all rows
     * instead.
     */
    public void appendWorkers(List<WorkerModel> workers){
        if(workers == null || workers.size()<=0){
            this.workers.clear();
        }else{
            this.workers.addAll(workers);
        }
    }

    /**
     * A page of 20 or more means more may follow: a page of 20 enables loading, while 13 disables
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

    public class TeamViewHolder extends RecyclerView.ViewHolder {

        public ImageViewEx icon;
        public TextView nick;
        public TextView leader;

        public TeamViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.ivWorkerIcon);
            this.nick = itemView.findViewById(R.id.tvWorkerNick);
            this.leader = itemView.findViewById(R.id.tvLeader);
        }

        public void bind(WorkerModel worker){
            if(worker!=null) {
                // The avatar URL is built from the worker's icon with the "!user_head" suffix, and
                // the default head drawable serves as fallback.
                icon.loadImage(ApiUrls.buildFullUrl("anjia", worker.getIcon(), "!user_head"), "user_head", R.drawable.ic_common_default_head_128px);
                nick.setText(worker.getNick());

                if(worker.isGroupAdmin()){
                    //显示leader标签
                    leader.setVisibility(View.VISIBLE);
                }else{
                    leader.setVisibility(View.GONE);
                }
            }
        }
    }
}
