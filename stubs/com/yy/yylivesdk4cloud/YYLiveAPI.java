// Stand-in for the YY live RTC SDK (a device; see YYLiveRtcEngine): its log switch. The stand-in keeps no log.
package com.yy.yylivesdk4cloud;

public class YYLiveAPI {
    public static void enableLog(boolean enable, int level, String path, Object callback) {
    }
}
