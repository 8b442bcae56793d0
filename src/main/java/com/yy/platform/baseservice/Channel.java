/*
 * Bridges Java callers to a native connection layer and turns the native side's byte-encoded
 * events back into listener callbacks. Outgoing calls (bind, unBind, rpcCall, subscribe) build a
 * BaseRequest under a fresh id, store it in mRequests, marshal it and pass the bytes to the native
 * request method. OnResponse later removes the request by that id and lets it deliver the result.
 * The other private On* handlers unmarshal status, push messages, logs and metrics and post them
 * to the main-thread Handler or to per-listener Handlers. A connectivity BroadcastReceiver keeps
 * mLastNetworkStatus current and tells the native side when the network type changes.
 */
package com.yy.platform.baseservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.yy.platform.baseservice.messages.AccountInfo;
import com.yy.platform.baseservice.messages.AppConfig;
import com.yy.platform.baseservice.messages.ChannelConfig;
import com.yy.platform.baseservice.messages.DeviceRecord;
import com.yy.platform.baseservice.messages.ServerInfo;
import com.yy.platform.baseservice.messages.SessionMessage;
import com.yy.platform.baseservice.messages.StatusInfo;
import com.yy.platform.baseservice.messages.TokenInfo;
import com.yy.platform.baseservice.requests.BaseRequest;
import com.yy.platform.baseservice.requests.ConfigRequest;
import com.yy.platform.baseservice.requests.ListRequest;
import com.yy.platform.baseservice.requests.ProbeRequest;
import com.yy.platform.baseservice.requests.ProfileRequest;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.baseservice.subscribe.SubscriptionTarget;
import com.yy.platform.baseservice.environment.Provider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps two sets of listeners for each push kind: plain lists that are always notified on the main
 * thread, and listener-to-Handler maps where each listener is called on its own Handler.
 */
public class Channel implements ChannelApi {
    private native int getNetOptimize();

    private native int connect(short networkType, byte[] address, int port);

    private native int networkChange(int status);

    private native int request(byte[] data);

    private native int close();

    private native int setDefaultArgs(byte[] args);

    private ChannelCallbacks.TokenProvider mProvider = null;
    private ChannelCallbacks.ChannelStatusListener mListener = null;
    private ChannelCallbacks.AuthNotifyListener mAuthNotify = null;
    /**
     * Starts null, so OnReportPktErr only logs until setReportPktApi supplies an implementation.
     */
    ChannelCallbacks.ReportPktApi mReportPktApi;
    private List<ChannelCallbacks.BroadcastListener> mBroadcastListeners = new CopyOnWriteArrayList<ChannelCallbacks.BroadcastListener>();
    private List<ChannelCallbacks.UnicastListener> mUnicastListeners = new CopyOnWriteArrayList<ChannelCallbacks.UnicastListener>();
    /**
     * Pending requests keyed by the id returned to callers. An entry leaves the map either when
     * OnResponse completes it or when the native send fails.
     */
    private Map<Integer, BaseRequest> mRequests = null;
    private Map<ChannelCallbacks.ChannelStatusListener, Handler> mOtherListener = null;

    private Map<ChannelCallbacks.BroadcastListener, Handler> mOtherBroadListener = null;

    private Map<ChannelCallbacks.UnicastListener, Handler> mOtherUniListener = null;

    private int mId = -1;

    private Provider.Listener mLogger = null;
    private Context mContext = null;
    private Handler mMainHandler = null;

    /**
     * Passed as the first argument of every return-code and count report below.
     */
    private static final int mMetricsSCode = 50181;


    /**
     * Replaced by the constructor with a default that only logs that no statistics API is set, so
     * the report handlers can call it without a null check.
     */
    ChannelCallbacks.HiidoStatisApi mStatisApi;

