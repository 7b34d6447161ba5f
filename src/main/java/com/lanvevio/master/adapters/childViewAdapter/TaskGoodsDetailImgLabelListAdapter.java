/*
 * Shows a goods item's attribute images as a list whose rows forward every tap to one enclosing
 * view, so the whole list acts as part of that view's click target. goodsAttrs starts empty and is
 * replaced only by a non-null list. setParentView must be called before any row is tapped, because
 * the click handler calls performClick on parentView.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.models.task.GoodsAttrListModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;

public class TaskGoodsDetailImgLabelListAdapter extends RecyclerView.Adapter<TaskGoodsDetailImgLabelListAdapter.ItemViewHolder> {

    public Context context;

    /**
     * The view whose click handler runs when any row is tapped.
     */
    public View parentView;

    public List<GoodsAttrListModel> goodsAttrs;

    public TaskGoodsDetailImgLabelListAdapter(Context context) {
        this.goodsAttrs = new ArrayList<>();
        this.context = context;
    }

    public void setParentView(View parentView) {
        this.parentView = parentView;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The listener is set again on each bind; all rows do the same thing, so reused holders
        // need no reset.
        holder.bind(this.goodsAttrs.get(position));
        // Forward item clicks to the enclosing view
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentView.performClick();
            }
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.view_task_goods_detail_img_label_list_item, parent, false));
    }

    /**
     * A null list is ignored and the current list kept, so getItemCount never sees null; no notify
     * call is made.
     */
    public void setGoodsAttrs(List<GoodsAttrListModel> goodsAttrs) {
        if (goodsAttrs != null) {
            this.goodsAttrs = goodsAttrs;
        }
    }

    @Override
    public int getItemCount() {
        return this.goodsAttrs.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageViewEx image;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivImg);
        }

        public void bind(GoodsAttrListModel model) {
            String imgUrl = ApiUrls.buildFullUrl("anjia", model.getImg(), "!goods_icon");
            // The drawable is passed as a fallback image for this load.
            this.image.loadImage(imgUrl, "goods_detail_label", R.drawable.ic_common_img_not_520px);
        }
    }

}
