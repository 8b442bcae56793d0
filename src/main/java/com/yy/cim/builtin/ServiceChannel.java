/*
 * Implements a Channel on top of YYServiceCore. It carries RPCs to backend services, forwards
 * unicast pushes to notification handlers, and maps the core's connection status to connected and
 * disconnected callbacks. A Mode decides how opening and closing work: DelegateMode reports
 * success at once, while AutonomousMode binds and unbinds the core using tokens from a
 * TokenProvider. The wrapper listeners registered with the core are kept in static maps keyed by
 * the caller's object, so the remove methods can unregister the same wrapper. The RPC and push
 * callbacks capture CIM.me() when they are set up, and drop or fail the work once the signed-in Me
 * has changed.
 */
package com.yy.cim.builtin;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;

import com.google.protobuf.InvalidProtocolBufferException;
import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim.channel.Channel;
import com.yy.cim.id.Me;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.InvalidEncodeException;
import com.yy.cim.shared.InvalidMeException;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;
import com.yy.platform.baseservice.ChannelCallbacks;
import com.yy.platform.baseservice.ResponseCallbacks;
import com.yy.platform.baseservice.YYServiceCore;
import com.yy.platform.baseservice.errors.SdkErrors;
import com.yy.platform.baseservice.errors.ServiceErrors;
import com.yy.platform.baseservice.requests.ProbeRequest;
import com.yy.platform.baseservice.requests.ProfileRequest;
import com.yy.platform.baseservice.requests.UploadRequest;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class ServiceChannel implements Channel {

    /* Constants */

    private static final String HMRNotificationName = "service_api_gateway";

    private static final String TAG = "ServiceChannel";

    /* Static */

    private static Map<StateChangedListener,
            ChannelCallbacks.ChannelStatusListener> stateListeners = new HashMap<>();

    /**
     * Both maps are static, so every ServiceChannel instance shares them. The key is the caller's
     * handler and the value is the wrapper that is actually registered with the core.
     */
    private static Map<NotificationHandler,
            ChannelCallbacks.UnicastListener> unicastHandlers = new HashMap<>();

    /* Public constants */

    public interface Mode {
        /**
         * Called from closeService and openService. openService calls performOpening on the work
         * queue with the Me current at that moment.
         */
        void performClosing();

        void performOpening(Me me, CIM.Completion completion);
    }

    /**
     * For setups where the core is bound elsewhere. Opening only posts success on the main queue,
     * and closing does nothing.
     */
    public static class DelegateMode implements Mode {

        /* Overridden from Mode */

        @Override
        public void performClosing() {

        }

        @Override
        public void performOpening(Me me, CIM.Completion completion) {
            DispatchQueue.main.async(new PostSuccess(completion));
        }
    }

    /**
     * Mode in which the channel binds the service core itself, using tokens
     * supplied by a {@link TokenProvider}.
     */
    public static class AutonomousMode implements Mode {

        /* Public defines */

        /**
         * Token for new UDB
         **/
        public static final int NEW_UDB_TOKEN = 0;

        /**
         * Token for third parties
         **/
        public static final int THIRD_USER_TOKEN = 1;

        /**
         * Token for UDB
         **/
        public static final int YY_UDB_TOKEN = 2;

        /* Public constants */

        public interface TokenProvider {
            /**
             * Called from the core's token callback with the uid being bound. The returned bytes
             * go back to the core unchanged.
             */
            byte[] fetchToken(long uid);
        }

        /* Privates */

        private final int tokenType;

        /* Privates */

        private final TokenProvider tokenProvider;

        /* Constructor */

        /**
         * Ctor.
         *
         * @param context       The context of "this" environment.
         * @param tokenProvider The token provider
         */
        public AutonomousMode(Context context, int tokenType, TokenProvider tokenProvider) {
            this.tokenProvider = tokenProvider;
            this.tokenType = tokenType;
        }

        /* Overridden from Mode */

        @Override
        public void performClosing() {
            // The unbind result is ignored either way, so closeService does not wait for the core.
            YYServiceCore.getInstance().unBind(new ResponseCallbacks.ResponseCallback<ProbeRequest.ProbeResponse>() {

                @Override
                public void onFail(int reqId, int sdkRes, int srvRes, Exception e) {
                    // Nothing
                }

                @Override
                public void onSuccess(int reqId, ProbeRequest.ProbeResponse resp) {
                    // Nothing
                }
            });
        }

        @Override
        public void performOpening(Me me, final CIM.Completion completion) {
            // SDK Binding

            YYServiceCore.getInstance().bind(me.getId(), tokenType, new ChannelCallbacks.TokenProvider() {
                @Override
                public byte[] getToken(long uid) {
                    return tokenProvider.fetchToken(uid);
                }
            }, new ResponseCallbacks.ResponseCallback<ProfileRequest.ProfileResponse>() {
                // A bind failure reaches the completion on the main queue, carrying the core's SDK
                // result code and the exception's message. On success, PostSuccess is posted the
                // same way.
                @Override
                public void onFail(int reqId, final int sdkRes, int srvRes, Exception e) {
                    DispatchQueue.main.async(
                            new PostFailure(completion, new CIM.Error(sdkRes, e.getLocalizedMessage()))
                    );
                }

                @Override
                public void onSuccess(int reqId, ProfileRequest.ProfileResponse profileResponse) {
                    DispatchQueue.main.async(new PostSuccess(completion));
                }
            });
        }
    }

    /* Privates */

    private Mode mode;

    /* Constructor */

    public ServiceChannel(Mode mode) {
        // A mode is required because closeService and openService delegate to it without checks.
        Assert.assertNotNull(mode);
        this.mode = mode;
    }

    /* Private */

    private CIM.Error errorFromServiceFailure(boolean sdkFailure, int resCode) {
        // Maps a core failure to a CIM error. For SDK failures, -1 becomes 1007, -2 becomes 1009
        // and -3 becomes 1005, and any other code falls back to 1003 through SparseIntArray.get.
        // The description then comes from SdkErrors. For example, resCode -5 gives 1003. Service
        // failures always become 4000, whatever resCode is.
        int cimCode;
        String cimDesc;
        if (sdkFailure) {
            // The lookup table is a new SparseIntArray built on every call through an instance
            // initializer block.
            cimCode = new SparseIntArray() {
                {
                    put(-1, 1007);
                    put(-2, 1009);
                    put(-3, 1005);
                }
            }.get(resCode, 1003);

            cimDesc = SdkErrors.getDescription(cimCode);
        } else {
            cimCode = 4000;
            cimDesc = ServiceErrors.getDescription(cimCode);
        }
        return new CIM.Error(cimCode, cimDesc);
    }

    /* Overridden from Channel */

    @Override
    public void addNotificationHandler(final NotificationHandler observer) {
        // The Me is captured at registration time. Pushes that arrive after the signed-in Me
        // changes are dropped silently.
        final Me currentMe = CIM.me();

        ChannelCallbacks.UnicastListener serviceObserver = new ChannelCallbacks.UnicastListener() {
            @Override
            public void OnUnicast(long uid, String hmr, String name, String encryptKey, byte[] content) {
                if (currentMe != CIM.me()) return;

                // Only pushes whose hmr equals the gateway name and whose name equals the
                // handler's functionName reach onNotify. All other unicasts are ignored by this
                // wrapper.
                boolean isService = hmr.equals(HMRNotificationName);
                boolean isFunction = name.equals(observer.functionName());

                if (isService && isFunction) {
                    observer.onNotify(content);
                }
            }
        };
        // The wrapper is stored before it is registered, so removeNotificationHandler can always
        // find it.
        unicastHandlers.put(observer, serviceObserver);
        YYServiceCore.getInstance().registUnicastListener(serviceObserver);
    }

    @Override
    public void addStateListener(final StateChangedListener listener) {
        ChannelCallbacks.ChannelStatusListener channelStatusListener = new ChannelCallbacks.ChannelStatusListener() {
            @Override
            public void OnStatus(int status) {
                // Only status 3 counts as connected. Every other status value reports
                // disconnected, including intermediate states.
                if (status == 3) {
                    listener.onChannelConnected();
                } else {
                    listener.onChannelDisconnected();
                }
            }
        };
        stateListeners.put(listener, channelStatusListener);
        // new Handler() binds to the calling thread's Looper. addStateListener therefore needs a
        // thread that has a Looper, and status callbacks are delivered on that thread.
        YYServiceCore.getInstance().registChannelStatusListener(channelStatusListener, new Handler());
    }

    @Override
    public void closeService() {
        mode.performClosing();
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        // Declares UserService as a dependency of this channel.
        return new Class[]{
                UserService.class
        };
    }

    @Override
    public void initService() {
        // Only autonomous mode initializes the core itself, using the app context and app id. In
        // delegate mode the core is not initialized here.
        if (mode instanceof AutonomousMode) {
            YYServiceCore.init(CIM.appContext(), CIM.appId(), "", null, null);
        }
    }

    @Override
    public void openService(CIM.Environment environment, final CIM.Completion completion) {
        DispatchQueue.work.async(
                new Runnable() {
                    @Override
                    public void run() {
                        // CIM.me() is read when the task runs on the work queue, not when
                        // openService is called.
                        mode.performOpening(CIM.me(), completion);
                    }
                }
        );
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return null;
    }

    @Override
    public void removeNotificationHandler(NotificationHandler observer) {
        // Handlers that were never added, or were already removed, are ignored.
        final ChannelCallbacks.UnicastListener unicastListener = unicastHandlers.get(observer);
        if (unicastListener != null) {
            YYServiceCore.getInstance().unregistUnicastListener(unicastListener);
            unicastHandlers.remove(observer);
        }
    }

    @Override
    public void removeStateListener(StateChangedListener listener) {
        final ChannelCallbacks.ChannelStatusListener channelStatusListener = stateListeners.get(listener);
        if (channelStatusListener != null) {
            YYServiceCore.getInstance().unregistChannelStatusListener(channelStatusListener);
            stateListeners.remove(listener);
        }
    }

    @Override
    public void run(Channel.RPC rpc) {
        // Fill the properties

        byte[] data;
        // The request bytes are built before anything is sent. InvalidMeException maps to error
        // 2008, any other failure maps to 1002, and in both cases no call is made.
        try {
            data = rpc.getRequestBytes();
        } catch (InvalidMeException tr) {
            rpc.onError(new CIM.Error(2008, tr.getMessage(), rpc));
            return;
        } catch (Throwable tr) {
            rpc.onError(new CIM.Error(1002, "Failed acquiring data from RPC object", rpc));
            return;
        }

        // Caution the RPC result, for the Me in RPC may be different.
        final Me currentMe = CIM.me();

        CIM.Environment env = CIM.env();
        // This is the default route through the proxy. The service name is built from the
        // environment: region "r", type "t" and name "n" give "svc_r_cim_t_n_proxy". The function
        // name is prefixed with "cim.proto.ProxyService." and the protocol is "yy-rp-pb".
        UploadRequest.UploadParams up = new UploadRequest.UploadParams(
                "",
                String.format("svc_%s_cim_%s_%s_proxy",
                        env.region,
                        env.type,
                        env.name
                ),
                "cim.proto.ProxyService." + rpc.functionName(),
                data,
                "yy-rp-pb",
                null,
                null,
                null
        );

        // A non-empty serviceName replaces the default route. The raw function name is then called
        // directly with a null protocol. serviceName must not be null, because equals is called on
        // it.
        if (!rpc.serviceName().equals("")) {
            up = new UploadRequest.UploadParams(
                    "",
                    rpc.serviceName(),
                    rpc.functionName(),
                    data,
                    null,
                    null,
                    null,
                    null
            );
        }
        YYServiceCore.getInstance().rpcCall(up, null, new ResponseCallbacks.ResponseCallback<UploadRequest.UploadResponse>() {
            @Override
            public void onFail(int reqId, int sdkRes, int svcRes, Exception ex) {
                // A response that belongs to an earlier Me is not delivered. Both this path and
                // the success path turn it into error 1000, "overdue".
                if (currentMe != CIM.me()) {
                    CIM.Error error = new CIM.Error(1000, "RPC response overdue!", rpc);
                    Log.w(TAG, error.desc);
                    rpc.onError(error);
                    return;
                }
                Log.w(TAG, Trace.once().method("RunRPC").info("reqId", reqId).info("sdkRes", sdkRes).info("srvRes", svcRes).info("failure", ex.getLocalizedMessage()));
                // An sdkRes of 1 means the core itself succeeded, so the failure came from the
                // service and svcRes is mapped (always to 4000). Any other sdkRes is treated as an
                // SDK failure.
                if (sdkRes != 1) {
                    rpc.onError(
                            errorFromServiceFailure(true, sdkRes)
                    );
                } else {
                    rpc.onError(
                            errorFromServiceFailure(false, svcRes)
                    );
                }
            }

            @Override
            public void onSuccess(int reqId, UploadRequest.UploadResponse response) {
                if (currentMe != CIM.me()) {
                    CIM.Error error = new CIM.Error(1000, "RPC response overdue!", rpc);
                    Log.w(TAG, error.desc);
                    rpc.onError(error);
                    return;
                }
                Log.d(TAG, Trace.once().method("RunRPC").info("reqId", reqId));
                try {
                    // The payload is decoded inside rpc.onSuccess. Protobuf or encode exceptions
                    // become error 2000, and any other throwable becomes -1.
                    rpc.onSuccess(response.payload);
                } catch (InvalidProtocolBufferException | InvalidEncodeException tr) {
                    rpc.onError(
                            new CIM.Error(2000, "Protocol exceptions", tr)
                    );
                } catch (Throwable tr) {
                    CIM.Error err = new CIM.Error(-1, "Undefined exceptions", tr);
                    rpc.onError(err);
                }
            }
        });
    }

    @Override
    public Class[] staticDependencies() {
        return null;
    }
}
