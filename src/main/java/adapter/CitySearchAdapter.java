/*
 * Shows search results as one text row per city of the given list, which it keeps by reference, so
 * changes to that list appear after notifyDataSetChanged. Rows are TextViews built by cityRow, the
 * same builder the full city list uses for its plain rows.
 */
package adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.models.account.CityAllMode;

import java.util.List;

/**
 * The search results of LocationCityActivity: one row per city of the list it is given (the activity refills
 * that list and calls notifyDataSetChanged).
 */
public class CitySearchAdapter extends BaseAdapter {

    private final Context context;
    private final List<CityAllMode> cities;

    public CitySearchAdapter(Context context, List<CityAllMode> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only cityRow views reach this adapter as convertView, so the cast holds.
        TextView view = (TextView) convertView;
        if (view == null) {
            view = cityRow(context);
        }
        CityAllMode city = cities.get(position);
        String province = city.getProvince();
        // The province follows a full-width comma unless it is blank or begins with the city name.
        // City "Suzhou" with "Jiangsu" shows "Suzhou，Jiangsu", and city "Shanghai" with "Shanghai"
        // shows just "Shanghai".
        view.setText(province == null || province.isEmpty() || province.startsWith(city.getCity())
                ? city.getCity() : city.getCity() + "，" + province);
        return view;
    }

    /** A city-name row, as both city lists show it. */
    static TextView cityRow(Context context) {
        // Padding is fab_margin sideways and three quarters of it vertically; with integer maths a
        // 16 px margin gives 12 px.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.fab_margin);
        TextView view = new TextView(context);
        view.setTextColor(context.getColor(R.color.grey3));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4);
        return view;
    }
}