    /**
     * Reacts to connectivity broadcasts by re-reading the network state. The native side is told
     * only when the stored status differs from before, so repeated broadcasts for the same network
     * type cause no networkChange call.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            int last_status = mLastNetworkStatus;
            checkNetwork(context);
            if (last_status != mLastNetworkStatus) {
                YYServiceCore.log("Network type changed,previous status:" + last_status);
                // Codes passed to the native side: 1 wifi, 2 mobile, 0 none
                if (mLastNetworkStatus == TYPE_WIFI) {
                    networkChange(1);
                } else if (mLastNetworkStatus == TYPE_MOBILE) {
                    networkChange(2);
                } else {
                    networkChange(0);
                }
            }
        }
    };

    /**
     * Delivers a status code twice over: to the listener given to startConnect on the main thread,
     * skipped if none is set, and to every listener in mOtherListener on that listener's own
     * Handler.
     */
    private void OnChannelStatus(int statsCode) {
        final int status = statsCode;
        this.mMainHandler.post(new Runnable() {
            public void run() {
                if (Channel.this.mListener == null) {
                    return;
                }
                synchronized (Channel.this.mListener) {
                    Channel.this.mListener.OnStatus(status);
                }
            }
        });
        synchronized (this.mOtherListener) {
            for (Map.Entry entry : this.mOtherListener.entrySet())
                ((Handler) entry.getValue()).post(new Runnable() {
                    public void run() {
                        ((ChannelCallbacks.ChannelStatusListener) entry.getKey()).OnStatus(status);
                    }
                });
        }
    }

    /**
     * Hops to the main thread before handing the text to the logger, decoding the bytes with the
     * platform default charset.
     */
    private void OnLog(byte[] log) {
        final byte[] msg = log;
        this.mMainHandler.post(new Runnable() {
            public void run() {
                if (Channel.this.mLogger == null) {
                    return;
                }
                synchronized (Channel.this.mLogger) {
                    Channel.this.mLogger.onValue(new String(msg));
                }
            }
        });
    }

    // type 4: forced unbind, 6: broadcast, 7: unicast
    private void OnNotify(long type, byte[] value) {
        // Each payload is unmarshalled once on the calling thread before any posting, so all
        // listeners of one event share the same decoded object. Types other than 4, 6 and 7 are
        // ignored. A listener registered both with and without a Handler sits in both the list and
        // the map and is called twice.
        if (type == 4L) {
            final StatusInfo info = new StatusInfo();
            info.unmarshal(value);
            this.mMainHandler.post(new Runnable() {
                public void run() {
                    if (Channel.this.mAuthNotify == null) {
                        return;
                    }
                    synchronized (Channel.this.mAuthNotify) {
                        if (Channel.this.mAuthNotify != null)
                            Channel.this.mAuthNotify.onForceUnBind(info.uid, info.code, info.reason);
                    }
                }
            });
        } else if (type == 6L) {
            final SessionMessage msg = new SessionMessage();
            msg.unmarshal(value);
            this.mMainHandler.post(new Runnable() {
                public void run() {
                    synchronized (Channel.this.mBroadcastListeners) {
                        for (ChannelCallbacks.BroadcastListener l : Channel.this.mBroadcastListeners)
                            l.OnBroadCast(msg.sessionId, msg.groupType, msg.groupId, msg.serverName, msg.funcName, msg.protoType, msg.payload);
                    }
                }
            });
            synchronized (this.mOtherBroadListener) {
                for (Map.Entry entry : this.mOtherBroadListener.entrySet())
                    ((Handler) entry.getValue()).post(new Runnable() {
                        public void run() {
                            ((ChannelCallbacks.BroadcastListener) entry.getKey()).OnBroadCast(msg.sessionId, msg.groupType, msg.groupId, msg.serverName, msg.funcName, msg.protoType, msg.payload);
                        }
                    });
            }
        } else if (type == 7L) {
            final AccountInfo info = new AccountInfo();
            info.unmarshal(value);
            this.mMainHandler.post(new Runnable() {
                public void run() {
                    synchronized (Channel.this.mUnicastListeners) {
                        for (ChannelCallbacks.UnicastListener l : Channel.this.mUnicastListeners)
                            l.OnUnicast(info.uid, info.serverName, info.funcName, info.protoType, info.message);
                    }
                }
            });
            synchronized (this.mOtherUniListener) {
                for (Map.Entry entry : this.mOtherUniListener.entrySet())
                    ((Handler) entry.getValue()).post(new Runnable() {
                        public void run() {
                            ((ChannelCallbacks.UnicastListener) entry.getKey()).OnUnicast(info.uid, info.serverName, info.funcName, info.protoType, info.message);
                        }
                    });
            }
        }
    }

