/*
 * An immutable value. RoomVodCenter makes a new one for every change, keeps the last one for each
 * song, and hands that same object to every listener.
 */
package com.yy.yinfu.room.ktvservice;

/**
 * Where the user's request of a song stands: its files downloading (progress 0..1), downloaded, requested (DONE), or
 * failed. Callers read it both as getState() and as .state, so it is declared in Java.
 */
public class SongDemandedState {
    public enum State {
        DOWNLOADING, DOWNLOADSUCC, DOWNLOADFAILED, DONE, FAILED, FAILED_CODE_1001
    }

    private final long songId;
    private final State state;
    /**
     * RoomVodCenter sets this to 0 on failures and to 1 on DOWNLOADSUCC and DONE.
     */
    private final float progress;

    public SongDemandedState(long songId, State state, float progress) {
        this.songId = songId;
        this.state = state;
        this.progress = progress;
    }

    public long getSongId() {
        return songId;
    }

    public State getState() {
        return state;
    }

    public float getProgress() {
        return progress;
    }

    @Override
    public String toString() {
        return "SongDemandedState(" + songId + ", " + state + ", " + progress + ")";
    }
}
