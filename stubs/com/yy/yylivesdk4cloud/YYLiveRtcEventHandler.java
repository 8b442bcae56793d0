// Stand-in for the YY live RTC SDK (a device; see YYLiveRtcEngine): the engine's callbacks, each a no-op unless
// the app overrides it.
package com.yy.yylivesdk4cloud;

public interface YYLiveRtcEventHandler {
    default void onCaptureVolumeIndication(int totalVolume, int cpt, int micVolume) {}

    default void onAudioRenderPcmData(byte[] data, int dataSize, long duration, int sampleRate, int channel) {}

    default void onAudioCapturePcmData(byte[] data, int dataSize, int sampleRate, int channel) {}

    default void onSendAppMsgDataFailedStatus(int status) {}

    default void onRecvUserAppMsgData(byte[] data, String uid) {}

    default void onAudioPlaySpectrumData(byte[] data) {}

    default void onAudioPlayData(byte[] data, long cpt, long pts, String uid, long duration) {}

    default void onSdkAuthResult(int result) {}

    default void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    default void onConnectionLost() {}

    default void onAudioRouteChanged(int routing) {}

    default void onAudioQuality(String uid, int quality, short delay, short lost) {}

    default void onJoinChannelSuccess(String channel, String uid, int elapsed) {}

    default void onLeaveChannel(RtcStats status) {}

    default void onBizAuthResult(boolean bPublish, int result) {}

    default void onError(int error) {}

    default void onConnectionInterrupted() {}

    /** A member's voice in a volume indication. */
    class AudioVolumeInfo {
        public final String uid;
        public final int volume;
        public final long pts;

        AudioVolumeInfo(String uid, int volume, long pts) {
            this.uid = uid;
            this.volume = volume;
            this.pts = pts;
        }
    }

    /** What leaving a channel reports; the stand-in keeps no statistics. */
    class RtcStats {
        public int temp;
    }
}
