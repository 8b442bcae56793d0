/*
 * Uploads stored push-message statistics to a push server. Each record the server echoes back is
 * removed from local storage through TokenStore. doReportStatisticsByHttp is gated by the static
 * m_reportState: it resolves the URL once, fills the shared request body and starts a ReportTask
 * immediately. The task makes up to two attempts 10 s apart and resets the state. After a success
 * it fetches the next unreported batch from the database and calls doReportStatisticsByHttp again.
 * The chain stops when an upload fails or the database returns null.
 */
package com.yy.pushsvc.report;

import android.content.Context;

import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.ConfigLoader;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYPushReportStatisticsHttp {
    private static final String TAG = "YYPushReportStatisticsHttp";
    private static YYPushReportStatisticsHttp instance = new YYPushReportStatisticsHttp();
    public static String testReportStatisticsUrl = "https://%s:4080/push/ReportStatistics";
    public static String releaseReporStatisticstUrl = "https://short-push.example/push/ReportStatistics";

    private volatile String responseContent;
    /**
     * Set by each doReportStatisticsByHttp call; ReportTask uses it for database access.
     */
    private Context mContext;
    /**
     * Body reused across calls; each call replaces pushMsgStat with the new batch.
     */
    private volatile JSONObject mJsonData;
    private static String m_url = "";
    private static JSONObject mResponseContent;

    public static YYPushReportStatisticsHttp getInstance() {
        return instance;
    }

    private enum ReportState {
        // 报告的状态
        REPORT_INITIATE, REPORT_PROCESSING, REPORT_SUCCESS, REPORT_FAILED, REPORT_TIMEOUT
    }

    /**
     * Shared by every caller and task. A new report starts only while it is INITIATE, and the task
     * puts it back to INITIATE when it finishes.
     */
    private static volatile ReportState m_reportState = ReportState.REPORT_INITIATE;

    private YYPushReportStatisticsHttp() {
        mJsonData = new JSONObject();
    }

    private boolean doSubmit() {
        try {
            // 统计信息上报必须有YYToken
            if (TokenStore.getInstance().getTokenID() != null && !TokenStore.getInstance().getTokenID().equals("")) {
                if (mJsonData.optString("tokenID").equals("")){
                    mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                }
                PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit yytoken is not null");
            } else {
                PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit yytoken is null");
                return false;
            }

            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit start to upload");
            boolean useHttps = true;
            // The flag passed to post is false only for the production URL.
            if (m_url.equals(releaseReporStatisticstUrl)) {
                useHttps = false;
            }
            PushHttpUtil.PushHttpResp pr = PushHttpUtil.post(m_url, mJsonData.toString(), useHttps);

            // http状态码>=400,认为上传失败
            int statusCode = pr.statusCode;
            if (statusCode >= 400) {
                PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit postfrom data error " + statusCode);
                return false;
            }

            // 上传成功，移除已上传的信息
            responseContent = pr.result;
            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit responContent:" + responseContent);
            if (responseContent == null || responseContent.isEmpty()) {
                return false;
            } else {
                // Success needs the server to echo pushMsgStat. Each entry with both msgID and
                // stat, such as {"msgID":5,"stat":2}, removes that stored record; entries missing
                // either key are skipped.
                mResponseContent = new JSONObject(responseContent);
                if (mResponseContent.has("pushMsgStat")) {
                    JSONArray jsonArray = new JSONArray(mResponseContent.getString("pushMsgStat"));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = (JSONObject) jsonArray.get(i);
                        if (obj.has("msgID") && obj.has("stat")) {
                            TokenStore.getInstance().removeReportedStatistics(
                                    mContext, obj.getLong("msgID"), obj.getInt("stat"));
                        }
                    }
                } else {
                    // A response without pushMsgStat fails the attempt; resCode is only logged,
                    // and -1 means the response had none.
                    int resCode = -1;
                    if (mResponseContent.has("resCode")) {
                        resCode = mResponseContent.getInt("resCode");
                    }
                    PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit upload resCode:" + resCode);
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            PushLog.inst().log("YYPushReportStatisticsHttp.doSubmit exception:" + e);
            return false;
        }
    }

    public synchronized void doReportStatisticsByHttp(Context context, JSONArray unReportedRecords) {
        PushLog.inst().log("YYPushReportStatisticsHttp.doReportStatisticsByHttp jsonarray\uff1a" + unReportedRecords);

        // Calls while a task holds SUCCESS or FAILED are dropped, not queued.
        if (m_reportState != ReportState.REPORT_INITIATE) {
            PushLog.inst().log("YYPushReportStatisticsHttp.doReportStatisticsByHttp has not finish upload, reportstate:"
                    + m_reportState);
            return;
        }
        setRequestUrl();
        mContext = context;
        setReportValue(context, unReportedRecords);
        Timer timer = new Timer();
        timer.schedule(new ReportTask(), 0);
    }

    private void setRequestUrl() {
        // m_url is static, so the URL is resolved only once for the life of the process.
        if (m_url.equals("")) {
            String configIp = ConfigLoader.readConfig();
            boolean hasConfigIp = false;
            boolean hasTestIP = false;

            // The config value counts only if it parses as an IP.
            if ((configIp != null) && StringUtil.isIp(configIp)) {
                hasConfigIp = true;
            }
            final String testIp = AppPushInfo.getTestEnvIp();
            // The test address may be an IP or a domain name.
            if (!testIp.equals("") && (StringUtil.isIp(testIp) || StringUtil.isDomain(testIp))) {
                // empty means not set
                hasTestIP = true;
            }

            m_url = releaseReporStatisticstUrl;
            if (hasConfigIp) {
                m_url = String.format(testReportStatisticsUrl, configIp);
                PushLog.inst().log("YYPushReportStatisticsHttp.setRequestUrl, use config ip, ip : " + configIp);
            } else if (hasTestIP) {
                m_url = String.format(testReportStatisticsUrl, testIp);
                PushLog.inst().log(
                        "YYPushReportStatisticsHttp.setRequestUrl, connect to Test Environment : " + testIp);
            } else {
                PushLog.inst().log("YYPushReportStatisticsHttp.setRequestUrl, connect to Production Environment");
            }
        }
    }

    private void setReportValue(Context context, JSONArray unReportedRecords) {
        try {
            PushLog.inst().log("YYPushReportStatisticsHttp.setReportValue");
            mJsonData.put("appID", AppPushInfo.getYYKey(context));
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("ticket", AppPushInfo.getYYAuthTicket(context));
            // Here term is sent as a number, not a string.
            mJsonData.put("term", 1);// android
            mJsonData.put("pushMsgStat", unReportedRecords);
        } catch (JSONException e) {
            PushLog.inst().log("YYPushReportStatisticsHttp.setReportValue exception " + e.getMessage());
        }
    }

    class ReportTask extends TimerTask {
        /**
         * The pre-decrement loop gives at most two attempts (2, then 1).
         */
        private int tryCount = 3;

        @Override
        public void run() {
            // retry with 10s interval
            while (--tryCount > 0) {
                if (doSubmit()) {
                    m_reportState = ReportState.REPORT_SUCCESS;
                    break;
                } else {
                    m_reportState = ReportState.REPORT_FAILED;
                    try {
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        // The interrupt is only logged; the loop goes on to the next attempt.
                        PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run exception:" + e);
                    }
                }
            }
            // Reset so this task object could run its loop again.
            tryCount = 3;
            // finish, update report state
            if (m_reportState == ReportState.REPORT_SUCCESS) {
                // The state is reset before the chained call so that call's guard lets it through.
                // The call runs on this timer thread and waits for the method's lock.
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report success");
                JSONArray unReportedRecords = TokenStore.getInstance().getUnReportedStasticsFromDb(mContext);
                if (null != unReportedRecords) {
                    YYPushReportStatisticsHttp.getInstance().doReportStatisticsByHttp(mContext, unReportedRecords);
                }
            } else if (m_reportState == ReportState.REPORT_FAILED) {
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report failed");
            } else {
                m_reportState = ReportState.REPORT_INITIATE;
                PushLog.inst().log("YYPushReportStatisticsHttp.ReportTask run report timeout");
            }
        }
    }
}
