/*
 * Stand-in for Baidu's panorama SDK (not served by any registry). There is no key server to ask:
 * the key check always refuses.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
    /** The code the key check answers: the key was refused. */
    public static final int PERMISSION_REFUSED = 300;

    public BMapManager(Context context) {
    }

    public void init(MKGeneralListener listener) {
        listener.onGetPermissionState(PERMISSION_REFUSED);
    }
}
