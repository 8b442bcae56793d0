package tv.athena.http.api

/**
 * Turns a request into another form of call.
 */
interface RequestAdapter {
    interface Factory
}