    /**
     * Reports a connect result under the key said + "/cap". Code 0 reports apTime + lbTime as the
     * elapsed value (for example 30 + 20 gives 50). Any other code except -1 reports 0. Code -1
     * sends no return code at all. The detailed "ystap" record is sent in every case.
     */
    private void OnReportConnectQualityApi(byte[] value) {
        ServerInfo info = new ServerInfo();
        info.unmarshal(value);
        if (info.code == 0)
            this.mStatisApi.reportReturnCode(mMetricsSCode, info.said
                    + "/cap", info.apTime + info.lbTime, String.valueOf(info.code));
        else if (info.code != -1)
            this.mStatisApi.reportReturnCode(mMetricsSCode, info.said
                    + "/cap", 0L, String.valueOf(info.code));

        // pf is fixed at 2 and sv at 5 in every detailed record this class builds.
        Map iNums = new HashMap();
        iNums.put("said", info.said);
        iNums.put("dnt", info.dnsTime);
        iNums.put("lbt", info.lbTime);
        iNums.put("apt", info.apTime);
        iNums.put("no", info.no);
        iNums.put("code", info.code);
        iNums.put("pf", Integer.valueOf(2));
        iNums.put("sv", Integer.valueOf(5));

        Map sVals = new HashMap();
        sVals.put("lbip", info.lbIp);
        sVals.put("apip", info.apIp);
        sVals.put("uip", info.userIp);
        this.mStatisApi.reportStatisticContent("ystap", iNums, new HashMap(), sVals);
    }

    /**
     * Reports a delay sample for info.uri with the return code always set to "200".
     */
    private void OnReportDelayApi(byte[] value) {
        TokenInfo info = new TokenInfo();
        info.unmarshal(value);
        this.mStatisApi.reportReturnCode(mMetricsSCode, info.uri, info
                .delay, "200");
    }

    /**
     * Splits one notify summary into up to three detailed records, one per success, fail or
     * disorder count, each sent only when its count is above zero. A matching counter is added
     * only when the code is 0 for success, 1 for fail or 2 for disorder. The same iNums map is
     * reused, with "code" and "num" overwritten before each record.
     */
    private void OnReportNotifyApi(byte[] value) {
        ChannelConfig info = new ChannelConfig();
        info.unmarshal(value);
        Map iNums = new HashMap();
        iNums.put("said", info.said);
        iNums.put("no", info.no);
        iNums.put("pf", Integer.valueOf(2));
        iNums.put("sv", Integer.valueOf(5));

        Map lVals = new HashMap();
        lVals.put("uid", Long.valueOf(info.uid));
        Map sVals = new HashMap();
        sVals.put("apip", info.apIp);

        // Only the "bcs" URI has a disorder record. Its records go to "ystbroadcast" under fixed
        // counter names.
        if ("bcs".equals(info.uri)) {
            if (info.successNum > 0) {
                iNums.put("code", Integer.valueOf(info.successCode));
                iNums.put("num", Integer.valueOf(info.successNum));
                this.mStatisApi.reportStatisticContent("ystbroadcast", iNums, lVals, sVals);
                if (info.successCode == 0) {
                    this.mStatisApi.reportCount(mMetricsSCode, info.said
                            + "/" + info.uri, "bcs_success", info.successNum);
                }
            }

            if (info.failNum > 0) {
                iNums.put("code", Integer.valueOf(info.failCode));
                iNums.put("num", Integer.valueOf(info.failNum));
                this.mStatisApi.reportStatisticContent("ystbroadcast", iNums, lVals, sVals);
                if (info.failCode == 1) {
                    this.mStatisApi.reportCount(mMetricsSCode, info.said
                            + "/" + info.uri, "bcs_fail", info.failNum);
                }
            }

            if (info.disorderNum > 0) {
                iNums.put("code", Integer.valueOf(info.disorderCode));
                iNums.put("num", Integer.valueOf(info.disorderNum));
                this.mStatisApi.reportStatisticContent("ystbroadcast", iNums, lVals, sVals);
                if (info.disorderCode == 2)
                    this.mStatisApi.reportCount(mMetricsSCode, info.said
                            + "/" + info.uri, "bcs_disorder", info.disorderNum);
            }
        }
        else {
            // Other URIs go to "ystcrc" with the URI added to the string values, and counter names
            // are built from it. Example: uri "login", failNum 3, failCode 1 sends a record with
            // code 1, num 3 and a count of 3 under "login_fail".
            sVals.put("uri", info.uri);

            if (info.successNum > 0) {
                iNums.put("code", Integer.valueOf(info.successCode));
                iNums.put("num", Integer.valueOf(info.successNum));
                this.mStatisApi.reportStatisticContent("ystcrc", iNums, lVals, sVals);
                if (info.successCode == 0) {
                    this.mStatisApi.reportCount(mMetricsSCode, info.said
                            + "/" + info.uri, String.format("%s_success", new Object[]{info.uri}), info.successNum);
                }
            }

            if (info.failNum > 0) {
                iNums.put("code", Integer.valueOf(info.failCode));
                iNums.put("num", Integer.valueOf(info.failNum));
                this.mStatisApi.reportStatisticContent("ystcrc", iNums, lVals, sVals);
                if (info.failCode == 1)
                    this.mStatisApi.reportCount(mMetricsSCode, info.said
                            + "/" + info.uri, String.format("%s_fail", new Object[]{info.uri}), info.failNum);
            }
        }
    }

