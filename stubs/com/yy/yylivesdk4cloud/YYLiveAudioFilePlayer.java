// Stand-in for the YY live RTC SDK's audio file player (a device; see YYLiveRtcEngine). It plays a file by its
// clock alone: the file's play time comes from its length (standin.MediaFile), no sound is made. Its callbacks
// come on the engine's looper.
package com.yy.yylivesdk4cloud;

import android.os.Handler;
import android.os.SystemClock;

import standin.MediaFile;

public class YYLiveAudioFilePlayer {
    public interface IYYLiveAudioFilePlayerCallback {
        void onAudioFileVolume(long uid, long volume, long vad);

        void onAudioFilePlayEnd();
    }

    private final Handler thread;
    private IYYLiveAudioFilePlayerCallback notify;
    private int volumeInterval;
    private int volume = 100;
    private long total;
    private long played;
    /** When play last started, -1 while not playing. */
    private long startedAt = -1;

    YYLiveAudioFilePlayer(Handler thread) {
        this.thread = thread;
    }

    public void enableVolumeIndication(boolean enable, int interval) {
        volumeInterval = enable ? interval : 0;
    }

    public void setPlayerNotify(IYYLiveAudioFilePlayerCallback notify) {
        this.notify = notify;
    }

    public void setPlayVolume(int volume) {
        this.volume = volume;
    }

    /** 0 when the file can be played. */
    public synchronized int open(String path) {
        close();
        total = MediaFile.lengthMs(path);
        return total > 0 ? 0 : -1;
    }

    public synchronized void play() {
        if (startedAt < 0 && played < total) {
            startedAt = SystemClock.elapsedRealtime();
            thread.postDelayed(end, total - played);
            if (volumeInterval > 0) {
                thread.postDelayed(volumes, volumeInterval);
            }
        }
    }

    public synchronized void pause() {
        played = getCurrentPlayTimeMS();
        startedAt = -1;
        thread.removeCallbacks(end);
        thread.removeCallbacks(volumes);
    }

    public synchronized void close() {
        pause();
        played = 0;
        total = 0;
    }

    public synchronized int getCurrentPlayTimeMS() {
        return (int) (startedAt < 0 ? played : Math.min(total, played + SystemClock.elapsedRealtime() - startedAt));
    }

    public synchronized int getTotalPlayTimeMS() {
        return (int) total;
    }

    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            synchronized (YYLiveAudioFilePlayer.this) {
                played = total;
                startedAt = -1;
                thread.removeCallbacks(volumes);
            }
            notify.onAudioFilePlayEnd();
        }
    };

    private final Runnable volumes = new Runnable() {
        @Override
        public void run() {
            notify.onAudioFileVolume(0, volume, volume > 0 ? 1 : 0);
            thread.postDelayed(this, volumeInterval);
        }
    };
}
