/*
 * Shows a Baidu map with the device's position next to a contact's icon, address and phone number,
 * which arrive as the intent's "map" string array. Location starts only after the map has loaded:
 * the load callback checks that GPS is on and that both location permissions are held. If not, it
 * detours through the settings screen or the permission request, whose results lead back into the
 * same check or into startLocation. From then on a LocationClient reports fixes every five
 * seconds; the first accepted fix centres and zooms the map, and each one moves the position
 * marker. Tapping the phone row asks for confirmation and opens the dialer.
 */
package com.lanvevio.master.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lanvevio.master.R;
import com.lanvevio.master.common.MyAppCompatActivity;
import com.lanvevio.master.views.ImageViewEx;

import app.config.ApiUrls;
import ui.MessageAlert;
import util.PermissionUtils;

public class TaskMapNavigationActivity extends MyAppCompatActivity implements BaiduMap.OnMapLoadedCallback{

    public MapView mapView;
    public ImageButton backButton;
    public TextView addressNameText,addressText;
    /**
     * Null until startLocation runs, which is why onDestroy checks it.
     */
    public LocationClient locationClient;
    public ImageViewEx userIcon;

    public BaiduMap baiduMap;
    /**
     * True until the first accepted fix; after it, fixes move only the marker, so the map view the
     * user has panned or zoomed is not reset.
     */
    public boolean needsCenter = true;
    public ViewGroup phoneLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map SDK is initialised before setContentView because the layout contains the
        // MapView.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_task_map_navigation);
        bindViews();
        setupMap();

