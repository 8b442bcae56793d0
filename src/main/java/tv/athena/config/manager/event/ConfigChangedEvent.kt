/*
 * isKeyChanged is true only when the business code matches and the key is among the changed ones.
 */
package tv.athena.config.manager.event

/** The keys of a business code whose values a pull changed. */
class ConfigChangedEvent(private val bssCode: String, private val keys: Set<String>) {
    fun isKeyChanged(bssCode: String, key: String) = this.bssCode == bssCode && key in keys
}
