/*
 * Stand-in for Baidu's panorama SDK (not served by any registry): the answer of the key check.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
    void onGetPermissionState(int iError);
}