    /**
     * Logs the packet length through OnLog even when no report API is set. Then, if one is set, it
     * forwards both byte arrays as default-charset strings on the main thread.
     */
    private void OnReportPktErr(int errCode, final byte[] pkt, final byte[] extra) {
        final int code = errCode;
        OnLog(("error pkt,code:" + errCode + ",pkt len:" + pkt.length).getBytes());
        if (this.mReportPktApi == null) {
            return;
        }
        this.mMainHandler.post(new Runnable() {
            public void run() {
                Channel.this.mReportPktApi.reportPkt(code, new String(pkt), new String(extra));
            }
        });
    }

    /**
     * Always reports the return code and rtt under said + "/" + uri. The detailed "ystrpc" record
     * is sent only when a non-empty trace id is present. rtt is narrowed to int for that record.
     */
    private void OnReportResponseApi(byte[] value) {
        AppConfig info = new AppConfig();
        info.unmarshal(value);
        this.mStatisApi.reportReturnCode(mMetricsSCode, info.said
                + "/" + info.uri, info.rtt, info.code);

        if ((info.traceId == null) || (info.traceId.isEmpty())) {
            return;
        }

        Map iNums = new HashMap();
        iNums.put("said", info.said);
        iNums.put("rtt", Integer.valueOf((int) info.rtt));

        iNums.put("sc", Integer.valueOf(info.serverCode));
        iNums.put("cc", Integer.valueOf(info.clientCode));
        iNums.put("no", info.no);
        iNums.put("pf", Integer.valueOf(2));
        iNums.put("sv", Integer.valueOf(5));

        Map lVals = new HashMap();
        lVals.put("uid", Long.valueOf(info.uid));

        Map sVals = new HashMap();
        sVals.put("sn", info.serviceName);
        sVals.put("fn", info.functionName);
        sVals.put("tid", info.traceId);
        this.mStatisApi.reportStatisticContent("ystrpc", iNums, lVals, sVals);
    }

    /**
     * Sends one "ystunicast" record per call, with no return-code or counter report.
     */
    private void OnReportUnicastApi(byte[] value) {
        DeviceRecord info = new DeviceRecord();
        info.unmarshal(value);
        Map iNums = new HashMap();
        iNums.put("said", info.said);
        iNums.put("dl", Integer.valueOf(info.delay));
        iNums.put("cc", Integer.valueOf(info.clientCode));
        iNums.put("no", Integer.valueOf(info.no));
        iNums.put("pf", Integer.valueOf(2));
        iNums.put("sv", Integer.valueOf(5));

        Map lVals = new HashMap();
        lVals.put("uid", Long.valueOf(info.uid));

        Map sVals = new HashMap();
        sVals.put("sn", info.serviceName);
        sVals.put("fn", info.functionName);
        sVals.put("tid", info.traceId);

        this.mStatisApi.reportStatisticContent("ystunicast", iNums, lVals, sVals);
    }

