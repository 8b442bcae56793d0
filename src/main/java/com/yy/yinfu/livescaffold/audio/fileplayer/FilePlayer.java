/*
 * Playback controls and position for one local file, with callbacks keyed by the player's id.
 */
package com.yy.yinfu.livescaffold.audio.fileplayer;

/**
 * Plays a local audio file into the RTC engine.
 */
public interface FilePlayer {
    void setSource(String path);

    void play();

    void pause();

    void stop();

    boolean isPlaying();

    long getPosition();

    long getDuration();

    void setVolume(int volume);

    /**
     * Only onPlayStart must be implemented; the other events default to doing nothing.
     */
    interface FilePlayerCallback {
        void onPlayStart(int id);

        default void onPlayFinish(int id) {
        }

        default void onPlayPause(int id) {
        }

        default void onPlayResume(int id) {
        }

        default void onVolume(long uid, long volume, long vad) {
        }
    }
}
