/*
 * Keeps the local user's set of blocked fellows in step with the server and passes every change on
 * to registered listeners. openService subscribes to the message queue and loads the starting list
 * through RPCGetBlackList. block and unblock send RPCs and change the set only after the server
 * confirms. Pushed BlacklistNotifyMsg messages, built by the parser that initService registers,
 * are routed on the work queue into the same blockFellow and unblockFellow paths, or into
 * blocked-by notifications. closeService empties the set so that the emptiness assertion in the
 * next openService passes.
 */
package com.yy.cim._internals.blacklist;

import android.support.annotation.NonNull;

import com.yy.cim.CIM;
import com.yy.cim._internals.PostFailure;
import com.yy.cim._internals.PostSuccess;
import com.yy.cim._internals.mq.MQService;
import com.yy.cim.channel.Channel;
import com.yy.cim.id.Fellow;
import com.yy.cim.id.Me;
import com.yy.cim.services.BlacklistService;
import com.yy.cim.services.UserService;
import com.yy.cim.shared.DispatchQueue;
import com.yy.cim.shared.ServiceProvider;
import com.yy.cim.shared.log.Log;
import com.yy.cim.shared.log.trace.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import junit.framework.Assert;

public class BlacklistServiceImpl implements MQService.MQSubscriber, BlacklistService {
    public static final String TAG = "BlacklistService";

    /**
     * Synchronized because it is written from RPC completion callbacks and work-queue tasks, and
     * read from main-queue tasks through blackList().
     */
    private final Set<Fellow> blockedFellows = Collections.synchronizedSet(new HashSet<Fellow>());
    /**
     * Copy-on-write, so the main-queue loops can iterate while addListener and removeListener
     * change the set on the work queue without a ConcurrentModificationException.
     */
    private final Set<BlacklistListener> observers = new CopyOnWriteArraySet<>();

