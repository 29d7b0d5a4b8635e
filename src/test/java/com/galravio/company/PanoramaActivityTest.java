/*
 * Starts the panorama screen with a position and a plate, then checks its texts. It checks that
 * the panorama view is hidden after authorization fails, and that the address appears once the
 * reverse geocode returns. The shadow stores the listener and query in static fields as the
 * activity registers them. The test reads the query's point and then calls the listener itself
 * with an address it builds. Since it does not extend LoggedInSession, no server or login state is
 * set up.
 */
package com.galravio.company;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galravio.cloud_comm.R;
import com.galravio.company.monitor.PanoramaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The shadow replaces the search class's two methods for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanoramaActivityTest.ShadowGeocodeSearch.class)
public class PanoramaActivityTest {

    /** AMap's search, with no AMap server here: keeps the question so that the test can answer it. */
    @Implements(GeocodeSearch.class)
    public static class ShadowGeocodeSearch {
        static GeocodeSearch.OnGeocodeSearchListener listener;
        static RegeocodeQuery query;

        @Implementation
        protected void setOnGeocodeSearchListener(GeocodeSearch.OnGeocodeSearchListener listener) {
            ShadowGeocodeSearch.listener = listener;
        }

        @Implementation
        protected void getFromLocationAsyn(RegeocodeQuery query) {
            ShadowGeocodeSearch.query = query;
        }
    }

    @Test
    public void showsThePlateAsksForThePanoramaAndShowsTheGeocodedAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PanoramaActivity.class)
                .putExtra("lat", "22.54").putExtra("lon", "113.94").putExtra("plate", "粤B12345");
        PanoramaActivity activity = Robolectric.buildActivity(PanoramaActivity.class, intent).setup().get();
        TextView address = activity.findViewById(R.id.activity_panorama_vehicle_address);
        assertEquals("车牌:粤B12345", ((TextView) activity.findViewById(R.id.activity_panorama_vehicle_plate)).getText());
        assertEquals("地址:加载中...", address.getText());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("全景授权失败"));
        // The logged location puts longitude before latitude: 113.94, then 22.54.
        assertTrue(ShadowLog.getLogsForTag("PanoramaActivity").get(0).msg.contains("113.94,22.54"));
        assertEquals(View.GONE, activity.findViewById(R.id.bd_panorama_view).getVisibility());

        // The extras arrive as strings and reappear as numbers in the query, checked to within
        // 1e-9.
        assertEquals(22.54, ShadowGeocodeSearch.query.getPoint().getLatitude(), 1e-9);
        assertEquals(113.94, ShadowGeocodeSearch.query.getPoint().getLongitude(), 1e-9);
        RegeocodeAddress found = new RegeocodeAddress();
        found.setFormatAddress("广东省深圳市南山区科技园");
        // Answering with the success code makes the activity write the formatted address after its
        // prefix.
        ShadowGeocodeSearch.listener.onRegeocodeSearched(new RegeocodeResult(ShadowGeocodeSearch.query, found),
                AMapException.CODE_AMAP_SUCCESS);
        assertEquals("地址:广东省深圳市南山区科技园", address.getText());
    }
}
