/*
 * Shows the user's evaluations with nick, rating, time, avatar, text and optional images, and
 * drives paging. Pages are appended with addEvaluates or replaced with setEvaluates. When a row
 * near the end is bound, the adapter asks MineMajorEvaluateActivity to load the next page. hasMore
 * acts as a one-shot latch between those requests, and updateHasMore reopens it from the size of
 * the page that arrived.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.MineMajorEvaluateActivity;
import com.lanvevio.master.adapters.mediaViewAdapter.MasterDetailImageShowAdapter;
import com.lanvevio.master.models.account.MasterEvaluateModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

public class MineMajorEvaluateListAdapter extends RecyclerView.Adapter<MineMajorEvaluateListAdapter.ItemViewHolder> {

    private Context context;
    private List<MasterEvaluateModel> evaluates = new ArrayList<>();
    /**
     * The latch for fetching the next page: it turns false as soon as a fetch starts, and
     * updateHasMore sets it again.
     */
    private boolean hasMore = true;

    public MineMajorEvaluateListAdapter(Context context) {
        this.context = context;
    }

    /**
     * An empty or null page leaves the evaluations already loaded unchanged.
     */
    public void addEvaluates(List<MasterEvaluateModel> list) {
        if (list != null && list.size() > 0) {
            evaluates.addAll(list);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        MasterEvaluateModel evaluate = evaluates.get(position);
        holder.bind(evaluate);

        if (context != null && context instanceof MineMajorEvaluateActivity) {
            // This fires once a row within the last five is bound, e.g. with 20 items binding
            // position 15 gives 20-15 = 5. Clearing hasMore before the call stops the following
            // binds from starting the same load again.
            if (hasMore && (evaluates.size() - position) <= 5) {
                MineMajorEvaluateActivity activity = (MineMajorEvaluateActivity) context;
                hasMore = false;
                activity.loadEvaluates();
            }
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.view_mine_major_evaluate_list_item, parent, false));
    }

    public void setEvaluates(List<MasterEvaluateModel> evaluates) {
        // A non-empty list replaces the current one by reference. A null or empty list clears the
        // current one instead, which also empties a list passed in by an earlier call.
        if (evaluates != null && evaluates.size() > 0) {
            this.evaluates = evaluates;
        } else {
            this.evaluates.clear();
        }
    }

    public void updateHasMore(int size) {
        // A page with fewer than 20 items is taken as the last one, so no further loads are
        // triggered.
        if (size < 20) {
            hasMore = false;
        } else {
            hasMore = true;
        }
    }

    @Override
    public int getItemCount() {
        return evaluates.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        private TextView nickText;
        private TextView ratingText;
        private TextView contentText;
        private TextView timeText;
        private RatingBar ratingBar;
        private ImageViewEx headIcon;
        private RecyclerView imageList;
        private MasterDetailImageShowAdapter imageAdapter;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nickText = itemView.findViewById(R.id.tvUserNick);
            ratingText = itemView.findViewById(R.id.tvRgbEv);
            contentText = itemView.findViewById(R.id.tvEvContent);
            timeText = itemView.findViewById(R.id.tvEvTime);
            ratingBar = itemView.findViewById(R.id.rgbGoods);
            headIcon = itemView.findViewById(R.id.ivUserIcon);
            imageList = itemView.findViewById(R.id.listImg);

            // Each holder owns one image adapter, and bind refills it for every evaluation it
            // shows.
            imageAdapter = new MasterDetailImageShowAdapter(context);
            imageList.setAdapter(imageAdapter);
        }

        public void bind(MasterEvaluateModel evaluateModel) {
            // A missing nick falls back to the app's no_nick string.
            nickText.setText(evaluateModel.getUserNick() != null ? evaluateModel.getUserNick() : context.getString(R.string.no_nick));
            ratingText.setText("" + evaluateModel.getOverallRating());
            timeText.setText(evaluateModel.getCreateTime());
            ratingBar.setRating((float) evaluateModel.getOverallRating());

            headIcon.loadImage(
                    ApiUrls.buildFullUrl("anjia", evaluateModel.getUserIcon(), "!user_head"),
                    "head_icon",
                    R.drawable.ic_common_default_head_128px,
                    R.drawable. ic_common_default_head_128px);

            contentText.setText(evaluateModel.getContent());
            // Real text is shown in black. Text equal to the no_evContent placeholder is shown in
            // grey.
            if (!evaluateModel.getContent().equals(context.getString(R.string.no_evContent))) {
                contentText.setTextColor(context.getColor(R.color.black));
            } else {
                contentText.setTextColor(context.getColor(R.color.grey7));
            }

            // 设置图片
            if (evaluateModel.getImgs() != null) {
                imageList.setVisibility(View.VISIBLE);
                imageAdapter.setMediaList(evaluateModel.getImgs());
                imageAdapter.notifyDataSetChanged();
            } else {
                imageList.setVisibility(View.GONE);
            }
        }
    }
}
