package util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.CityList;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.utils.FileUtil;

import java.io.IOException;

/**
 * Reads the bundled assets: the city list (assets/city.json, {"City":[CityAllMode...]}) and other JSON files,
 * and looks cities up in it. The last located address is cached by MainActivity under the preference "GPSAddress".
 */
public class CityCacheReader {

    public static final String CITY_FILE = "city.json";

    /** The whole text of an asset file, or null when it cannot be read. */
    public static String readAssetFile(Context context, String fileName) {
        // Only IOException is caught; a missing asset gives null, which findCity treats as no
        // list.
        try {
            return FileUtil.readStream(context.getAssets().open(fileName));
        } catch (IOException e) {
            return null;
        }
    }

    public static String readCities(Context context) {
        return readAssetFile(context, CITY_FILE);
    }

    /**
     * The city with the given code, as a Result with status 1 and the CityAllMode JSON as data. Without a code
     * or a match, the cached located city is given; with neither, status 0.
     */
    public static Result readCity(String cityCode, Context context) {
        // Without a code, findCity returns null at once, so the cached located city is used.
        CityAllMode city = findCity(readCities(context), cityCode, null);
        if (city == null) {
            // The cached text is GPSAddressModel JSON; the city built from it carries the located
            // address's code, which may be null.
            String cached = PreferenceManager.getDefaultSharedPreferences(context).getString("GPSAddress", null);
            city = DateTextUtils.isBlank(cached) ? null : GpsCityConverter.toCityModel(JSON.parseObject(cached, GPSAddressModel.class));
        }
        Result result = new Result();
        if (city == null) {
            result.setStatus(0);
            result.setMessage("未找到当前城市");
        } else {
            result.setStatus(1);
            result.setData(JSON.toJSONString(city));
        }
        return result;
    }

    /**
     * The city of the list JSON whose code, or else whose name, is the one given. Only the rows under a letter
     * count: the header rows (keys "0", "1") and the hot-city entries (key "热门", repeated under their letter) do not.
     */
    public static CityAllMode findCity(String citiesJson, String code, String name) {
        // A list and a code or a name are needed.
        if (DateTextUtils.isBlank(citiesJson) || (DateTextUtils.isBlank(code) && DateTextUtils.isBlank(name))) {
            return null;
        }
        CityList list = JSON.parseObject(citiesJson, CityList.class);
        if (list == null || list.City == null) {
            return null;
        }
        for (CityAllMode city : list.City) {
            if ("0".equals(city.getKey()) || "1".equals(city.getKey()) || "热门".equals(city.getKey())) {
                continue;
            }
            // A non-blank code decides alone, even when it matches no row; the name is compared
            // only without a code, so a null name is fine.
            if (!DateTextUtils.isBlank(code) ? code.equals(city.getCode()) : name.equals(city.getCity())) {
                return city;
            }
        }
        return null;
    }
}
