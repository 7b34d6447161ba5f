// Stand-in for the Baidu Map SDK's MapView (BaiduLBS jar, not served): a FrameLayout holding a blank map
// surface and the Baidu logo (children 0 and 1, as in the SDK). The map counts as loaded at its first showing
// after onResume.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();
    private boolean resumed;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!SDKInitializer.isInitialized()) {
            throw new IllegalStateException("SDKInitializer.initialize(Context) must be called before MapView is created");
        }
        addView(new View(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView logo = new TextView(context);
        logo.setText("百度地图");
        addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (resumed) {
                    map.onLoaded();
                }
            }
        });
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        resumed = false;
        removeAllViews();
    }
}
