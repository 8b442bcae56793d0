/*
 * Owns the ConfigDataProvider for one bssCode and, as its status listener, pulls configs again
 * with growing delays after consecutive failures.
 */
package tv.athena.config.manager

import tv.athena.config.manager.data.ConfigDataProvider
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.CoroutineTask

class ConfigMgr(var bssCode: String) : ConfigDataProvider.PullConfigStatusListener {
    private val maxRetryTimes = 3
    private var continousFailCount = 0
    private var provider: ConfigDataProvider = ConfigDataProvider(bssCode, this)

    override fun onConfigUpdate(status: Int) {
        if (status == 5) {
            continousFailCount = 0
            KLog.debug("AppConfig", "Config update Success ")
        } else if (status == 6) { // 拉取配置失败
            continousFailCount++
            KLog.debug("AppConfig", "Config update Fail Count: %d ", continousFailCount)
            // 失败重试
            if (continousFailCount < maxRetryTimes) {
                // 2 shl n is 2^(n+1), so the retry waits 4000 ms after the first failure and 8000
                // ms after the second. The third failure reaches maxRetryTimes and retrying stops,
                // while a status of 5 resets the count.
                val delay = (1000 * (2 shl continousFailCount)).toLong()
                CoroutineTask<Unit> { provider.pullConfigs() }.runDelayed(delay)
            }
        }
    }

    fun getConfigs(): Map<String, String> {
        return provider.getConfigs()
    }
}
