/*
 * Starts the process-wide channel and exposes it in two forms: the raw Channel through
 * getInstance, and an IChannel adapter returned by init. getInstance gives null until init has
 * run, and each later init replaces the stored channel. The adapter turns each IRPCChannel request
 * into a channel call with an Answer callback. Answer converts the channel's response type into
 * the task's ResponseParam and fails at once if the channel returns -1. Listener setters wrap
 * IChannelListener types whose method names differ from ChannelCallbacks and pass the others
 * straight through.
 */
package com.yy.platform.baseservice;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.yy.platform.baseservice.profile.ChannelProfile;
import com.yy.platform.baseservice.profile.ServiceProfileFactory;
import com.yy.platform.baseservice.requests.ListRequest;
import com.yy.platform.baseservice.requests.ProbeRequest;
import com.yy.platform.baseservice.requests.ProfileRequest;
import com.yy.platform.baseservice.requests.UploadRequest;
import com.yy.platform.baseservice.subscribe.SubscriptionTarget;
import com.yy.platform.baseservice.task.BindTask;
import com.yy.platform.baseservice.task.BroadSubOrUnSubTask;
import com.yy.platform.baseservice.task.RPCTask;
import com.yy.platform.baseservice.task.UnBindTask;
import com.yy.platform.baseservice.utils.LibLoader;
import com.yy.platform.baseservice.utils.UserGroupType;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Entry to the service SDK: init starts the one channel of the process and hands it out as an
 * IChannel.
 */
public class YYServiceCore {
    private static final String TAG = "YYServiceCore";
    /**
     * Counter behind increaseId; it starts at 0, so the first id handed out is 1.
     */
    private static final AtomicLong ids = new AtomicLong();
    /**
     * Static and set only by init; there is no locking around it.
     */
    private static Channel channel;

    public static IChannel init(Context context, long uid, String areaCode, ServiceProfileFactory factory,
                                IChannelListener.ChannelStatusListener listener) {
        // Runs before the Channel constructor, so the library is loaded before the channel is
        // built.
        LibLoader.loadLibrary(context, "channel");
        // The log profile's listener goes to the channel at construction.
        channel = new Channel(context, uid, factory.logProfile().getListener());
        ChannelProfile server = factory.channelProfile();
        // Without a channel profile the channel is still created and returned, but startConnect is
        // never called, so no connection starts.
        if (server == null) {
            log("no server to connect to");
        } else {
            log("connect to " + server.getName() + ":" + server.getType() + ", area " + areaCode);
            // getNetwork's int is narrowed to short, and the status listener reaches the channel
            // only here.
            channel.startConnect((short) channel.getNetwork(), server.getName(), server.getType(), listener);
        }
        // Each init builds a new adapter; adapters from earlier calls keep the channel they were
        // built with.
        return new ChannelAdapter(channel);
    }

