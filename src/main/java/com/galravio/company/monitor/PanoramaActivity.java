/*
 * Shows a Baidu street-level panorama at the longitude and latitude passed as intent extras, with
 * labels for the plate and the vehicle's address. Before the layout holding the panorama view is
 * inflated, the application-wide BMapManager is created once. The address label starts as a
 * placeholder, and a GeoCoder callback replaces it. If the panorama fails to load, the panorama
 * view is hidden so the image beneath it shows. onDestroy releases the panorama view.
 */
package com.galravio.company.monitor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.galravio.application.TrackingApplication;
import com.galravio.cloud_comm.R;
import com.galravio.main.BaseActivity;
import com.galravio.widget.ImmersedStatusbarUtils;

/**
 * Registers itself as the panorama listener; most callbacks only log.
 */
public class PanoramaActivity extends BaseActivity implements View.OnClickListener, PanoramaViewListener {

    private final static String TAG = "PanoramaActivity";
    private PanoramaView mPanoView;
    private ImageView back, nostreet;
    private RelativeLayout mControlPanel;
    private TextView vehplate, vehaddress;
    private String lon, lat;
    /**
     * Built latitude first from the extras and handed to GeoCoder for the address lookup.
     */
    private LatLng addresslatlng;

    private RelativeLayout relative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map manager is set up before setContentView inflates the layout holding the panorama
        // view.
        initBMapManager();

        setContentView(R.layout.activity_panorama);
        this.initView();
    }

    private void initView() {

        relative = (RelativeLayout) findViewById(R.id.activity_panorama_relative);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ImmersedStatusbarUtils.initAfterSetContentView(this, relative);
        }

        vehplate = (TextView) findViewById(R.id.activity_panorama_vehicle_plate);
        vehaddress = (TextView) findViewById(R.id.activity_panorama_vehicle_address);
        mPanoView = (PanoramaView) findViewById(R.id.bd_panorama_view);

        // Double.parseDouble throws if either extra is missing or not numeric, so callers must
        // pass both "lon" and "lat".
        lon = getIntent().getStringExtra("lon");
        lat = getIntent().getStringExtra("lat");
        addresslatlng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        vehplate.setText("车牌:" + getIntent().getStringExtra("plate"));
        // Placeholder text that the GeoCoder callback later overwrites.
        vehaddress.setText("地址:加载中...");

        // 设置街景监听
        mPanoView.setPanoramaViewListener(this);
        mPanoView.setShowTopoLink(true);
        mPanoView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        // setPanorama takes longitude first and latitude second, the reverse of LatLng's
        // constructor order.
        double panoLong = Double.parseDouble(lon);
        double panoLat = Double.parseDouble(lat);
        mPanoView.setPanorama(panoLong, panoLat, 1);

        back = (ImageView) findViewById(R.id.activity_panorama_textview_back);
        back.setOnClickListener(this);
        nostreet = (ImageView) findViewById(R.id.activity_panorama_img_bg);
        getAddress();
    }

    /**
     * Creates a GeoCoder for addresslatlng without keeping a reference to it. Its callback writes
     * the returned address into vehaddress; the POI name is ignored.
     */
    public void getAddress() {
        //搜索位置
        GeoCoder geoCoder = new GeoCoder(PanoramaActivity.this, addresslatlng, new CoderResult() {
            @Override
            @SuppressLint("SetTextI18n")
            public void address(String address, String poiname) {
                vehaddress.setText("地址:" + address);
            }
        });
    }

    /**
     * The manager lives in a field of TrackingApplication, so it is created and initialised only
     * on the first entry, and later activities reuse it.
     */
    private void initBMapManager() {
        TrackingApplication app = (TrackingApplication) this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(app);
            app.mBMapManager.init(new TrackingApplication.MyGeneralListener());
        }
    }

    @Override
    public void onMoveStart() {
    }

    @Override
    public void onMoveEnd() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_panorama_textview_back:
                PanoramaActivity.this.finish();
                this.showBackwardAnim();
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadPanoramaBegin() {
    }

    @Override
    public void onDescriptionLoadEnd(String description) {
        Log.i(TAG, "onDescriptionLoadEnd: " + description);
    }

    @Override
    public void onLoadPanoramaEnd(String result) {
        Log.i(TAG, "onLoadPanoramaEnd: " + result);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        Log.i(TAG, "onLoadPanoramaError: " + error);
        // With no street view here, the panorama view gives way to the no-street image beneath it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The change is posted with runOnUiThread because it touches a view from a
                // listener callback.
                mPanoView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onMessage(String message, int type) {
        Log.i(TAG, "onMessage: " + message);
    }

    @Override
    public void onCustomMarkerClick(String key) {
        Log.i(TAG, "onCustomMarkerClick: " + key);
    }

    @Override
    protected void onDestroy() {
        // The panorama view is released before the activity's own teardown runs.
        mPanoView.destroy();
        super.onDestroy();
    }
}