    @Override
    public void addListener(final @NonNull BlacklistListener listener) {
        // Registration takes effect only once this work-queue task runs, not when addListener
        // returns.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                observers.add(listener);
                Log.i(TAG, Trace.once().method("addListener")
                        .info("listener", listener.getClass().getSimpleName())
                        .info("size", observers.size()));
            }
        });
    }

    @Override
    public List<Fellow> blackList() {
        // Returns a snapshot copy, so callers can change it freely and it does not follow later
        // blocks or unblocks.
        return new ArrayList<Fellow>(blockedFellows);
    }

    @Override
    public void block(final @NonNull Fellow fellow,
                      final @NonNull CIM.Completion completion) {
        // The set changes only on the success path; on failure it stays as it was and only the
        // caller's completion hears of it.
        Channel.RPC rpc = new RPCBlockUser(fellow, CIM.me(), new CIM.Completion() {
            @Override
            public void onSuccess() {
                // The set is updated before the completion is posted, so code run by the
                // completion already sees the fellow in blackList().
                blockFellow(fellow);
                DispatchQueue.main.async(new PostSuccess(completion));
            }

            @Override
            public void onFailed(CIM.Error error) {
                DispatchQueue.main.async(
                        new PostFailure(completion, error));
            }
        });
        ServiceProvider.get(Channel.class).run(rpc);
    }

    @Override
    public void closeService() {
        // Clearing here is what lets the emptiness assertion in openService pass on the next open.
        blockedFellows.clear();
        CIM.getService(MQService.class).removeSubscriber(this);
    }

    @Override
    public Class[] inherentDynamicDependencies() {
        return new Class[]{UserService.class};
    }

    @Override
    public void initService() {
        // The registered parser turns blacklist pushes into BlacklistNotifyMsg objects, which
        // shouldReceiveMessage then admits.
        CIM.getService(MQService.class).registerMsgParser(new MQBlacklistNtfyMsgParser());
    }

    @Override
    public void onReceiveMessage(final CIM.Message msg) {
        // Any other message type throws AssertionFailedError here, before the cast.
        Assert.assertTrue(msg instanceof BlacklistNotifyMsg);
        final BlacklistNotifyMsg notifyMsg = (BlacklistNotifyMsg) msg;
        Log.i(TAG, Trace.once().method("onReceiveMessage").info("isAdding", notifyMsg.isAdding)
                .info("initiator", notifyMsg.initiator).info("target", notifyMsg.target));
        // Set changes caused by pushes therefore run on the work queue.
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                processNotificationMessage(notifyMsg);
            }
        });
    }

    @Override
    public void openService(final CIM.Environment environment, final CIM.Completion environmentCompletion) {
        // Requires closeService to have run since the last open; a leftover entry fails here,
        // before subscribing or fetching.
        Assert.assertEquals("BUGGY, Blacklist服务资源未清理干净", 0, blockedFellows.size());
        // Subscribing before the fetch means pushes that arrive during it are still handled; a
        // fellow reported by both paths is stored once, because the set ignores duplicates.
        CIM.getService(MQService.class).addSubscriber(this);
        final Channel.RPC rpc = new RPCGetBlackList(CIM.me(), new CIM.ArgCompletion<List<Fellow>>() {
            @Override
            public void onFailed(CIM.Error error) {
                DispatchQueue.main.async(new PostFailure(environmentCompletion, error));
            }

            @Override
            public void onSuccess(List<Fellow> arg) {
                // Uses addAll rather than blockFellow, so no per-fellow onBlockFellow fires, only
                // a single onUpdateBlacklist, which is sent even for an empty list.
                blockedFellows.addAll(arg);
                notifyBlacklistChanged();
                DispatchQueue.main.async(new PostSuccess(environmentCompletion));
            }
        });
        ServiceProvider.get(Channel.class).run(rpc);
    }

    @Override
    public Class[] plantingDynamicDependencies() {
        return new Class[]{MQService.class};
    }

    @Override
    public void removeListener(final @NonNull BlacklistListener listener) {
        DispatchQueue.work.async(new Runnable() {
            @Override
            public void run() {
                observers.remove(listener);
                Log.i(TAG, Trace.once().method("removeListener")
                        .info("listener", listener.getClass().getSimpleName())
                        .info("size", observers.size()));
            }
        });
    }

    @Override
    public boolean shouldReceiveMessage(CIM.Message msg) {
        // Only blacklist notifications pass this filter; onReceiveMessage depends on it.
        return msg instanceof BlacklistNotifyMsg;
    }

    @Override
    public Class[] staticDependencies() {
        return new Class[]{
                MQService.class
        };
    }

    @Override
    public void unblock(final @NonNull Fellow fellow,
                        final @NonNull CIM.Completion completion) {
        Channel.RPC rpc = new RPCUnblockUser(fellow, CIM.me(), new CIM.Completion() {
            @Override
            public void onSuccess() {
                unblockFellow(fellow);
                DispatchQueue.main.async(
                        new PostSuccess(completion));
            }

            @Override
            public void onFailed(CIM.Error error) {
                DispatchQueue.main.async(
                        new PostFailure(completion, error));
            }
        });
        ServiceProvider.get(Channel.class).run(rpc);
    }

    private void blockFellow(final Fellow fellow) {
        // add returns false for a fellow already blocked, for example when an RPC success and a
        // push report the same block, so the second report fires no callbacks.
        if (!blockedFellows.add(fellow)) {
            return;
        }
        DispatchQueue.main.async(new Runnable() {
            @Override
            public void run() {
                for (BlacklistListener l : observers) {
                    l.onBlockFellow(fellow);
                }
            }
        });
        notifyBlacklistChanged();
    }

    /**
     * blackList() is called inside the runnable once per listener, so each listener gets its own
     * copy of the set as it stands when the task runs, not when it was posted.
     */
    private void notifyBlacklistChanged() {
        DispatchQueue.main.async(new Runnable() {
            @Override
            public void run() {
                for (BlacklistListener l : observers) {
                    l.onUpdateBlacklist(blackList());
                }
            }
        });
    }

    /**
     * Being blocked by someone else leaves the set unchanged; the set holds only fellows the local
     * user blocked.
     */
    private void notifyBlockedBy(final Fellow fellow) {
        DispatchQueue.main.async(new Runnable() {
            @Override
            public void run() {
                for (BlacklistListener l : observers) {
                    l.onBlockedByFellow(fellow);
                }
            }
        });
    }

    private void notifyUnblockedBy(final Fellow fellow) {
        DispatchQueue.main.async(new Runnable() {
            @Override
            public void run() {
                for (BlacklistListener l : observers) {
                    l.onUnblockedByFellow(fellow);
                }
            }
        });
    }

    /**
     * With Me as initiator the target is added to or removed from the local set. With anyone else
     * as initiator, listeners only learn that this person blocked or unblocked the local user. The
     * casts expect the target, or the initiator respectively, to be a Fellow.
     */
    private void processNotificationMessage(final BlacklistNotifyMsg msg) {
        if (msg.isAdding) {
            if (msg.initiator instanceof Me) {
                blockFellow((Fellow) msg.target);
            } else {
                notifyBlockedBy((Fellow) msg.initiator);
            }
        } else {
            if (msg.initiator instanceof Me) {
                unblockFellow((Fellow) msg.target);
            } else {
                notifyUnblockedBy((Fellow) msg.initiator);
            }
        }
    }

    private void unblockFellow(final Fellow fellow) {
        // remove returns false when the fellow was not blocked, so duplicate unblock reports fire
        // no callbacks.
        if (!blockedFellows.remove(fellow)) {
            return;
        }
        DispatchQueue.main.async(new Runnable() {
            @Override
            public void run() {
                for (BlacklistListener l : observers) {
                    l.onUnblockFellow(fellow);
                }
            }
        });
        notifyBlacklistChanged();
    }
}
