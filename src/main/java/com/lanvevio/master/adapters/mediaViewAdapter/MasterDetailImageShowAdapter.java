/*
 * Shows one 100dp square thumbnail for each entry in mediaList. Each item view is an ImageViewEx
 * built in code, and it loads an image URL built from the entry's value. Tapping a thumbnail
 * stores the whole list in WeakCache and opens GeneralViewPictureActivity with the tapped entry's
 * id. The caller sets the list with setMediaList and then notifies the adapter.
 */
package com.lanvevio.master.adapters.mediaViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.GeneralViewPictureActivity;
import com.lanvevio.master.models.media.MediaCenterModel;
import com.lanvevio.master.views.ImageViewEx;

import java.util.ArrayList;
import java.util.List;

import app.config.ApiUrls;
import app.config.WeakCache;

import util.LayoutParamsHelper;

public class MasterDetailImageShowAdapter extends RecyclerView.Adapter<MasterDetailImageShowAdapter.ItemViewHolder> {

    public final Context context;

    public List<MediaCenterModel.MediaInfo> mediaList = new ArrayList<>();

    public void setMediaList(List<MediaCenterModel.MediaInfo> mediaList) {
        if (mediaList == null || mediaList.size() <= 0) {
            // A null or empty list clears the current list in place rather than replacing it.
            this.mediaList.clear();
        } else {
            // The caller's list is kept by reference; the same object is later handed to WeakCache
            // on a tap.
            this.mediaList = mediaList;
        }
    }

    public MasterDetailImageShowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (position == getItemCount() - 1) {
            //为最后一个子项额外添加边距
            float density = context.getResources().getDisplayMetrics().density;
            // Uses the same 100dp square as onCreateViewHolder, but also passes fab_margin in the
            // third margin slot, which onCreateViewHolder leaves at 0. At a density of 3.0 the
            // side is Math.round(300) = 300 px.
            LayoutParamsHelper.setLayoutParams(holder.itemView, Math.round(100 * density), Math.round(100 * density), context.getResources().getDimensionPixelSize(R.dimen.fab_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.fab_margin),0);
        }
        holder.bind(mediaList.get(position));
    }


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ItemViewHolder casts itemView back to ImageViewEx, so the view created here must stay an
        // ImageViewEx.
        ImageView itemView = new ImageViewEx(context);
        float density = context.getResources().getDisplayMetrics().density;
        // 100dp is converted to pixels and rounded; at a density of 2.75 that gives 275 px, with
        // fab_margin in the first margin slot only.
        LayoutParamsHelper.setLayoutParams(itemView, Math.round(100 * density), Math.round(100 * density), context.getResources().getDimensionPixelSize(R.dimen.fab_margin), 0,0, 0);

        itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        return new ItemViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageViewEx imageView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (ImageViewEx) itemView;
        }

        public void bind(MediaCenterModel.MediaInfo mediaInfo) {
            //加载图片链接
            String imageUrl = ApiUrls.buildFullUrl("anjia", mediaInfo.getValue(), "!poster");
            imageView.loadImage(imageUrl, "poster", R.drawable.ic_common_img_not_520px, R.drawable.ic_common_img_error_520px);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GeneralViewPictureActivity.class);
                    intent.putExtra("curId", mediaInfo.getId());
                    // The full list travels through WeakCache under "images", while the intent
                    // carries only the tapped entry's id as "curId".
                    WeakCache.getInstance().put("images", mediaList);
                    //添加窗口弹出效果
                    ((Activity) context).overridePendingTransition(R.anim.bottom_pop_in_anim, R.anim.bottom_pop_out_anim);
                    context.startActivity(intent);
                }
            });
        }
    }
}
