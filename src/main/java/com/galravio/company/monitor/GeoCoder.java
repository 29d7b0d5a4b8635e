/*
 * Starts an AMap reverse geocoding as soon as it is built, and receives the answer by registering
 * itself as the search listener. On success it passes the formatted address and the first POI's
 * title to the CoderResult. On failure the caller gets no call.
 */
package com.galravio.company.monitor;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * Reverse geocoding of a position with AMap: answers the formatted address and the first POI's
 * name.
 */
public class GeoCoder implements GeocodeSearch.OnGeocodeSearchListener {
    private final CoderResult coderResult;

    /**
     * The object's only later use is the callback, so a caller can build it and drop the
     * reference.
     */
    public GeoCoder(Context context, LatLng latLng, CoderResult coderResult) {
        this.coderResult = coderResult;
        GeocodeSearch search = new GeocodeSearch(context);
        search.setOnGeocodeSearchListener(this);
        // 200 is the search radius in metres, and GeocodeSearch.AMAP says the point is in AMap's
        // own coordinate system.
        search.getFromLocationAsyn(new RegeocodeQuery(
                new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP));
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // A failure code, a null result or a missing address ends here silently.
        if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null
                && result.getRegeocodeAddress() != null) {
            RegeocodeAddress address = result.getRegeocodeAddress();
            // With no POIs the name is "", so the callback always gets a non-null poiname.
            String poiname = address.getPois() != null && !address.getPois().isEmpty()
                    ? address.getPois().get(0).getTitle() : "";
            coderResult.address(address.getFormatAddress(), poiname);
        }
    }

    /**
     * Left empty because only reverse lookups are started here.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }
}
