package com.galravio.company.monitor;

/** The answer of a reverse geocoding: the address and the name of the nearest POI. */
public interface CoderResult {
    /**
     * Called only on success; poiname is "" when there are no POIs.
     */
    void address(String address, String poiname);
}
