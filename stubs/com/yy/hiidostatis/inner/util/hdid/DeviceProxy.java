// Stand-in for the Hiido statistics SDK (an analytics service): the device id it keeps.
package com.yy.hiidostatis.inner.util.hdid;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;

public class DeviceProxy {
    public static String getHdid(Context context) {
        return HiidoSDK.instance().getDeviceId(context);
    }
}