    /**
     * The first argument is used as the mRequests key, so it must be the id handed back by the
     * method that sent the request. Removing before notifying means a repeated response for the
     * same id finds nothing and is dropped.
     */
    private void OnResponse(int code, int reason, byte[] extra) {
        synchronized (this.mRequests) {
            BaseRequest request = (BaseRequest) this.mRequests.remove(Integer.valueOf(code));
            if (request != null) {
                request.unmarshal(extra);
                request.notifyResult(code, reason);
            }
        }
    }

    /**
     * Server time minus local time, in the same unit as System.currentTimeMillis. It stays 0 until
     * the first sync.
     */
    private Long mServerTimeDiff = Long.valueOf(0L);

    /**
     * Example: tm 1,000,500 received when the local clock reads 1,000,000 stores 500, meaning the
     * server is 500 ahead.
     */
    private void OnSyncServerTime(long tm) {
        long diff = tm - System.currentTimeMillis();
        synchronized (this.mServerTimeDiff) {
            this.mServerTimeDiff = Long.valueOf(diff);
        }
    }

    /**
     * Requires a Context with a main Looper, because every main-thread callback is posted through
     * the Handler built here. All request and listener maps are concurrent.
     */
    public Channel(Context con, long stamp, Provider.Listener listener) {
        this.mLogger = listener;
        this.mContext = con;
        this.mMainHandler = new Handler(this.mContext.getMainLooper());
        this.mListener = null;
        this.mRequests = new ConcurrentHashMap();
        this.mOtherListener = new ConcurrentHashMap();
        this.mOtherBroadListener = new ConcurrentHashMap();
        this.mOtherUniListener = new ConcurrentHashMap();
        this.mStatisApi = new ChannelCallbacks.HiidoStatisApi() {
            @Override
            public void reportReturnCode(int code, String said, long key, String extra) {
                Channel.this.OnLog("no hiido statis api set".getBytes());
            }

            @Override
            public void reportCount(int code, String said, String key, long extra) {
                Channel.this.OnLog("no hiido statis api set".getBytes());
            }

            @Override
            public void reportStatisticContent(String nameSpace, Map<String,Integer> iNums, Map<String,Long> lVals, Map<String,String> sVals) {
                Channel.this.OnLog("no hiido statis api set".getBytes());
            }
        };
        // The action string is the standard connectivity-change broadcast. Seeding
        // mLastNetworkStatus right after registering lets the receiver compare later broadcasts
        // against the real current state instead of the -100 initial value.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.mContext.registerReceiver(this.mReceiver, filter);
        checkNetwork(this.mContext);
    }

    public int getInstId() {
        return YYServiceCore.getInstId();
    }

    public void setForceUnBindListener(ChannelCallbacks.AuthNotifyListener listener) {
        this.mAuthNotify = listener;
    }

    /**
     * Adds to the main-thread list. The same listener can be added more than once, and each copy
     * is notified.
     */
    public void registBroadcastListener(ChannelCallbacks.BroadcastListener listener) {
        this.mBroadcastListeners.add(listener);
        if (this.mLogger != null) {
            String log = "regist broadcastlistener size:" + this.mBroadcastListeners.size();
            this.mLogger.onValue(new String(log));
        }
    }

    /**
     * A null Handler falls back to the main-thread Handler. Because the map is keyed by listener,
     * registering the same listener again only replaces its Handler.
     */
    public void registBroadcastListener(ChannelCallbacks.BroadcastListener listener, Handler handler) {
        Handler hander = handler == null ? this.mMainHandler : handler;
        this.mOtherBroadListener.put(listener, hander);
        if (this.mLogger != null) {
            String log = "regist other broadcastlistener size:" + this.mOtherBroadListener.size();
            this.mLogger.onValue(new String(log));
        }
    }

