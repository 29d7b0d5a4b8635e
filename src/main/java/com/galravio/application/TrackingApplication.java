package com.galravio.application;

import android.app.Application;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.galravio.util.ToastUtil;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class TrackingApplication extends Application {
    private static TrackingApplication application;

    /** The street-view manager, made by the first panorama screen and kept for the later ones. */
    public BMapManager mBMapManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApplication() is null until this runs, and ToastUtil and CommonUtil depend on it.
        application = this;
        // xUtils must be initialised before any request or view injection.
        x.Ext.init(this);
        x.Ext.setDebug(true);
    }

    public static TrackingApplication getApplication() {
        return application;
    }

    /**
     * Answer of the street-view key check: 0 is granted, anything else is a refusal, reported to
     * the user.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int iError) {
            if (iError != 0) {
                LogUtil.e("panorama key refused: " + iError);
                ToastUtil.showShort("全景授权失败: " + iError);
            }
        }
    }
}
