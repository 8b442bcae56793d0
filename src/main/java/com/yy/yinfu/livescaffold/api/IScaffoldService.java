/*
 * The service that hands out the shared LiveCore and opens its sample playback screen.
 */
package com.yy.yinfu.livescaffold.api;

import android.content.Context;

/**
 * The live scaffold: the audio/live core the room sings through, and a sample screen that plays a song on it.
 */
public interface IScaffoldService {
    LiveCore getCore();

    void toTest(Context context);
}