    /**
     * Removes the listener from both the list and the Handler map. Only one list occurrence is
     * removed if it was added twice.
     */
    public void unregistBroadcastListener(ChannelCallbacks.BroadcastListener listener) {
        this.mBroadcastListeners.remove(listener);
        this.mOtherBroadListener.remove(listener);
        if (this.mLogger != null) {
            String log = "unregist broadcastlistener size:" + this.mBroadcastListeners.size() + ",other size:" + this.mOtherBroadListener.size();

            this.mLogger.onValue(new String(log));
        }
    }

    public void registUnicastListener(ChannelCallbacks.UnicastListener listener) {
        this.mUnicastListeners.add(listener);
        if (this.mLogger != null) {
            String log = "regist unicastlistener size:" + this.mUnicastListeners.size();
            this.mLogger.onValue(new String(log));
        }
    }

    /**
     * Same rules as the broadcast variant: null Handler means main thread, and a repeat
     * registration replaces the Handler.
     */
    public void registUnicastListener(ChannelCallbacks.UnicastListener listener, Handler handler) {
        Handler hander = handler == null ? this.mMainHandler : handler;
        this.mOtherUniListener.put(listener, hander);
        if (this.mLogger != null) {
            String log = "regist other unicastlistener size:" + this.mOtherUniListener.size();
            this.mLogger.onValue(new String(log));
        }
    }

    public void unregistUnicastListener(ChannelCallbacks.UnicastListener listener) {
        this.mUnicastListeners.remove(listener);
        this.mOtherUniListener.remove(listener);
        if (this.mLogger != null) {
            String log = "unregist unicastlistener size:" + this.mUnicastListeners.size() + ",other size:" + this.mOtherUniListener.size();

            this.mLogger.onValue(new String(log));
        }
    }

    /**
     * This map is notified in addition to the single listener set through startConnect. Null
     * Handler means main thread.
     */
    public void registChannelStatusListener(ChannelCallbacks.ChannelStatusListener listener, Handler handler) {
        Handler hander = handler == null ? this.mMainHandler : handler;
        this.mOtherListener.put(listener, hander);
        if (this.mLogger != null) {
            String log = "regist more status listener size:" + this.mOtherListener.size();
            this.mLogger.onValue(new String(log));
        }
    }

    public void unregistChannelStatusListener(ChannelCallbacks.ChannelStatusListener listener) {
        this.mOtherListener.remove(listener);
        if (this.mLogger != null) {
            String log = "unregist more status listener size:" + this.mOtherListener.size();

            this.mLogger.onValue(new String(log));
        }
    }

    /**
     * Holds the mRequests lock while storing and sending, so the id, the map entry and the native
     * send stay together. The entry is stored before sending so that a fast response can find it.
     * Returns the id on success, or -1 after removing the entry when the native call returns
     * non-zero.
     */
    @Deprecated
    public int bind(long uid, byte[] accessToken, ResponseCallbacks.ResponseCallback<ProfileRequest.ProfileResponse> callback) {
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            ProfileRequest.ProfileParams params = new ProfileRequest.ProfileParams(uid, accessToken);
            params.setTimestampOnce((long) id);
            ProfileRequest request = new ProfileRequest(id, params, callback, null, this.mMainHandler);
            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;
    }

    /**
     * Stores the provider and fetches the token before taking the lock, so a slow provider does
     * not block other requests. The flags are carried in the params.
     */
    public int bind(long uid, int flags, ChannelCallbacks.TokenProvider provider, ResponseCallbacks.ResponseCallback<ProfileRequest.ProfileResponse> callback) {
        this.mProvider = provider;
        byte[] accessToken = provider.getToken(uid);
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            ProfileRequest.ProfileParams params = new ProfileRequest.ProfileParams(uid, accessToken, flags);

            // The request id also serves as the params timestamp.
            params.setTimestampOnce((long) id);
            ProfileRequest request = new ProfileRequest(id, params, callback, null, this.mMainHandler);
            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;
    }

    /**
     * Keeps the provider for later token lookups, then delegates to the token-based bind.
     */
    @Deprecated
    public int bind(long uid, ChannelCallbacks.TokenProvider provider, ResponseCallbacks.ResponseCallback<ProfileRequest.ProfileResponse> callback) {
        this.mProvider = provider;
        return bind(uid, provider.getToken(uid), callback);
    }

