/*
 * Shows a city picker: a lettered list of cities read from a local cache, a hot-city group, a
 * search box that filters the cities, and the device's current city from a location lookup.
 * onCreate builds a window overlay first, then the message handler, views, search listeners and
 * the city list, and only then starts location, so every later callback finds those fields set.
 * Location and account results arrive on the handler and update the adapter's current city.
 * Scrolling and touches on the letter bar share one overlay view and one delayed hide task, so
 * each new letter cancels the pending hide before scheduling another.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.CityList;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.views.LetterListView;

import java.util.ArrayList;
import java.util.List;

import adapter.CityListAdapter;
import adapter.CitySearchAdapter;

import util.ActivityChecker;

import ui.MessageAlert;

import util.CityCacheReader;
import util.GpsCityConverter;
import util.LocationHelper;

public class LocationCityActivity extends MyAppCompatActivity implements AbsListView.OnScrollListener {

    public ImageButton backButton;
    public ListView cityListView;
    public ListView searchListView;
    public LetterListView letterListView;

    public EditText searchEdit;
    public TextView noSearchView;

    public CitySearchAdapter searchAdapter;
    public CityListAdapter cityAdapter;

    /**
     * True only while the list is being dragged or flung, so the letter overlay shows for user
     * scrolling and not for jumps made by code.
     */
    public boolean scrolling = false;

    public List<CityAllMode> allCities = new ArrayList<>();
    public List<CityAllMode> hotCities = new ArrayList<>();

    /**
     * Holds cities from allCities whose key is neither "0" nor "1"; filterCities searches only
     * this list, so hot-group entries and those two keys never appear in results.
     */
    public List<CityAllMode> searchableCities = new ArrayList<>();
    public List<CityAllMode> searchResults = new ArrayList<>();

    /**
     * Set by setupOverlay once the overlay view has been added to the window; onScroll checks it
     * before touching firstBkgView.
     */
    public boolean overlayReady = false;
    public Handler handler;
    public TextView firstBkgView;
    public HideOverlayRunnable hideOverlayRunnable;

    public LocationHelper locationHelper;

    /**
     * The helper is fetched once and reused, but the handler is passed to it on every call so its
     * results reach this activity's message loop.
     */
    public void startLocation() {
        if (locationHelper == null) {
            locationHelper = LocationHelper.getInstance(LocationCityActivity.this);
        }
        locationHelper.setHandler(handler);
        locationHelper.start(true);
    }


    /**
     * Reloads both city lists before building the adapter, so calling this again rebuilds the list
     * from the cache with the given city marked as current.
     */
    public final void initCityList(CityAllMode curCity) {
        loadCities();
        cityAdapter = new CityListAdapter(this, allCities, hotCities, curCity);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnScrollListener(this);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are ignored; any other position indexes allCities directly, so
                // the adapter's row order must match allCities for the right city to be picked.
                if (position > 1) {
                    CityAllMode city = allCities.get(position);
                    cityAdapter.selectCity(city);
                }

            }
        });

        // Letter touches jump the list through the adapter's letter-to-position map; see
        // LetterChangedListener.
        LetterListView.OnTouchingLetterChangedListener letterChangedListener = new LetterChangedListener();
        letterListView.setOnTouchingLetterChangedListener(letterChangedListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location_city);

        // Runs before the handler and views exist, because onScroll and the letter listener both
        // use the overlay view it creates.
        setupOverlay();

        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    // A location result with status 1 is parsed as a GPS address and converted to
                    // a city; a null conversion is dropped, and any other status shows the
                    // result's message for 2000 ms.
                    if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GPS_ADDRESS)) {
                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            GPSAddressModel gpsData = JSON.parseObject(result.getData(), GPSAddressModel.class);
                            CityAllMode cityMode = GpsCityConverter.toCityModel(gpsData);
                            if (cityMode != null) {
                                // onCreate has already built the adapter before any message can be
                                // handled, so a later result normally takes the update branch and
                                // only changes the current city.
                                if (cityAdapter == null) {
                                    initCityList(cityMode);
                                } else {
                                    cityAdapter.setCurrentCity(cityMode);
                                    cityAdapter.notifyDataSetChanged();
                                }
                            }
                        } else if (result != null) {
                            MessageAlert.showMessageFor(LocationCityActivity.this, result.getMessage(), 2000L);
                        }
                    } else if (msg.what == HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.ACCOUNT_CUR_CITY)) {

                        Result result = (Result) msg.obj;
                        if (result != null && result.getStatus() == 1) {
                            CityAllMode city = JSON.parseObject(result.getData(), CityAllMode.class);
                            if (city != null) {
                                if (cityAdapter == null) {
                                    initCityList(city);
                                } else {
                                    cityAdapter.setCurrentCity(city);
                                    cityAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }
                }
            };
        }

        Intent intent = getIntent();
        // May be absent, in which case the list is first built with a null current city until a
        // handler message supplies one.
        CityAllMode curCity = (CityAllMode) intent.getSerializableExtra("curCity");

        bindViews();
        setupSearch();

        initCityList(curCity);


        startLocation();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The overlay was added straight to the window manager, not to the layout, so it has to be
        // removed here or it stays attached to a window that is gone.
        getWindowManager().removeViewImmediate(firstBkgView);

        if (handler != null) {
            // Clears pending hide tasks and queued location messages so none run after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public class LetterChangedListener implements LetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Cleared first so the scroll events caused by setSelection do not replace the touched
            // letter with the one from onScroll.
            scrolling = false;
            if (cityAdapter.letterPositions.get(s) != null) {
                int position = cityAdapter.letterPositions.get(s);
                cityListView.setSelection(position);
                firstBkgView.setText(s);
                firstBkgView.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting a new one keeps the overlay up for 700
                // ms after the last letter touched, not the first.
                handler.removeCallbacks(hideOverlayRunnable);
                handler.postDelayed(hideOverlayRunnable, 700);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LocationHelper.PERMISSION_REQUEST_CODE) {
            // Location is requested again only when exactly two permissions come back, coarse
            // first and fine second, and both are granted; any other shape or order is ignored.
            if (grantResults.length == 2 && permissions.length == 2) {
                if (permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && permissions[1].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        locationHelper.requestLocation(true, null);
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!scrolling) {
            return;
        }

        if (overlayReady) {
            // The first visible row indexes allCities directly, and the overlay shows the
            // adapter's letter for that city's key, hidden again 700 ms after the last scroll
            // event.
            CityAllMode city = allCities.get(firstVisibleItem);
            String letter = cityAdapter.getLetter(city.getKey());
            firstBkgView.setText(letter);
            firstBkgView.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideOverlayRunnable);
            handler.postDelayed(hideOverlayRunnable, 700);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any other state, such as idle, turns scrolling off so onScroll stops updating the
        // overlay.
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
            scrolling = true;
        else
            scrolling = false;
    }

    public class HideOverlayRunnable implements Runnable {
        @Override
        public void run() {
            firstBkgView.setVisibility(View.GONE);
        }
    }

    public final void setupSearch() {
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // Search rows map one-to-one onto searchResults, which filterCities fills in the
                // same order the adapter shows.
                CityAllMode city = searchResults.get(position);
                cityAdapter.selectCity(city);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed and lowercased before matching, so "  ABC " filters the same
                // as "abc"; the city fields it is compared with are not lowercased.
                String searchText = searchEdit.getText().toString().trim().toLowerCase();
                filterCities(searchText);
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing the search key hides the keyboard and runs the same filter as typing;
                // other editor actions return false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(searchEdit.getWindowToken());
                    String searchText = searchEdit.getText().toString().trim().toLowerCase();
                    filterCities(searchText);

                    return true;
                }
                return false;
            }
        });
    }

    public final void setupOverlay() {
        overlayReady = true;
        LayoutInflater inflater = LayoutInflater.from(this);
        firstBkgView = (TextView) inflater.inflate(R.layout.view_location_city_first_bkg, null);
        firstBkgView.setVisibility(View.INVISIBLE);

        //获取一个WindowManager
        WindowManager windowManager = getWindowManager();
        // Not focusable and not touchable, so the overlay floats above the list without taking
        // taps or key input from it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);


        // The overlay is a square a quarter of the screen width on each side, for example 270 by
        // 270 pixels on a 1080-pixel-wide display, drawn at half opacity.
        lp.width = lp.height = (int) (windowManager.getDefaultDisplay().getWidth() * 0.25);
        lp.alpha = 0.5f;

        //将firstBkgView加至windowManager
        windowManager.addView(firstBkgView, lp);
    }

    public void loadCities() {
        // Clears both display lists so a reload does not duplicate rows; searchableCities is only
        // appended to here.
        hotCities.clear();
        allCities.clear();

        String citiesStr = CityCacheReader.readCities(this);

        try {
            CityList cityList = JSON.parseObject(citiesStr, CityList.class);
            for (int idx = 0; idx < cityList.City.size(); idx++) {
                CityAllMode city = cityList.City.get(idx);
                // Entries with the key "热门" form the hot group and go only to hotCities; all other
                // entries go to allCities.
                if (city.getKey().equals("热门")) {
                    hotCities.add(city);

                } else {
                    if (!city.getKey().equals("0") && !city.getKey().equals("1"))
                        searchableCities.add(city);
                    allCities.add(city);
                }
            }
        } catch (Exception ex) {
            // A cache that is missing or fails to parse leaves the lists empty or partly filled,
            // and the activity continues with them.
            ex.printStackTrace();
        }
    }

    public final void bindViews() {
        /* 拿到所有view组件 */
        backButton = findViewById(R.id.btnBack);
        letterListView = findViewById(R.id.letters);
        cityListView = findViewById(R.id.list);
        searchListView = findViewById(R.id.listSearch);
        searchEdit = findViewById(R.id.editSearch);
        noSearchView = findViewById(R.id.tvNoSearch);

        /* 初始化 status bar 样式 */
        ActivityChecker.setupWindow(this);

        // onCreate has already created the message handler, so this plain handler is built only
        // when bindViews runs without one.
        if (handler == null) {
            handler = new Handler();
        }

        hideOverlayRunnable = new HideOverlayRunnable();

        /* 初始化搜索列表 */
        searchAdapter = new CitySearchAdapter(this, searchResults);

        searchListView.setAdapter(searchAdapter);
    }

    /**
     * Empty text restores the lettered list and letter bar; otherwise those are hidden and each
     * searchable city matches if its city, full or first field contains the text.
     */
    public final void filterCities(String searchText) {
        searchResults.clear();

        if (TextUtils.isEmpty(searchText)) {
            cityListView.setVisibility(View.VISIBLE);
            letterListView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            noSearchView.setVisibility(View.GONE);
        } else {
            cityListView.setVisibility(View.GONE);
            letterListView.setVisibility(View.GONE);

            for (int idx = 0; idx < searchableCities.size(); ++idx) {
                CityAllMode city = searchableCities.get(idx);
                if (city.getCity().contains(searchText) ||
                        city.getFull().contains(searchText) ||
                        city.getFirst().contains(searchText)) {
                    searchResults.add(city);
                }
            }
            // With no matches the empty-result view replaces the search list, so only one of the
            // two is ever visible.
            if (searchResults.size() == 0) {
                noSearchView.setVisibility(View.VISIBLE);
                searchListView.setVisibility(View.GONE);
            } else {
                noSearchView.setVisibility(View.GONE);
                searchListView.setVisibility(View.VISIBLE);
            }
            searchAdapter.notifyDataSetChanged();
        }
    }
}
