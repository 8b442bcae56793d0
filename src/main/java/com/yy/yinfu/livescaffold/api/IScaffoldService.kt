package com.yy.yinfu.livescaffold.api

/**
 * The room's live core (the audio engine): entered with the room, and the user's mic.
 */
interface IScaffoldService {
    val core: LiveCore
}
