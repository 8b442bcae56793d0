/*
 * Starts the IM SDK's services and runs their lifecycle. init registers a fixed set of services
 * under their key classes and orders them so that each comes after the services it names as
 * dependencies. open then opens them one at a time, each waiting for the previous one's
 * completion. close walks the same list backwards. Static fields hold the context, app id,
 * environment and current user, which the services read through the accessors.
 */
package com.yy.cim;

import android.content.Context;

import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.blacklist.BlacklistServiceImpl;
import com.yy.cim._internals.chatsvc.ChatServiceImpl;
import com.yy.cim._internals.mq.MQService;
import com.yy.cim._internals.user.ImplUserService;
import com.yy.cim.channel.Channel;
import com.yy.cim.chatroom.ChatRoomService;
import com.yy.cim.chatroom._internals.ChatRoomServiceImpl;
import com.yy.cim.chatroom._internals.broadcast.BroadCastService;
import com.yy.cim.id.Me;
import com.yy.cim.services.BlacklistService;
import com.yy.cim.services.UserService;
import com.yy.cim.services.chat.ChatService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.LogcatLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry to the IM SDK: init creates the services once, open starts them for a user in the order
 * their dependencies give, close stops them in the reverse order.
 */
public final class CIM {
    private static final String TAG = "CIM";

    /**
     * A part of the SDK. Every class a service names as a dependency is the key of another
     * service, which is initialised and opened before it.
     */
    public interface Service {
        /**
         * place treats all three arrays alike. Any of them may be null, meaning no dependencies.
         */
        Class[] staticDependencies();

        Class[] plantingDynamicDependencies();

        Class[] inherentDynamicDependencies();

        void initService();

        /**
         * The opening waits for this completion. onSuccess opens the next service and onFailed
         * ends the opening. If neither is called, the caller's completion is never reached.
         */
        void openService(Environment environment, Completion completion);

        void closeService();
    }

    public interface Completion {
        void onSuccess();

        void onFailed(Error error);
    }

    public interface ArgCompletion<T> {
        void onSuccess(T arg);

        void onFailed(Error error);
    }

    public static class Error {
        public final int code;
        public final String desc;
        /** What failed: the RPC, the response or the exception; may be null. */
        public final Object extra;

        public Error(int code, String desc) {
            this(code, desc, null);
        }

        public Error(int code, String desc, Object extra) {
            this.code = code;
            this.desc = desc;
            this.extra = extra;
        }

        @Override
        public String toString() {
            return "Error{code=" + code + ", desc=" + desc + ", extra=" + extra + "}";
        }
    }

    /** What the SDK delivers: chat messages, notifications, notices. */
    public interface Message {
        enum FetchStrategy {
            Continuously
        }
    }

    /** The deployment the SDK talks to; the proxy service is named after it. */
    public static class Environment {
        public final String type;
        public final String name;
        public final String region;
        public final Message.FetchStrategy fetchStrategy;

        public Environment(String type, String name, String region, Message.FetchStrategy fetchStrategy) {
            this.type = type;
            this.name = name;
            this.region = region;
            this.fetchStrategy = fetchStrategy;
        }
    }

    private static Context appContext;
    /**
     * A boxed Long, so appId() returns null before the first init.
     */
    private static Long appId;
    private static Environment env;
    private static Me me;
    /**
     * Insertion order matters here: place visits the services in this order, which decides ties
     * the dependencies leave open.
     */
    private static final Map<Class<?>, Service> services = new LinkedHashMap<>();
    /** The services in dependency order. */
    private static final List<Service> ordered = new ArrayList<>();

    public static void init(Context context, long appId, LogcatLogger logger, Channel channel) {
        CIM.appContext = context;
        CIM.appId = appId;
        Log.setLogger(logger);
        // Both collections are cleared, so a second init rebuilds the services from scratch.
        services.clear();
        ordered.clear();
        // The caller's channel is stored as a service under Channel.class, so services that name
        // Channel are placed after it.
        services.put(Channel.class, channel);
        services.put(UserService.class, new ImplUserService());
        services.put(MQService.class, new MQService());
        services.put(BroadCastService.class, new BroadCastService());
        services.put(ChatRoomService.class, new ChatRoomServiceImpl());
        services.put(BlacklistService.class, new BlacklistServiceImpl());
        services.put(ChatService.class, new ChatServiceImpl());
        // Where dependencies leave the order open, services keep the order above: ChatRoomServiceImpl
        // uses BroadCastService without naming it, and comes after it.
        for (Service service : services.values()) {
            place(service);
        }
        for (Service service : ordered) {
            service.initService();
        }
        Log.i(TAG, "init appId " + appId + ", " + ordered.size() + " services");
    }

    /**
     * Recursive depth-first placement: each service is added only after every service it names.
     * Each named class must be a key in services, or the recursion is handed null and fails. The
     * dependencies must not form a cycle, or the recursion never ends.
     */
    private static void place(Service service) {
        // Services that are already placed return at once. This keeps shared dependencies from
        // being added twice.
        if (ordered.contains(service)) {
            return;
        }
        for (Class[] dependencies : new Class[][]{service.staticDependencies(),
                service.inherentDynamicDependencies(), service.plantingDynamicDependencies()}) {
            if (dependencies != null) {
                for (Class dependency : dependencies) {
                    place(services.get(dependency));
                }
            }
        }
        // A service is added after its dependencies. If ChatServiceImpl names UserService,
        // UserService appears earlier in ordered.
        ordered.add(service);
    }

    /** Opens the services for me one after another; the first failure ends the opening. */
    public static void open(Me me, Environment environment, Completion completion) {
        CIM.me = me;
        CIM.env = environment;
        Log.i(TAG, "open " + me);
        // env is stored before opening starts, because openFrom reads the static field for every
        // service.
        openFrom(0, completion);
    }

    private static void openFrom(final int index, final Completion completion) {
        // Once every service has opened, success is posted to the main dispatch queue, whichever
        // thread the last completion arrived on. Failures are posted the same way.
        if (index == ordered.size()) {
            DispatchQueue.main.async(new PostSuccess(completion));
            return;
        }
        // Each success schedules the next index, so the services open strictly in the order init
        // gave them.
        ordered.get(index).openService(env, new Completion() {
            @Override
            public void onSuccess() {
                openFrom(index + 1, completion);
            }

            @Override
            public void onFailed(Error error) {
                Log.e(TAG, "open failed at " + ordered.get(index).getClass().getSimpleName() + ": " + error);
                DispatchQueue.main.async(new PostFailure(completion, error));
            }
        });
    }

    public static void close() {
        Log.i(TAG, "close " + me);
        // Services close in reverse order, so dependents close before the services they depend on.
        for (int i = ordered.size() - 1; i >= 0; i--) {
            ordered.get(i).closeService();
        }
        // Only me is cleared. env and the services are kept for a later open.
        me = null;
    }

    public static <T> T getService(Class<T> key) {
        // Returns null for a key that was never registered. The cast throws ClassCastException if
        // the registered service is not of the key's type.
        return key.cast(services.get(key));
    }

    public static Me me() {
        return me;
    }

    public static Long appId() {
        return appId;
    }

    public static Context appContext() {
        return appContext;
    }

    public static Environment env() {
        return env;
    }
}
