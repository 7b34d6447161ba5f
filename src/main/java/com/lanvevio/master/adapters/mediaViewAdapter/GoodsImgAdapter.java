/*
 * Feeds a ViewPager pages taken straight from a list of prebuilt ImageViewEx views, so each page
 * and its key object are the same view. instantiateItem adds the stored view to the container and
 * returns it, isViewFromObject matches the two by identity, and destroyItem removes the view
 * again. When roundCorners is set, each page gets corners sized from a dimension resource every
 * time it is shown.
 */
package com.lanvevio.master.adapters.mediaViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvevio.master.R;
import com.lanvevio.master.views.ImageViewEx;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.List;

public class GoodsImgAdapter extends PagerAdapter {

    public  Context context; // 保留上下文

    public List<ImageViewEx> images = new ArrayList<>(); // 存储图片的列表

    public int selectedIndex = 0;

    public boolean roundCorners;

    public GoodsImgAdapter(Context context, boolean roundCorners) {
        this.context = context;
        this.roundCorners = roundCorners;
    }

    public void clearImages(){
        images.clear();
    }

    public void setImages( List<ImageViewEx> images) {
        if (images == null || images.size() == 0) {
            // A null or empty list clears the current list in place, so a list the caller passed
            // in earlier is emptied as well.
            this.images.clear();
        } else {
            // The caller's list is kept by reference, so later edits to it change the pages;
            // notifyDataSetChanged is not called here.
            this.images = images;
        }
    }

    @Override
    public void destroyItem(@NonNull View container, int position, @NonNull Object object) {
        ImageViewEx imageView = (ImageViewEx) object;
        ((ViewGroup) container).removeView(imageView);
    }

    @Override
    public int getCount() {
        return images.size(); // 返回图片的数量
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The stored view itself becomes the page, so destroyItem has to have taken it out of its
        // old container before it can be added again.
        ImageViewEx imageView = images.get(position);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (roundCorners) {
            // The corner size is a pixel value read from R.dimen.corner_radius and applied to all
            // four corners.
            imageView.setShapeAppearanceModel(ShapeAppearanceModel.builder().build().withCornerSize(context.getResources().getDimensionPixelSize(R.dimen.corner_radius)));
        }
        container.addView(imageView);


        return imageView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