        // Without this extra the labels keep their layout text and the phone tag stays null.
        String[] mapInfo = getIntent().getStringArrayExtra("map");
        if(mapInfo != null) {
            bindInfo(mapInfo);
        }

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SweetAlertDialog alertDialog = new SweetAlertDialog(TaskMapNavigationActivity.this,SweetAlertDialog.WARNING_TYPE);
                alertDialog.setContentText(TaskMapNavigationActivity.this.getString(R.string.call_buyer));
                alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The number is the tag set by bindInfo; without it a message is shown and
                        // the dialog stays open.
                        String phone = (String)phoneLayout.getTag();
                        if(phone != null) {
                            // ACTION_DIAL opens the dialer with the number filled in, and the user
                            // still places the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            TaskMapNavigationActivity.this.startActivity(intent);
                            alertDialog.dismiss();
                        }
                        else {
                            MessageAlert.showResourceMessage(TaskMapNavigationActivity.this,R.string.buyer_no_phone,2000L);
                        }
                    }
                });
                alertDialog.setCancelText(TaskMapNavigationActivity.this.getString(R.string.cancel));
                alertDialog.setConfirmText(TaskMapNavigationActivity.this.getString(R.string.confirm));
                alertDialog.show();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    public void onDestroy() {
        if(locationClient != null) {
            locationClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        // mapView is nulled after destroy, so location callbacks that arrive later are dropped by
        // the listener's null check.
        mapView.onDestroy();
        mapView = null;
        super.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Registered in setupMap, so the location checks wait until the map has loaded.
        checkLocationPermission();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the GPS settings screen opened by checkLocationPermission.
        if(requestCode == 0) {
            checkLocationPermission();
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request made by checkLocationPermission is handled: code 1, both permissions in
        // that order, each granted. If either is denied, nothing happens and location is not
        // started.
        if(requestCode == 1 && grantResults.length == 2 && permissions.length == 2
                && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
                && permissions[1].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //取得了定位权限
                startLocation();
            }
        }
    }

    @Override
    public void onResume() {
        // The MapView must receive the activity's pause and resume calls.
        mapView.onResume();
        super.onResume();
    }

    public final void bindViews() {
        mapView = findViewById(R.id.mMapView);
        backButton = findViewById(R.id.btnBack);
        addressNameText = findViewById(R.id.tvAddressName);
        addressText = findViewById(R.id.tvAddr);
        userIcon = findViewById(R.id.ivUserIcon);
        phoneLayout = findViewById(R.id.layoutPhone);
    }

    /**
     * Called from the listener for each accepted fix. The centre move and the zoom to 16 are two
     * separate animations, run only on the first fix.
     */
    public final void updateLocation(BDLocation bdLocation) {
        if(needsCenter){
            MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude()));
            baiduMap.animateMapStatus(update);
            update = MapStatusUpdateFactory.zoomTo(16f);
            baiduMap.animateMapStatus(update);
            needsCenter = false;
        }
        // The position marker is set on every fix; it is drawn because setupMap enabled the
        // my-location layer.
        MyLocationData.Builder builder = new MyLocationData.Builder();
        builder.latitude(bdLocation.getLatitude());
        builder.longitude(bdLocation.getLongitude());
        MyLocationData myLocationData = builder.build();
        baiduMap.setMyLocationData(myLocationData);
    }

    /**
     * Expects at least four entries: icon path, place name, address and phone. With three or fewer
     * nothing is bound, so the phone tag stays null and the dial confirmation shows the no-phone
     * message.
     */
    public final void bindInfo(String[] address) {
        if(address.length > 3) {
            userIcon.loadImage(ApiUrls.buildFullUrl("anjia",address[0],"!user_head"),
                "user_head",R.drawable.ic_common_default_head_128px);
            addressNameText.setText(address[1]);
            addressText.setText(address[2]);
            phoneLayout.setTag(address[3]);
        }
    }

    public final void checkLocationPermission() {
        // GPS must be on before permissions are checked. If it is off, a dialog that back and
        // outside taps cannot close offers the settings screen, and its other button only closes
        // it.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isOpen = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if(!isOpen){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("为了更好的为您服务，请您打开您的GPS!");
            builder.setCancelable(false);
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The checks run again in onActivityResult when the user comes back.
                    TaskMapNavigationActivity.this.startActivityForResult(intent,0);
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        else {
            //检查权限
            int shouldRequestIndex = PermissionUtils.indexOfFirstUnmetPermission(TaskMapNavigationActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_FINE_LOCATION);
            // -1 is taken as both permissions already held; otherwise both are requested together
            // under code 1, which onRequestPermissionsResult matches.
            if(shouldRequestIndex != -1) {
                //申请权限
                ActivityCompat.requestPermissions(TaskMapNavigationActivity.this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION},1);
            }
            else {
                //直接定位
                startLocation();
            }
        }
    }

    public final void startLocation() {
        // A new client is created on each call, and its five-second scan span makes fixes repeat
        // until onDestroy stops it. Fixes are asked for in bd09ll, the Baidu map's own coordinate
        // system, so they can be drawn without conversion, and Device_Sensors mode locates with
        // the device's GPS only.
        locationClient = new LocationClient(getApplicationContext());
        LocationClientOption clientOption = new LocationClientOption();
        clientOption.setOpenGps(true);
        clientOption.setCoorType("bd09ll");
        clientOption.setScanSpan(5000);
        clientOption.setLocationMode(LocationClientOption.LocationMode.Device_Sensors);
        clientOption.setIsNeedAddress(true);
        locationClient.setLocOption(clientOption);
        MapLocationListener locationListener = new MapLocationListener();
        locationClient.registerLocationListener(locationListener);

        locationClient.start();
    }

    /**
     * Filters fixes before they reach updateLocation: null fixes, other location types, and
     * anything that arrives after onDestroy has nulled mapView are dropped.
     */
    public class MapLocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if(bdLocation != null && TaskMapNavigationActivity.this.mapView != null) {
                // 161 is a network fix.
                if(bdLocation.getLocType() == BDLocation.TypeGpsLocation
                    || bdLocation.getLocType() == 161) {
                    TaskMapNavigationActivity.this.updateLocation(bdLocation);
                }
            }
        }
    }

    public final void setupMap() {
        // Removes the MapView child at index 1 and sets the starting zoom to 15. The my-location
        // layer must be on for setMyLocationData to draw, and the load callback starts the
        // location checks.
        baiduMap = mapView.getMap();
        mapView.removeViewAt(1);
        MapStatusUpdate update = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder()
                        .zoom(15f).build()
        );
        baiduMap.setMapStatus(update);
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapLoadedCallback(this);
    }

}
