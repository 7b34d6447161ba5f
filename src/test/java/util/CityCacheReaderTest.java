/*
 * Tests how CityCacheReader finds a city in cached city JSON by code or by name. It also tests
 * readCity's fallback, for an unknown code, to the located address stored in prefs.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CityAllMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityCacheReaderTest {

    /**
     * Four rows: two header rows keyed 0 and 1 with empty codes, a row keyed 热门, and a letter row
     * keyed G. Only the G row has a province and a latitude.
     */
    private static final String CITIES = "{\"City\":["
            + "{\"key\":\"0\",\"city\":\"定位\",\"code\":\"\"},"
            + "{\"key\":\"1\",\"city\":\"热门\",\"code\":\"\"},"
            + "{\"key\":\"热门\",\"city\":\"广州\",\"code\":\"440100\",\"first\":\"gz\",\"full\":\"guangzhou\"},"
            + "{\"key\":\"G\",\"city\":\"广州\",\"code\":\"440100\",\"first\":\"gz\",\"full\":\"guangzhou\",\"province\":\"广东省\",\"lAT\":\"23.13\"}"
            + "]}";

    @Test
    public void findCityMatchesCodeOrNameInTheLetterRowsOnly() {
        CityAllMode byCode = CityCacheReader.findCity(CITIES, "440100", null);
        assertEquals("广州", byCode.getCity());
        // Latitude 23.13 shows that the G row was picked over the 热门 row with the same code.
        assertEquals("23.13", byCode.getlAT());
        assertEquals("440100", CityCacheReader.findCity(CITIES, null, "广州").getCode());
        // 定位 appears only in a header row, so a name match there is not returned.
        assertNull(CityCacheReader.findCity(CITIES, null, "定位"));
        assertNull(CityCacheReader.findCity(CITIES, "999999", null));
        // Null JSON gives null instead of throwing.
        assertNull(CityCacheReader.findCity(null, "440100", null));
    }

    @Test
    public void unknownCodeFallsBackToTheCachedLocatedCityElseStatusZero() {
        Context context = RuntimeEnvironment.getApplication();
        // With no cached location, an unknown code yields status 0.
        Result none = CityCacheReader.readCity("999999", context);
        assertEquals(0, none.getStatus());

        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("GPSAddress", "{\"province\":\"广东省\",\"city\":\"深圳市\",\"code\":\"440300\"}").commit();
        Result cached = CityCacheReader.readCity("999999", context);
        assertEquals(1, cached.getStatus());
        CityAllMode city = JSON.parseObject(cached.getData(), CityAllMode.class);
        // The cached 深圳市 comes back as 深圳 with its code, so the trailing 市 is dropped.
        assertEquals("深圳", city.getCity());
        assertEquals("440300", city.getCode());
    }
}
