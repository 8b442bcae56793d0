/*
 * Holds the latest key/values of one bssCode and refreshes them on each pullConfigs; the
 * constructor starts the first pull. A failed pull, including a null response, keeps the old map.
 * A successful pull replaces the map, reports status 5, and then posts the differing keys through
 * Sly, where AppConfig's binder picks them up.
 */
package tv.athena.config.manager.data

import tv.athena.config.http.ConfigRepository
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * Pulls the configs of one business code from the server, from its creation on; each pull that
 * changes keys posts a ConfigChangedEvent with them.
 */
class ConfigDataProvider(private val bssCode: String, private val listener: PullConfigStatusListener) {
    private var configs: Map<String, String> = emptyMap()

    interface PullConfigStatusListener {
        /** status 5: pulled; 6: the pull failed. */
        fun onConfigUpdate(status: Int)
    }

    init {
        pullConfigs()
    }

    fun getConfigs(): Map<String, String> = configs

    fun pullConfigs() {
        ConfigRepository.requestConfigs(ConfigRequest(null, mapOf("bssCode" to bssCode))).enqueue { response, error ->
            val pulled = response?.configs
            if (response?.code != 0 || pulled == null) {
                KLog.error("ConfigDataProvider", "pull $bssCode failed: ${response?.code} $error")
                listener.onConfigUpdate(6)
                return@enqueue
            }
            // Added, removed and altered keys all count: old {a=1, b=2} and new {a=1, c=3} give
            // {b, c}. Because configs starts empty, the first pull counts every key as changed.
            val changed = (pulled.keys + configs.keys).filter { pulled[it] != configs[it] }.toSet()
            configs = pulled
            listener.onConfigUpdate(5)
            if (changed.isNotEmpty()) {
                Sly.instance.postMessage(ConfigChangedEvent(bssCode, changed))
            }
        }
    }
}
