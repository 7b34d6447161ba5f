/*
 * Keeps one process-wide helper whose context and activity are refreshed by each getInstance call,
 * so a permission request or GPS prompt goes to the activity that last fetched it. Callers set a
 * handler and then call requestLocation (or start); the handler set at that moment is the one
 * answered, even if another is set before the fix arrives. The listener, the timeout and the
 * callback all run on the main looper, while reverse geocoding runs on its own thread. The last
 * position and address are static, so getLocation, getLastLocation and quickLocate read what the
 * most recent request produced, whichever screen made it.
 */
package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.lanvevio.master.R;
import com.lanvevio.master.common.HandlerManager;
import com.lanvevio.master.models.Result;
import com.lanvevio.master.models.account.CityAllMode;
import com.lanvevio.master.models.account.GPSAddressModel;
import com.lanvevio.master.models.account.LocationModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import api.AccountManager;

/**
 * Locating through the Android LocationManager. A request takes one fresh fix (or, after LOCATE_TIMEOUT_MS
 * without one, the last known position), keeps it as the last location, calls the request's callback, and
 * sends the handler a GPS_ADDRESS message: a Result with status 1 and the reverse-geocoded GPSAddressModel
 * JSON (its code looked up in the city list), or status 0 when no position was had.
 */
public class LocationHelper {

    /**
     * Called on the main thread when a request ends, whether or not a position was found, and
     * before any handler message is sent.
     */
    public interface LocationCallback {
        void callback();
    }

    public static final long LOCATE_TIMEOUT_MS = 10000;
    /** Request code of the location-permission request; the screens' results test it. */
    public static final int PERMISSION_REQUEST_CODE = 1;

    private static LocationHelper instance;
    /**
     * Set only when a request yields a position; a failed request leaves the previous value in
     * place.
     */
    private static LocationModel lastLocation;
    /**
     * Written on the geocoding thread after each fix that reaches a handler; quickLocate reads it.
     */
    private static GPSAddressModel lastAddress;

    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activity;
    private Handler handler;

