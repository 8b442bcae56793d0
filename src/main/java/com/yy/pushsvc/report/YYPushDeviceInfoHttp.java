/*
 * Reports the device's third-party push tokens and device details to a push server over HTTP.
 * doReportThiradpartyTokenTask picks the server URL, fills the shared mJsonData body, then starts
 * a chain of timer tasks 15 s apart. Each task calls doSubmit up to twice, 4 s apart, and sends
 * the outcome to PushReporter. Tokens from addThirdpartyToken are read whenever a task runs, so
 * tokens added after the first run are picked up by later runs. Types the server confirms go into
 * mReportedTokenType, and later submits then skip the upload.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.simplify.AppPushInfo;
import com.yy.pushsvc.simplify.TokenStore;
import com.yy.pushsvc.util.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYPushDeviceInfoHttp {
    private static final String TAG = "YYPushDeviceInfoHttp";
    private static YYPushDeviceInfoHttp instance = new YYPushDeviceInfoHttp();

    private static final String testDeviceinfoUrl = "https://%s:4080/push/ReportThirdToken";
    private static final String releaseDeviceinfoUrl = "https://short-push.example/push/ReportThirdToken";
    /**
     * Last failure reason. Each task resets it to "uploadInitState", doSubmit overwrites it at
     * several steps, and run sends it with the outcome to PushReporter.
     */
    private static volatile  String uploadFailReason;
    private static int mReportState;

    /**
     * One token per type value; a newer token for the same type replaces the older one.
     */
    private ConcurrentHashMap<Integer,String> mThirdPartyTokenMap = new ConcurrentHashMap<Integer,String>();
    /**
     * Types the server acknowledged in a response. Nothing here clears it, so once any type is in
     * it, doSubmit stops uploading.
     */
    private CopyOnWriteArraySet<Integer> mReportedTokenType = new CopyOnWriteArraySet<Integer>();
    /**
     * Maps the vendor name passed to addThirdpartyToken (exact, case-sensitive match) to its type
     * value; each value is a distinct power of two.
     */
    private ConcurrentHashMap<String,Integer> mKeymap = new ConcurrentHashMap<String,Integer>();
    private static String m_url;

    private static final int REPORT_SUCCESS = 0;
    private static final int REPORT_FAILED = 1;
    private static final int REPORT_TIMEOUT = 2;
    private static volatile  String responseContent;
    /**
     * Counts task runs over the instance's lifetime. A run reschedules only while the incremented
     * count stays below 3, so the first call gives runs at about 15, 30 and 45 s. After that, each
     * later call gives a single run.
     */
    private volatile int checkTimes = 0;
    /**
     * Request body shared by every run. setReportValue fills it, then doSubmit adds thirdToken
     * and, if empty, tokenID.
     */
    private JSONObject mJsonData;
    private static JSONObject mResponseContent;

    public static YYPushDeviceInfoHttp getInstance() {
        return instance;
    }

    private YYPushDeviceInfoHttp() {
        mKeymap.put("Xiaomi",1);
        mKeymap.put("HUAWEI",2);
        mKeymap.put("Umeng",4);
        mKeymap.put("GeTui",8);
        mKeymap.put("Meizu",16);
        mKeymap.put("OPPO",32);
        mKeymap.put("vivo",64);
        mJsonData = new JSONObject();
    }

    /**
     * URL and body are set on the caller's thread; the first upload attempt waits 15 s on a timer
     * thread.
     */
    public void doReportThiradpartyTokenTask(Context context){
        setRequestUrl();
        setReportValue(context);
        Timer timer = new Timer();
        timer.schedule(new ReporPushDeviceInfoTask(),15 * 1000);
    }

    private void setRequestUrl() {
        String url = releaseDeviceinfoUrl;
        // A config IP takes precedence over a test IP; with neither, the production URL is used.
        if (!AppPushInfo.getConfigIp().equals("")) {
            url = String.format(testDeviceinfoUrl,AppPushInfo.getConfigIp());
            PushLog.inst().log("YYPushDeviceInfoHttp.setRequestUrl use config ip, ip:" + AppPushInfo.getConfigIp());
        } else if (!AppPushInfo.getTestIP().equals("")) {
            url = String.format(testDeviceinfoUrl,AppPushInfo.getTestIP());
            PushLog.inst().log("YYPushDeviceInfoHttp.setRequestUrl connect to Test Environment :" + AppPushInfo.getTestIP());
        } else  {
            PushLog.inst().log("YYPushDeviceInfoHttp.setRequestUrl connect to Production Environment");
        }
        m_url=url;
    }

    public void addThirdpartyToken(String type, String token) {
        PushLog.inst().log("YYPushDeviceInfoHttp.addThirdpartyToken type : " + type + ",token:" + token);
        // A name with no entry in mKeymap makes get return null, so intValue throws
        // NullPointerException.
        int tokenType = mKeymap.get(type).intValue();
        String oldtoken = mThirdPartyTokenMap.get(tokenType);
        // Remove-then-put ends the same as put alone: the new token replaces the old one.
        if(null != oldtoken && !oldtoken.equals(token))
            mThirdPartyTokenMap.remove(tokenType);
        mThirdPartyTokenMap.put(tokenType,token);
    }

    private boolean doSubmit() {
        try{
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<Integer, String> entry : mThirdPartyTokenMap.entrySet()) {
                // 只要有一个token上传成功，就不重复上传
                JSONObject jsonUpdate = new JSONObject();
                // If any entry's type is already acknowledged, doSubmit returns true at once and
                // sends nothing, including tokens of new types. For example, map {1, 2} with type
                // 2 acknowledged returns true without a request.
                if (!mReportedTokenType.contains(entry.getKey())) {
                    jsonUpdate.put("token", entry.getValue());
                    jsonUpdate.put("type", entry.getKey());
                    jsonArray.put(jsonUpdate);
                } else{
                    PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit thirdparty token has already uploaded, do not upload");
                    return true;
                }
            }

            // An empty token map fails the attempt, with the reason recorded.
            if(jsonArray.length() != 0)
                mJsonData.put("thirdToken",jsonArray);
            else {
                PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit has no thirdparty token, do not upload");
                uploadFailReason = "has no thirdParty token";
                return false;
            }

            // The upload needs the push token ID. The body keeps the value from setReportValue
            // unless it is empty, in which case the current ID is added.
            if(TokenStore.getInstance().getTokenID() != null && !TokenStore.getInstance().getTokenID().equals("")) {
                if (mJsonData.optString("tokenID").equals("")){
                    mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
                }
                PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit yytoken is not null");
            } else {
                PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit yytoken is null");
                uploadFailReason = "yyToken is null";
                return false;
            }

            PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit start to upload deviceinfo by http");
            boolean useHttps = true;
            // The flag given to PushHttpUtil.post is false only for the production URL and true
            // for the formatted test URLs.
            if (m_url.equals(releaseDeviceinfoUrl)) {
                useHttps = false;
            }
            PushHttpUtil.PushHttpResp pr = PushHttpUtil.post(m_url, mJsonData.toString(), useHttps);

            // 如果http状态码>=400,认为上传失败
            int statusCode = pr.statusCode;
            // The reason is set before the status check, so a later success keeps this text unless
            // response parsing fails.
            uploadFailReason = "httpStatusCode:" + String.valueOf(statusCode);
            if (statusCode >= 400) {
                PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit postfrom data error " + statusCode);
                return false;
            }
            
            responseContent = pr.result;

            //上传成功，解析返回的三方token类型
            try {
                // Parse errors here, including a null body, are caught and only recorded; on their
                // own they do not fail the attempt. Only a null or empty body fails it below.
                mResponseContent = new JSONObject(responseContent);
                if(mResponseContent.has("thirdToken")) {
                    // The thirdToken value is read as a string and then parsed again as an array.
                    JSONArray reportedTokens = new JSONArray(mResponseContent.getString("thirdToken"));
                    for (int i = 0; i < reportedTokens.length(); i++) {
                        JSONObject obj = (JSONObject) reportedTokens.get(i);
                        if (obj.has("type")) {
                            // These acknowledged types make later doSubmit calls return true
                            // without uploading.
                            mReportedTokenType.add(Integer.valueOf(obj.getInt("type")));
                        }
                    }
                }
            } catch (Exception e) {
                uploadFailReason = e.toString();
                e.printStackTrace();
            }

            PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit result content:" + responseContent);
            if (responseContent == null || responseContent.isEmpty()) {
                uploadFailReason = "reposeContent is null or empty";
                return false;
            } else {
                return true;
            }
        } catch (Exception e){
            uploadFailReason = e.toString();
            PushLog.inst().log("YYPushDeviceInfoHttp.doSubmit exception:" + e);
            return false;
        }
    }

    private void uploadReturnCodeToMetrics(int state) {
        // Any state other than success or failed is counted as a timeout.
        if (state == REPORT_SUCCESS) {
            // 上报服务器响应成功的个数
            PushReporter.getInstance().newReportReturnCodeToMetrics("PushDeviceinfoByHttpState",
                    "pushDeviceinfoResByHttpSucCnt");
        } else if (state == REPORT_FAILED) {
            // 上报服务器响应失败的个数
            PushReporter.getInstance().newReportReturnCodeToMetrics("PushDeviceinfoByHttpState",
                    "pushDeviceinfoResByHttpFailCnt");
        } else {
            // 上报服务器响应超时的个数
            PushReporter.getInstance().newReportReturnCodeToMetrics("PushDeviceinfoByHttpState",
                    "pushDeviceinfoResByHttpTimeoutCnt");
        }
    }

    private void setReportValue(Context context) {
        try {
            PushLog.inst().log("YYPushDeviceInfoHttp.setReportValue");
            mJsonData.put("appID", AppPushInfo.getYYKey(context));
            // The token ID may still be missing at this point; doSubmit adds it later once
            // TokenStore has one.
            mJsonData.put("tokenID", TokenStore.getInstance().getTokenID());
            mJsonData.put("ticket", AppPushInfo.getYYAuthTicket(context));
            mJsonData.put("sdkVer", AppPushInfo.getYYPushVersionNo(context));
            mJsonData.put("appVer", AppPushInfo.getAppVersion());
            mJsonData.put("sysVer", Build.VERSION.RELEASE);
            mJsonData.put("brand",Build.BRAND);
            mJsonData.put("model",Build.MODEL);
            mJsonData.put("deviceID", TokenStore.getInstance().getDeviceID());
            mJsonData.put("macAddr", AppPushInfo.getMac(context));
            mJsonData.put("hdid", DeviceProxy.getHdid(context));
            mJsonData.put("term", "1");// android
        } catch (JSONException e) {
            PushLog.inst().log("YYPushDeviceInfoHttp.setReportValue exception " + e.getMessage());
        }
    }

    public class ReporPushDeviceInfoTask extends TimerTask {

        @Override
        public void run() {
            uploadFailReason = "uploadInitState";
            if(++checkTimes < 3){
                Timer timer = new Timer();
                timer.schedule(new ReporPushDeviceInfoTask(),15 * 1000);
            }

            PushReporter.getInstance().newReportReturnCodeToMetrics("PushDeviceinfoByHttpState",
                    "pushDeviceinfoReqByHttpCnt");
            // 初始状态为超时
            mReportState = REPORT_TIMEOUT;
            int tryCount = 3;
            // The pre-decrement allows at most two attempts (tryCount 2, then 1). Each failure
            // sleeps 4 s, including the second one.
            while (--tryCount > 0) {
                if (doSubmit()) {
                    mReportState = REPORT_SUCCESS;
                    break;
                } else {
                    mReportState = REPORT_FAILED;
                    // try again 4s later
                    try {
                        Thread.sleep(4 * 1000);
                    } catch (InterruptedException e) {
                        uploadFailReason = e.getMessage();
                        PushLog.inst().log("YYPushDeviceInfoHttp.run sleep exception " + e.getMessage());
                        // An interrupt stops retrying and leaves the state FAILED, with the
                        // interrupt message as the reason.
                        break;
                    }
                }
            }
            // 统计
            PushReporter.getInstance().uploadHttpResponseToHiido(mReportState,
                    "PushDeviceinfoResEventId", uploadFailReason);
            uploadReturnCodeToMetrics(mReportState);
        }
    }
}
