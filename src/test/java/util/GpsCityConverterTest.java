/*
 * Checks that GpsCityConverter turns a GPSAddressModel into a CityAllMode: a trailing 市 is dropped
 * from the city name, the province stands in for an empty city, and a missing address or missing
 * names give null. Code and position must pass through unchanged, including after a fastjson round
 * trip.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.GPSAddressModel;

import org.junit.Test;

public class GpsCityConverterTest {

    /**
     * Every address gets the same fixed latitude and longitude strings, so tests can check that
     * the position is copied unchanged.
     */
    private static GPSAddressModel address(String province, String city, String code) {
        GPSAddressModel gps = new GPSAddressModel();
        gps.setProvince(province);
        gps.setCity(city);
        gps.setCode(code);
        gps.setlAT("23.13");
        gps.setlNG("113.26");
        return gps;
    }

    @Test
    public void cityNameLosesTrailingShiAndKeepsCodeAndPosition() {
        CityAllMode city = GpsCityConverter.toCityModel(address("广东省", "广州市", "440100"));
        assertEquals("广州", city.getCity());
        assertEquals("440100", city.getCode());
        assertEquals("广东省", city.getProvince());
        assertEquals("23.13", city.getlAT());
        assertEquals("113.26", city.getlNG());
        // The test expects the two-character 沙市 to keep its 市, so the suffix is not stripped from
        // every name that ends with it.
        assertEquals("沙市", GpsCityConverter.cityName("沙市"));
    }

    @Test
    public void municipalityWithoutCityTakesTheProvince() {
        assertEquals("北京", GpsCityConverter.toCityModel(address("北京市", "", "110100")).getCity());
    }

    @Test
    public void noAddressOrNoNameGivesNull() {
        assertNull(GpsCityConverter.toCityModel(null));
        // A non-null address whose province and city are both null must also give null.
        assertNull(GpsCityConverter.toCityModel(address(null, null, null)));
    }

    @Test
    public void locatedAddressSurvivesTheGpsAddressJson() {
        // The model is serialised and parsed back first, so the lAT/lNG and code properties must
        // survive fastjson both ways before conversion.
        GPSAddressModel back = JSON.parseObject(JSON.toJSONString(address("广东省", "深圳市", "440300")), GPSAddressModel.class);
        assertEquals("深圳", GpsCityConverter.toCityModel(back).getCity());
        assertEquals("440300", back.getCode());
        assertEquals("113.26", back.getlNG());
    }
}
