/*
 * SvcService implements it: the setters store values, and commit uses them to start the
 * connection.
 */
package tv.athena.service.api

/**
 * Sets up and starts the long connection: config() gives a builder that commit() applies.
 */
interface ISvcService {
    fun config(): ISvcConfig?

    interface ISvcConfig {
        fun setAppId(appId: Long): ISvcConfig?
        fun setCountry(country: String): ISvcConfig?
        fun commit()
    }
}
