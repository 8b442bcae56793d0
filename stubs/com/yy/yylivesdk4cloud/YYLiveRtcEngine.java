// Stand-in for the YY live RTC SDK's engine (a device: microphone, speaker and the RTC service, not rebuilt).
// A channel's members are the engines of this process that joined it. Between them it carries app messages and,
// for each member that publishes its voice (publish mode 2, audio on), the capture timestamps that the others
// play and the volumes that all of them see. No sound is captured or played: a voice's volume is its mic volume.
// The callbacks come on the looper that the engine was made with.
package com.yy.yylivesdk4cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class YYLiveRtcEngine {
    private static final List<YYLiveRtcEngine> members = new ArrayList<>();
    private static YYLiveRtcEngine instance;

    private final YYLiveRtcEventHandler handler;
    private final Handler thread;
    private final Set<String> muted = ConcurrentHashMap.newKeySet();
    private volatile String channel;
    private volatile String uid;
    private volatile int micVolume = 100;
    private volatile int captureInterval;
    private volatile int volumeInterval;
    private volatile boolean publishing;
    private volatile boolean audioOn;
    private volatile boolean audioData;
    private volatile boolean allMuted;

    private YYLiveRtcEngine(YYLiveRtcEventHandler handler, Looper looper) {
        this.handler = handler;
        this.thread = new Handler(looper);
    }

    public static YYLiveRtcEngine createWithLoop(Context context, String appId, long sceneId,
                                                 YYLiveRtcEventHandler handler, Looper looper) {
        instance = new YYLiveRtcEngine(handler, looper);
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance.leaveChannel();
            instance.thread.removeCallbacksAndMessages(null);
            instance = null;
        }
    }

    public static String getSdkVersion() {
        return "stand-in";
    }

    public int setArea(int area) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setAudioProfile(int profile, int commutMode, int scenario) {
        return 0;
    }

    public int setEnableInEarMonitor(boolean enable) {
        return 0;
    }

    public int renewToken(byte[] token) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        volumeInterval = interval;
        tick();
        return 0;
    }

    public int enableCaptureVolumeIndication(int interval, int moreThanThd, int lessThanThd, int smooth) {
        captureInterval = interval;
        tick();
        return 0;
    }

    public int enableAudioDataIndication(boolean enable) {
        audioData = enable;
        return 0;
    }

    public int setMicVolume(int volume) {
        micVolume = volume;
        return 0;
    }

    /** 2 publishes this member's voice to the channel; 1 only listens. */
    public int publishByMode(int mode) {
        publishing = mode == 2;
        return 0;
    }

    /** Starts capturing. */
    public int enableAudio() {
        audioOn = true;
        tick();
        return 0;
    }

    public int disableAudio() {
        audioOn = false;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean mute) {
        allMuted = mute;
        return 0;
    }

    public int muteRemoteAudioStream(String uid, boolean mute) {
        if (mute) {
            muted.add(uid);
        } else {
            muted.remove(uid);
        }
        return 0;
    }

    public YYLiveAudioFilePlayer createAudioFilePlayer() {
        return new YYLiveAudioFilePlayer(thread);
    }

    public int joinChannel(byte[] token, String channelName, String extra, String uid, boolean option) {
        if (channel != null) {
            return -1;
        }
        this.uid = uid;
        channel = channelName;
        synchronized (members) {
            members.add(this);
        }
        thread.post(() -> handler.onJoinChannelSuccess(channelName, uid, 0));
        tick();
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) {
            return -1;
        }
        synchronized (members) {
            members.remove(this);
        }
        channel = null;
        thread.post(() -> handler.onLeaveChannel(new YYLiveRtcEventHandler.RtcStats()));
        return 0;
    }

    /** The other members of this member's channel get the data, as sent by this member's uid. */
    public int sendUserAppMsgData(byte[] data) {
        String from = uid;
        for (YYLiveRtcEngine member : others()) {
            byte[] copy = data.clone();
            member.thread.post(() -> member.handler.onRecvUserAppMsgData(copy, from));
        }
        return channel == null ? -1 : 0;
    }

    private List<YYLiveRtcEngine> others() {
        List<YYLiveRtcEngine> others = new ArrayList<>();
        String mine = channel;
        synchronized (members) {
            for (YYLiveRtcEngine member : members) {
                if (member != this && mine != null && mine.equals(member.channel)) {
                    others.add(member);
                }
            }
        }
        return others;
    }

    private boolean hears(YYLiveRtcEngine member) {
        return member.publishing && member.audioOn && !allMuted && !muted.contains(member.uid);
    }

    /** (Re)starts the indications at the intervals set. */
    private void tick() {
        thread.removeCallbacks(capture);
        thread.removeCallbacks(volumes);
        if (captureInterval > 0) {
            thread.postDelayed(capture, captureInterval);
        }
        if (volumeInterval > 0) {
            thread.postDelayed(volumes, volumeInterval);
        }
    }

    /** While capturing: the capture's timestamp here, and to the listeners of a published voice, that it plays. */
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (audioOn) {
                int cpt = (int) SystemClock.elapsedRealtime();
                handler.onCaptureVolumeIndication(micVolume, cpt, micVolume);
                for (YYLiveRtcEngine member : others()) {
                    if (member.audioData && member.hears(YYLiveRtcEngine.this)) {
                        String from = uid;
                        member.thread.post(() -> member.handler.onAudioPlayData(null, cpt, cpt, from, captureInterval));
                    }
                }
            }
            thread.postDelayed(this, captureInterval);
        }
    };

    /** While in a channel: the published voices that this member hears, its own among them. */
    private final Runnable volumes = new Runnable() {
        @Override
        public void run() {
            if (channel != null) {
                List<YYLiveRtcEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
                int total = 0;
                List<YYLiveRtcEngine> all = others();
                all.add(YYLiveRtcEngine.this);
                for (YYLiveRtcEngine member : all) {
                    if (member == YYLiveRtcEngine.this ? publishing && audioOn : hears(member)) {
                        speakers.add(new YYLiveRtcEventHandler.AudioVolumeInfo(member.uid, member.micVolume, SystemClock.elapsedRealtime()));
                        total = Math.max(total, member.micVolume);
                    }
                }
                handler.onAudioVolumeIndication(speakers.toArray(new YYLiveRtcEventHandler.AudioVolumeInfo[0]), total);
            }
            thread.postDelayed(this, volumeInterval);
        }
    };
}
