/*
 * A callback that receives a single value, as a String, through onKeyChanged.
 */
package tv.athena.config.manager.event

interface ConfigKeyChangedCallBack {
    fun onKeyChanged(value: String)
}