    /** The channel that init started, for the SDKs that call it directly. */
    public static Channel getInstance() {
        return channel;
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /** One channel per process: the process id tells instances apart. */
    public static int getInstId() {
        // Every caller in one process gets the same value.
        return android.os.Process.myPid();
    }

    public static long increaseId() {
        // Atomic, so concurrent callers get distinct ids: 1, 2, 3 and so on.
        return ids.incrementAndGet();
    }

    /** The channel's requests and listeners in the IChannel form. */
    private static class ChannelAdapter implements IChannel {
        private final Channel channel;

        ChannelAdapter(Channel channel) {
            this.channel = channel;
        }

        /** Answers on callback; a request the channel could not send fails at once. */
        private abstract static class Answer<R, T> implements ResponseCallbacks.ResponseCallback<R> {
            /**
             * The caller's callback; Answer only changes the type of the success value.
             */
            private final IRPCChannel.RPCCallback<T> callback;

            Answer(IRPCChannel.RPCCallback<T> callback) {
                this.callback = callback;
            }

            /**
             * Wraps the channel's response in the ResponseParam that the caller expects.
             */
            abstract T convert(R response);

            @Override
            public void onSuccess(int requestId, R response) {
                // convert runs before the callback, so if convert throws, onSuccess is never
                // reached.
                callback.onSuccess(requestId, convert(response));
            }

            @Override
            public void onFail(int requestId, int sdkRes, int srvRes, Exception e) {
                callback.onFail(requestId, sdkRes, srvRes, e);
            }

            void sent(int requestId) {
                // The channel returns -1 for a request it did not send; any other id leaves the
                // answer to the channel's callbacks.
                if (requestId == -1) {
                    // Fails on the thread that made the request, passing request id -1, transport
                    // code 2 (NOT_SENT), server code -1 and an exception with the text "not sent:
                    // the channel is not connected".
                    onFail(-1, ErrorMessages.Result.NOT_SENT, -1, new Exception(ErrorMessages.Result.describe(ErrorMessages.Result.NOT_SENT)));
                }
            }
        }

        @Override
        public void bind(long uid, byte[] token, RPCCallback<BindTask.ResponseParam> callback) {
            // bind's answer arrives as a ProfileResponse and is wrapped in BindTask.ResponseParam.
            Answer<ProfileRequest.ProfileResponse, BindTask.ResponseParam> answer = new Answer<ProfileRequest.ProfileResponse, BindTask.ResponseParam>(callback) {
                BindTask.ResponseParam convert(ProfileRequest.ProfileResponse response) {
                    return new BindTask.ResponseParam(response);
                }
            };
            // One Answer is both the channel's callback and the check on the returned id, so a
            // request that was not sent is reported through the same callback.
            answer.sent(channel.bind(uid, token, answer));
        }

        @Override
        public void unBind(RPCCallback<UnBindTask.ResponseParam> callback) {
            // unBind's answer arrives as a ProbeResponse.
            Answer<ProbeRequest.ProbeResponse, UnBindTask.ResponseParam> answer = new Answer<ProbeRequest.ProbeResponse, UnBindTask.ResponseParam>(callback) {
                UnBindTask.ResponseParam convert(ProbeRequest.ProbeResponse response) {
                    return new UnBindTask.ResponseParam(response);
                }
            };
            answer.sent(channel.unBind(answer));
        }

        @Override
        public void rpcCall(RPCTask.RequestParam param, Bundle options, RPCCallback<RPCTask.ResponseParam> callback) {
            // rpcCall's answer arrives as an UploadResponse, and the options Bundle is passed
            // through as given.
            Answer<UploadRequest.UploadResponse, RPCTask.ResponseParam> answer = new Answer<UploadRequest.UploadResponse, RPCTask.ResponseParam>(callback) {
                RPCTask.ResponseParam convert(UploadRequest.UploadResponse response) {
                    return new RPCTask.ResponseParam(response);
                }
            };
            answer.sent(channel.rpcCall(param, options, answer));
        }

        /**
         * Shared by subscribe and unsubscribe, whose answers both arrive as a ListResponse.
         */
        private Answer<ListRequest.ListResponse, BroadSubOrUnSubTask.ResponseParam> listAnswer(RPCCallback<BroadSubOrUnSubTask.ResponseParam> callback) {
            return new Answer<ListRequest.ListResponse, BroadSubOrUnSubTask.ResponseParam>(callback) {
                BroadSubOrUnSubTask.ResponseParam convert(ListRequest.ListResponse response) {
                    return new BroadSubOrUnSubTask.ResponseParam(response);
                }
            };
        }

        @Override
        public void subscribeBroadcast(ArrayList<UserGroupType> groups, RPCCallback<BroadSubOrUnSubTask.ResponseParam> callback) {
            Answer<ListRequest.ListResponse, BroadSubOrUnSubTask.ResponseParam> answer = listAnswer(callback);
            // Copies the groups into a new list typed by SubscriptionTarget, which compiles only
            // because UserGroupType is a SubscriptionTarget; the channel gets the copy, not the
            // caller's list.
            answer.sent(channel.subscribeBroadcast(new ArrayList<SubscriptionTarget>(groups), answer));
        }

        @Override
        public void unSubscribeBroadcast(ArrayList<UserGroupType> groups, RPCCallback<BroadSubOrUnSubTask.ResponseParam> callback) {
            Answer<ListRequest.ListResponse, BroadSubOrUnSubTask.ResponseParam> answer = listAnswer(callback);
            // Copies the groups the same way as subscribeBroadcast.
            answer.sent(channel.unSubscribeBroadcast(new ArrayList<SubscriptionTarget>(groups), answer));
        }

        @Override
        public void setHiidoMetricsApi(final IChannelListener.IServiceHiidoMetricsStatisApi api) {
            // Each call builds a new bridge; reportStatisticContent is forwarded as
            // reportStatisticContentTemporary with the same arguments.
            channel.setHiidoMetricsApi(new ChannelCallbacks.HiidoStatisApi() {
                @Override
                public void reportReturnCode(int scode, String uri, long time, String code) {
                    api.reportReturnCode(scode, uri, time, code);
                }

                @Override
                public void reportCount(int scode, String uri, String name, long count) {
                    api.reportCount(scode, uri, name, count);
                }

                @Override
                public void reportStatisticContent(String nameSpace, Map<String, Integer> iNums, Map<String, Long> lVals, Map<String, String> sVals) {
                    api.reportStatisticContentTemporary(nameSpace, iNums, lVals, sVals);
                }
            });
        }

        @Override
        public void setReportPktApi(final IChannelListener.IReportPktApi api) {
            // Maps reportPkt(code, pkt, extra) onto reportPktError(retCode, errMsg, monitorName),
            // in that order.
            channel.setReportPktApi(new ChannelCallbacks.ReportPktApi() {
                @Override
                public void reportPkt(int code, String pkt, String extra) {
                    api.reportPktError(code, pkt, extra);
                }
            });
        }

        @Override
        public void setDefaultHeaders(Map<String, String> headers) {
            channel.setDefaultHeaders(headers);
        }

        @Override
        public void setDefaultRouteArgs(Map<String, String> args) {
            channel.setDefaultRouteArgs(args);
        }

        @Override
        public void setTokenProvider(IChannelListener.TokenProvider provider) {
            // IChannelListener.TokenProvider extends the channel's TokenProvider, so no wrapper is
            // needed.
            channel.setTokenProvider(provider);
        }

        @Override
        public void setForceUnBindListener(final IChannelListener.AuthNotifyListener listener) {
            // Wrapped because the method names differ: onForceUnBind calls OnForceOut with the
            // same uid, code and reason.
            channel.setForceUnBindListener(new ChannelCallbacks.AuthNotifyListener() {
                @Override
                public void onForceUnBind(long uid, int code, String reason) {
                    listener.OnForceOut(uid, code, reason);
                }
            });
        }

        @Override
        public void registUnicastListener(IChannelListener.IServiceUnicastNotify listener) {
            // Passed unwrapped because IServiceUnicastNotify is a
            // ChannelCallbacks.UnicastListener, so the channel holds the caller's own instance,
            // and unregistering with it refers to the same object.
            channel.registUnicastListener(listener);
        }

        @Override
        public void unregistUnicastListener(IChannelListener.IServiceUnicastNotify listener) {
            channel.unregistUnicastListener(listener);
        }

        @Override
        public void registBroadcastListener(IChannelListener.IServiceBroadcastNotify listener) {
            // Passed unwrapped for the same reason, since IServiceBroadcastNotify is a
            // ChannelCallbacks.BroadcastListener.
            channel.registBroadcastListener(listener);
        }

        @Override
        public void unregistBroadcastListener(IChannelListener.IServiceBroadcastNotify listener) {
            channel.unregistBroadcastListener(listener);
        }
    }
}
