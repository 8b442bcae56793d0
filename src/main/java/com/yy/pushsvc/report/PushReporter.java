/*
 * Sends push statistics through the shared HiidoSDK instance. Each return code adds 1 to a counter
 * filed under the fixed SCODE and the uri, and each HTTP report becomes a temporary event that
 * carries its state and reason.
 */
package com.yy.pushsvc.report;

import com.yy.hiidostatis.api.HiidoSDK;

import java.util.Collections;

/**
 * The push SDK's own statistics, sent to Hiido: counts of report results and the result of each
 * HTTP report.
 */
public class PushReporter {
    private static final int SCODE = 50181;
    private static final PushReporter instance = new PushReporter();

    public static PushReporter getInstance() {
        return instance;
    }

    public void newReportReturnCodeToMetrics(String uri, String countName) {
        HiidoSDK.instance().reportCount(SCODE, uri, countName, 1);
    }

    public void uploadHttpResponseToHiido(int state, String eventId, String reason) {
        HiidoSDK.instance().reportStatisticContentTemporary(eventId, Collections.singletonMap("state", state), null,
                Collections.singletonMap("reason", reason));
    }
}
