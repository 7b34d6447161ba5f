package util;

import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.GPSAddressModel;

/**
 * Turns a located address into the city the city picker and the task list show.
 */
public class GpsCityConverter {

    /**
     * Null without an address or a city name. A municipality whose address holds no city takes the province;
     * a trailing "市" is dropped ("广州市" is shown as "广州", as in the city list).
     */
    public static CityAllMode toCityModel(GPSAddressModel gps) {
        if (gps == null) {
            return null;
        }
        String name = cityName(gps.getCity());
        if (DateTextUtils.isBlank(name)) {
            // Municipalities often have no city in the address, so the province is used: "北京市"
            // gives "北京".
            name = cityName(gps.getProvince());
        }
        if (DateTextUtils.isBlank(name)) {
            return null;
        }
        CityAllMode city = new CityAllMode();
        city.setCity(name);
        // The code is set only when the located city was found in the city list.
        city.setCode(gps.getCode());
        city.setProvince(gps.getProvince());
        city.setlAT(gps.getlAT());
        city.setlNG(gps.getlNG());
        return city;
    }

    /** "北京市" gives "北京"; a two-character name such as "沙市" is kept whole. */
    public static String cityName(String name) {
        if (name == null) {
            return null;
        }
        // Trimmed first, so trailing spaces do not hide the final "市".
        name = name.trim();
        return name.length() > 2 && name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