    /**
     * Uses the same register-then-send pattern, with a probe carrying an empty string and 0. The
     * response is posted through the main-thread Handler.
     */
    public int unBind(ResponseCallbacks.ResponseCallback<ProbeRequest.ProbeResponse> callback) {
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            ProbeRequest.ProbeParams params = new ProbeRequest.ProbeParams("", 0L);
            ProbeRequest request = new ProbeRequest(id, params, callback, null, this.mMainHandler);
            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;
    }

    /**
     * A null Handler means the response callback runs on the main thread. Returns the request id,
     * or -1 if the native send fails.
     */
    public int rpcCall(UploadRequest.UploadParams params, Bundle extras, Handler handler, ResponseCallbacks.ResponseCallback<UploadRequest.UploadResponse> callback) {
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            UploadRequest request = new UploadRequest(id, params, callback, extras, handler == null ? this.mMainHandler : handler);

            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;
    }

    /**
     * Same as the overload above but takes a ResponseListener. It shares the id counter and
     * pending map with the other requests.
     */
    public int rpcCall(UploadRequest.UploadParams params, Bundle extras, Handler handler, ResponseCallbacks.ResponseListener<UploadRequest.UploadResponse> callback) {
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            UploadRequest request = new UploadRequest(id, params, callback, extras, handler == null ? this.mMainHandler : handler);

            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;

    }

    /**
     * Always delivers on the main thread.
     */
    public int rpcCall(UploadRequest.UploadParams params, Bundle extras, ResponseCallbacks.ResponseCallback<UploadRequest.UploadResponse> callback) {
        return rpcCall(params, extras, this.mMainHandler, callback);
    }

    /**
     * Returns the last offset stored by OnSyncServerTime. Adding it to System.currentTimeMillis()
     * estimates server time.
     */
    public long getServerTimeStampDiff() {
        synchronized (this.mServerTimeDiff) {
            return this.mServerTimeDiff.longValue();
        }
    }

    public int getNetOptimizeSwitch() {
        return getNetOptimize();
    }

    /**
     * Returns an empty array instead of null, both when no provider is set and when the provider
     * yields null. Calls to the provider are serialised on the provider object.
     */
    private byte[] requestToken(long uid) {
        if (this.mProvider == null) {
            return "".getBytes();
        }
        synchronized (this.mProvider) {
            byte[] data = this.mProvider.getToken(uid);
            if (data == null) {
                return "".getBytes();
            }
            return data;
        }
    }

    // 1 wifi, 2 mobile, 0 none
    protected int getNetwork() {
        if (this.mLastNetworkStatus == TYPE_WIFI)
            return 1;
        if (this.mLastNetworkStatus == TYPE_MOBILE)
            return 2;
        return 0;
    }

    /**
     * Stores the listener that OnChannelStatus notifies on the main thread, and sends a null
     * server as an empty byte array. It returns 0 whatever the native connect returns.
     */
    protected int startConnect(short level, String server, int port, ChannelCallbacks.ChannelStatusListener listener) {
        this.mListener = listener;
        connect(level, (server == null ? "" : server)
                .getBytes(), port);
        return 0;
    }

    protected int stopConnect() {
        int result = close();
        return result;
    }

    /**
     * Only replaces the provider used for token lookups; it sends nothing.
     */
    @Deprecated
    public void setTokenProvider(ChannelCallbacks.TokenProvider provider) {
        this.mProvider = provider;
    }

    /**
     * sub is 1 to subscribe and 0 to unsubscribe. The result arrives on the main thread through
     * the pending-request map.
     */
    private int subOrUnSubBroadCast(byte sub, String tId, ArrayList<SubscriptionTarget> topicId, ResponseCallbacks.ResponseCallback<ListRequest.ListResponse> callback) {
        synchronized (this.mRequests) {
            int id = (int) YYServiceCore.increaseId();
            ListRequest request = new ListRequest(id, new ListRequest.ListParams(tId, topicId, sub), callback, null, this.mMainHandler);

            this.mRequests.put(Integer.valueOf(id), request);
            byte[] data = request.marshal();
            if (request(data) == 0) {
                return id;
            }
            this.mRequests.remove(Integer.valueOf(id));
        }
        return -1;
    }

