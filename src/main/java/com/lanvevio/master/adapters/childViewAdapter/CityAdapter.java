/*
 * Lists cities as plain text rows and reports a tapped city back to a TaskDetailSizeEditActivity.
 * The rows are TextViews built in code rather than inflated from a layout. setCities supplies both
 * the list and an index. The click handler passes that index along with the tapped city.
 */
package com.lanvevio.master.adapters.childViewAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvevio.master.R;
import com.lanvevio.master.activities.TaskDetailSizeEditActivity;
import com.lanvevio.master.models.account.CityModel;

import java.util.ArrayList;
import java.util.List;

import util.LayoutParamsHelper;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.ItemViewHolder>{

    private final Context context;
    /**
     * Set through setCities and reset to 0 by clear. Each click sends this same value back, not
     * the tapped row's position.
     */
    private int selectedIndex = 0;
    private List<CityModel> cities = new ArrayList<>();

    /**
     * Filled in during binding, and only when the context is a TaskDetailSizeEditActivity; the row
     * click listener calls it.
     */
    private TaskDetailSizeEditActivity detailActivity;

    private boolean isEditActivity;

    public CityAdapter(Context context){
        this.context = context;
    }

    public void clear(){
        // Because setCities keeps the caller's list by reference, this also empties that caller's
        // list.
        cities.clear();
        selectedIndex = 0;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        CityModel city = cities.get(position);
        holder.bind(city);
        // Recognising the context on each bind gives the click listener an activity to call back
        // into.
        if (context instanceof TaskDetailSizeEditActivity){
            detailActivity = (TaskDetailSizeEditActivity) context;
            isEditActivity = true;
        }
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        float scale = context.getResources().getDisplayMetrics().density;
        // Sizes are given in dp and converted to pixels with the screen density, e.g. at density
        // 2.0 a row is 400 by 60 pixels.
        int w = Math.round(200*scale);
        int h = Math.round(30*scale);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.fab_margin);
        LayoutParamsHelper.setLayoutParams(textView, w, h, 0, 0, 0, padding);
        textView.setTextColor(context.getColor(R.color.grey3));
        textView.setTextSize(18);
        return new ItemViewHolder(textView);
    }

    public void setCities(List<CityModel> list, int selectedIndex){
        if (list!=null){
            // The list is kept by reference, so later changes the caller makes to it show up here.
            cities = list;
            this.selectedIndex = selectedIndex;
        } else {
            // A null list empties the adapter and resets the index to 0.
            clear();
        }
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder{
        private final TextView cityText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.cityText = (TextView)itemView;
        }

        public void bind(CityModel city){
            this.cityText.setText(city.getCity());
            this.cityText.setTag(city);
            this.cityText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detailActivity.onCityPicked(selectedIndex, city);
                }
            });
        }
    }
}