    private LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call swaps in the caller's application context, but the activity is replaced only when
     * the caller is an Activity, so a call with a service or application context keeps the earlier
     * activity for prompts.
     */
    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        instance.context = context.getApplicationContext();
        if (context instanceof Activity) {
            instance.activity = new WeakReference<>((Activity) context);
        }
        return instance;
    }

    public static LocationHelper create(FragmentActivity activity) {
        return getInstance(activity);
    }

    public static LocationModel getLocation() {
        return lastLocation;
    }

    public static LocationModel getLastLocation() {
        return lastLocation;
    }

    public static boolean hasLocationPermission(Context context) {
        // Either permission is enough: with only coarse the network provider can still be used
        // (see providers). A result of -1 from indexOfFirstUnmetPermission is read as granted.
        return PermissionUtils.indexOfFirstUnmetPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == -1
                || PermissionUtils.indexOfFirstUnmetPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == -1;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isGpsOpen(Context context) {
        return isGpsEnabled(context);
    }

    /** The handler that gets the GPS_ADDRESS messages. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void bindHandler(Handler handler) {
        setHandler(handler);
    }

    public void start(boolean askPermission) {
        requestLocation(askPermission, null);
    }

    public void startLocation(boolean askPermission) {
        requestLocation(askPermission, null);
    }

    /**
     * Sends the server the city code of the last located address (no new fix, no GPS_ADDRESS message).
     */
    public void quickLocate() {
        // Needs a geocoded fix from an earlier request and a logged-in account, otherwise it does
        // nothing. The code sent is null when the located city was not matched in the city list.
        if (lastAddress == null || AccountManager.localAccount == null) {
            return;
        }
        AccountManager accountManager = new AccountManager(context);
        accountManager.setHandler(handler);
        accountManager.uploadLocation(null, lastAddress.getCode());
    }

    /** Asks the user to switch the GPS on in the system settings; a forced prompt cannot be dismissed. */
    public void promptOpenGps(boolean force) {
        final Activity a = activity == null ? null : activity.get();
        if (a == null || a.isFinishing()) {
            return;
        }
        // Confirm only opens the system location settings; the outcome is not awaited, so callers
        // must check isGpsEnabled again later.
        new AlertDialog.Builder(a)
                .setMessage(R.string.please_GPS)
                .setCancelable(!force)
                .setPositiveButton(R.string.confirm, (dialog, which) ->
                        a.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Locates once. Without permission nothing is located; askPermission then asks for it (coarse and fine
     * location, request code 1) from the last activity that used the helper.
     */
    public void requestLocation(boolean askPermission, final LocationCallback callback) {
        // Without permission neither the callback nor the handler hears anything; the caller has
        // to call again, e.g. from its permission result for code 1.
        if (!hasLocationPermission(context)) {
            Activity a = activity == null ? null : activity.get();
            if (askPermission && a != null) {
                PermissionUtils.requestPermissionsWithCode(a, PERMISSION_REQUEST_CODE,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            return;
        }
        // Captured now so that a later setHandler call does not redirect this request's answer.
        final Handler target = handler;
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Read before updates are requested, so the fallback is the newest cached fix from the
        // same providers the listener uses.
        final Location known = lastKnown(manager);
        // A one-element array lets the anonymous listener and the timeout lambda share a mutable
        // flag; both run on the main looper, so whichever comes first delivers and the other does
        // nothing.
        final boolean[] done = {false};
        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                finish(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, android.os.Bundle extras) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            // The listener is removed after the first fix, so one request gives one answer; a
            // later fix from the other provider is dropped by the flag.
            void finish(Location location) {
                if (done[0]) {
                    return;
                }
                done[0] = true;
                manager.removeUpdates(this);
                deliver(location, callback, target);
            }
        };
        boolean requested = false;
        // Each allowed provider gets the same listener with no minimum time or distance, so the
        // first fix from either GPS or network ends the request.
        for (String provider : providers(manager)) {
            manager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
            requested = true;
        }
        // With no provider to ask the fallback runs at once, and since lastKnown used the same
        // empty list, known is null and the handler gets status 0. Otherwise it waits
        // LOCATE_TIMEOUT_MS (10 s) and uses known, which may also be null.
        mainHandler.postDelayed(() -> {
            if (!done[0]) {
                done[0] = true;
                manager.removeUpdates(listener);
                deliver(known, callback, target);
            }
        }, requested ? LOCATE_TIMEOUT_MS : 0);
    }

    /** The enabled providers the permission allows: GPS needs fine location, the network provider coarse. */
    private List<String> providers(LocationManager manager) {
        // GPS is skipped when only coarse is granted, and a provider must exist on the device and
        // be switched on. E.g. coarse only, with both switched on, gives just [network].
        List<String> providers = new ArrayList<>();
        boolean fine = PermissionUtils.indexOfFirstUnmetPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == -1;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if ((fine || !provider.equals(LocationManager.GPS_PROVIDER))
                    && manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        return providers;
    }

    /**
     * Picks the newest cached fix by its time stamp; null when no allowed provider has one.
     */
    private Location lastKnown(LocationManager manager) {
        Location best = null;
        for (String provider : providers(manager)) {
            Location l = manager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) {
                best = l;
            }
        }
        return best;
    }

    private void deliver(final Location location, LocationCallback callback, final Handler target) {
        if (location != null) {
            LocationModel model = new LocationModel();
            model.setLat(String.valueOf(location.getLatitude()));
            model.setLng(String.valueOf(location.getLongitude()));
            // Set before the callback runs, so the callback can read getLocation.
            lastLocation = model;
        }
        if (callback != null) {
            callback.callback();
        }
        // Without a handler only lastLocation and the callback are served; no geocoding happens
        // and lastAddress stays as it was.
        if (target == null) {
            return;
        }
        if (location == null) {
            send(target, 0, "定位失败，请稍后再试", null);
            return;
        }
        // The Geocoder lookup can block on the network, so it runs off the main thread;
        // sendMessage then queues the result onto the handler's own looper.
        new Thread(() -> {
            GPSAddressModel address = toAddress(location);
            lastAddress = address;
            send(target, 1, "", JSON.toJSONString(address));
        }).start();
    }

    /** Reverse-geocodes the position; the code is that of the city of the same name in the city list. */
    private GPSAddressModel toAddress(Location location) {
        GPSAddressModel address = new GPSAddressModel();
        address.setlAT(String.valueOf(location.getLatitude()));
        address.setlNG(String.valueOf(location.getLongitude()));
        // Without a geocoder the address carries only latitude and longitude, with no city and no
        // code.
        if (!Geocoder.isPresent()) {
            return address;
        }
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address a = found.get(0);
                address.setProvince(a.getAdminArea());
                // When the geocoder gives no locality, the sub-admin area stands in as the city.
                address.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
                address.setDistrict(a.getSubLocality());
                // Matching uses the shortened name: "广州市" becomes "广州" and is looked up by name in
                // city.json; with no match the code stays unset.
                CityAllMode city = GpsCityConverter.toCityModel(address);
                CityAllMode listed = city == null ? null
                        : CityCacheReader.findCity(CityCacheReader.readCities(context), null, city.getCity());
                if (listed != null) {
                    address.setCode(listed.getCode());
                }
            }
        } catch (Exception e) {
            // A geocoding failure is only logged; the address still goes out with status 1 and
            // whatever fields were filled in.
            e.printStackTrace();
        }
        return address;
    }

    private void send(Handler target, int status, String message, String data) {
        Result result = new Result();
        result.setStatus(status);
        result.setMessage(message);
        result.setData(data);
        Message msg = Message.obtain();
        // The what value is HandlerManager's code for GPS_ADDRESS, which the receiving handler
        // dispatches on.
        msg.what = HandlerManager.getMsgWhatCode(HandlerManager.MsgWhat.GPS_ADDRESS);
        msg.obj = result;
        target.sendMessage(msg);
    }
}