    public int subscribeBroadcast(ArrayList<SubscriptionTarget> topicId, ResponseCallbacks.ResponseCallback<ListRequest.ListResponse> callback) {
        return subOrUnSubBroadCast((byte) 1, "", topicId, callback);
    }

    public int unSubscribeBroadcast(ArrayList<SubscriptionTarget> topicId, ResponseCallbacks.ResponseCallback<ListRequest.ListResponse> callback) {
        return subOrUnSubBroadCast((byte) 0, "", topicId, callback);
    }

    /**
     * Null or empty maps are ignored without any native call. The config is tagged 2 for headers;
     * the route variant below uses 1.
     */
    public void setDefaultHeaders(Map<String, String> headers) {
        if ((headers == null) || (headers.isEmpty())) {
            return;
        }
        if (this.mLogger != null) {
            String log = "default header size:" + headers.size();
            this.mLogger.onValue(new String(log));
        }
        // The sequence number uses the shared id counter, but the config is never put in
        // mRequests, so no response is tracked for it.
        int seq = (int) YYServiceCore.increaseId();
        ConfigRequest config = new ConfigRequest(seq, null, null, null, 2, headers);
        byte[] data = config.marshal();
        setDefaultArgs(data);
    }

    /**
     * Same as setDefaultHeaders except for the tag 1.
     */
    public void setDefaultRouteArgs(Map<String, String> args) {
        if ((args == null) || (args.isEmpty())) {
            return;
        }
        if (this.mLogger != null) {
            String log = "default route size:" + args.size();
            this.mLogger.onValue(new String(log));
        }
        int seq = (int) YYServiceCore.increaseId();
        ConfigRequest config = new ConfigRequest(seq, null, null, null, 1, args);
        byte[] data = config.marshal();
        setDefaultArgs(data);
    }

    /**
     * A null argument is ignored, so once an API is set it cannot be cleared through this method.
     */
    public void setReportPktApi(ChannelCallbacks.ReportPktApi api) {
        if (api != null)
            this.mReportPktApi = api;
    }

    /**
     * A null argument is ignored, which keeps the logging default from the constructor or the API
     * set earlier.
     */
    public void setHiidoMetricsApi(ChannelCallbacks.HiidoStatisApi api) {
        if (api != null)
            this.mStatisApi = api;
    }

    /**
     * Holds TYPE_WIFI, TYPE_MOBILE or TYPE_INVALIDATE after the constructor's first check. -100
     * only exists before that check.
     */
    private int mLastNetworkStatus = -100;

    /**
     * Only a connected active network of ConnectivityManager type 1 or 0 sets wifi or mobile.
     * Everything else, including other connected types, no active network, a missing service or
     * any thrown error, falls through to TYPE_INVALIDATE.
     */
    private void checkNetwork(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService("connectivity");
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if ((info != null) && (info.getState() != null) && (info.getState() == NetworkInfo.State.CONNECTED)) {
                    YYServiceCore.log("Network value is " + info.getType());
                    // An unchanged type returns early, so the receiver sees the same value and
                    // sends nothing to the native side.
                    if (this.mLastNetworkStatus == info.getType()) {
                        YYServiceCore.log("Network type not changed:" + this.mLastNetworkStatus);
                        return;
                    }
                    if (info.getType() == 1) {
                        YYServiceCore.log("Network is TYPE_WIFI");
                        this.mLastNetworkStatus = TYPE_WIFI;

                        return;
                    }
                    if (info.getType() == 0) {
                        YYServiceCore.log("Network is TYPE_MOBILE");
                        this.mLastNetworkStatus = TYPE_MOBILE;

                        return;
                    }
                }
            }
        } catch (Throwable ex) {
            YYServiceCore.log("Network ex:" + ex.getMessage());
        }
        this.mLastNetworkStatus = TYPE_INVALIDATE;

        YYServiceCore.log("Network is invalidate");
    }

    /**
     * These values match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, which is why checkNetwork
     * can compare them directly with NetworkInfo.getType().
     */
    private static final int TYPE_MOBILE = 0;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_INVALIDATE = -1;

}
