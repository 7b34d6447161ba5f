/*
 * Backs the city picker's list: each entry of the city list becomes one row, and its key picks one
 * of three layouts: the located city, a grid of hot cities three to a line, or a plain city row
 * whose letter heading shows only on the first row of its section. The constructor maps each
 * section label to its first row for the letter index. Tapping a located or hot city button calls
 * selectCity, which sets that city as the activity result and finishes the activity.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevio.master.R;
import com.lanvevio.master.models.account.CityAllMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The city list of LocationCityActivity. Its rows are the list's entries one to one: the entry keyed "0" shows
 * the current (located) city, the one keyed "1" the hot cities, and the others one city each under a letter
 * heading (their key). Choosing a city returns it to the caller as the result extra "model".
 */
public class CityListAdapter extends BaseAdapter {

    /**
     * The three view types must stay within 0..2, because getViewTypeCount reports 3 and ListView
     * keeps one recycle pool per type.
     */
    private static final int TYPE_CURRENT = 0;
    private static final int TYPE_HOT = 1;
    private static final int TYPE_CITY = 2;
    /**
     * Hot cities per grid line: 7 hot cities give lines of 3, 3 and 1.
     */
    private static final int HOT_COLUMNS = 3;

    /** Section letter (as in LetterListView: 定位, 热门, A..Z) to the first row under it. */
    public Map<String, Integer> letterPositions = new HashMap<>();

    private final Context context;
    private final List<CityAllMode> cities;
    private final List<CityAllMode> hotCities;
    private CityAllMode currentCity;
    /**
     * fab_margin in pixels, read once; headings, buttons and grid lines take their insets from it
     * as halves or quarters.
     */
    private final int padding;

    public CityListAdapter(Context context, List<CityAllMode> cities, List<CityAllMode> hotCities, CityAllMode currentCity) {
        this.context = context;
        this.cities = cities;
        this.hotCities = hotCities;
        this.currentCity = currentCity;
        this.padding = context.getResources().getDimensionPixelSize(R.dimen.fab_margin);
        // Only the first row of each label is stored, so a later row with the same label leaves
        // the entry unchanged. The map is built only here and does not follow later changes to the
        // list.
        for (int i = 0; i < cities.size(); i++) {
            String letter = getLetter(cities.get(i).getKey());
            if (!letterPositions.containsKey(letter)) {
                letterPositions.put(letter, i);
            }
        }
    }

    /** "0" is the located city's section 定位, "1" the hot cities' 热门; a city's key gives its initial letter. */
    public String getLetter(String key) {
        if ("0".equals(key)) {
            return "定位";
        }
        if ("1".equals(key)) {
            return "热门";
        }
        // A null or empty key falls under "#". Otherwise the first character is upper-cased, so
        // keys starting "b" and "B" share section "B".
        return key == null || key.isEmpty() ? "#" : key.substring(0, 1).toUpperCase();
    }

    /** Returns the city to the screen that opened the list and closes it. */
    public void selectCity(CityAllMode city) {
        // Nothing happens for a null city or when the context cannot take a result. The
        // located-city button passes currentCity, which is null while locating.
        if (city == null || !(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("model", city));
        // Finishing right after setResult hands RESULT_OK and the city back to the opening screen.
        activity.finish();
    }

    public void setCurrentCity(CityAllMode city) {
        // Only stores the city; the located row shows it the next time getView builds that row,
        // for example after notifyDataSetChanged.
        this.currentCity = city;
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
        // Positions double as ids, so ids change whenever rows move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the key decides the layout, so keys "0" and "1" give the special rows wherever they
        // sit in the list.
        String key = cities.get(position).getKey();
        return "0".equals(key) ? TYPE_CURRENT : "1".equals(key) ? TYPE_HOT : TYPE_CITY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The located and hot rows are built fresh on each call and ignore convertView, so they
        // carry no recycled state.
        if (type == TYPE_CURRENT) {
            LinearLayout row = column();
            row.addView(heading("当前定位城市"));
            TextView name = cityButton(currentCity);
            if (currentCity == null) {
                // The placeholder button still calls selectCity with null on a tap, and the call
                // is ignored there.
                name.setText("定位中…");
            }
            row.addView(name);
            return row;
        }
        if (type == TYPE_HOT) {
            LinearLayout row = column();
            row.addView(heading("热门城市"));
            LinearLayout line = null;
            for (int i = 0; i < hotCities.size(); i++) {
                // Every third button opens a new horizontal line; i == 0 always opens the first,
                // so line is set before addView.
                if (i % HOT_COLUMNS == 0) {
                    line = new LinearLayout(context);
                    line.setPadding(0, 0, padding, padding / 2);
                    row.addView(line);
                }
                TextView button = cityButton(hotCities.get(i));
                // Width 0 with weight 1 splits each line equally among its own buttons, so a line
                // holding one button gives it the whole width.
                line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
            return row;
        }
        CityHolder holder;
        // ListView hands back only a view of this same type, so a recycled row carries a
        // CityHolder tag.
        if (convertView == null) {
            LinearLayout row = column();
            holder = new CityHolder();
            holder.letter = heading("");
            holder.name = CitySearchAdapter.cityRow(context);
            row.addView(holder.letter);
            row.addView(holder.name);
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (CityHolder) convertView.getTag();
        }
        CityAllMode city = cities.get(position);
        String letter = getLetter(city.getKey());
        // A heading shows only where the section changes: keys "a", "a", "b" show A, hide the
        // second A, then show B. Visibility is set on every bind because a recycled row may have
        // shown its heading before.
        boolean first = position == 0 || !letter.equals(getLetter(cities.get(position - 1).getKey()));
        holder.letter.setText(letter);
        holder.letter.setVisibility(first ? View.VISIBLE : View.GONE);
        holder.name.setText(city.getCity());
        return convertView;
    }

    private LinearLayout column() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        return layout;
    }

    private TextView heading(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(context.getColor(R.color.select_city));
        view.setBackgroundColor(context.getColor(R.color.message_bkg));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setPadding(padding, padding / 4, padding, padding / 4);
        return view;
    }

    private TextView cityButton(final CityAllMode city) {
        TextView view = new TextView(context);
        view.setText(city == null ? "" : city.getCity());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setTextColor(context.getColor(R.color.grey3));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setBackgroundColor(context.getColor(R.color.white));
        view.setPadding(padding / 2, padding / 2, padding / 2, padding / 2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(padding, padding / 2, 0, padding / 2);
        view.setLayoutParams(params);
        view.setOnClickListener(v -> selectCity(city));
        return view;
    }

    /**
     * Keeps the heading and name views of a city row so a recycled row is rebound without being
     * rebuilt.
     */
    private static class CityHolder {
        TextView letter;
        TextView name;
    }
}
