/*
 * Serves config values for one bssCode and relays change events to per-key callbacks. init() must
 * run first: it sets bssCode, builds the ConfigMgr that every getter reads from, and subscribes
 * this object to Sly so onRefreshConfigEvent receives ConfigChangedEvent. Callbacks are grouped by
 * key in configMap, and both registration and dispatch lock on the AppConfig class.
 */
package tv.athena.config.manager

import java.util.concurrent.ConcurrentHashMap
import tv.athena.config.manager.event.ConfigChangedEvent
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.klog.api.KLog

/**
 * 配置模块管理入口
 */
object AppConfig {

    /**
     * Any getter called before init() throws, because this is still unassigned.
     */
    private lateinit var configMgr: ConfigMgr
    private var bssCode = ""
    private val configMap = ConcurrentHashMap<String, MutableList<ConfigKeyChangedCallBack>>()

    /** Starts pulling the configs of bssCode; their changes reach registerKeyChanged's callbacks. */
    fun init(bssCode: String) {
        this.bssCode = bssCode
        configMgr = ConfigMgr(bssCode)
        Sly.instance.subscribe(this)
    }

    fun getBssCode(): String {
        return bssCode;
    }

    fun getString(key: String, defVal: String): String {
        val s = configMgr.getConfigs()[key]
        return s ?: defVal
    }

    fun getInt(key: String, defVal: Int): Int {
        // The default is passed in as a string, so a missing key parses back to defVal; a value
        // that is present but not numeric, such as "abc", falls into the catch and also yields
        // defVal.
        val s = getString(key, "$defVal");
        val intValue = try {
            s.toInt()
        } catch (e: Throwable) {
            defVal
        }
        return intValue
    }

    fun getLong(key: String, defVal: Long): Long {
        val intValue = try {
            // A missing key gives an empty string, whose toLong() throws, so defVal is returned.
            val s = getString(key, "");
            s.toLong()
        } catch (e: Throwable) {
            defVal
        }
        return intValue
    }

    @MessageBinding
    fun onRefreshConfigEvent(changedEvent: ConfigChangedEvent) {
        KLog.info("AppConfig", "onRefreshConfigEvent")
        synchronized(AppConfig::class.java) {
            for (key in configMap.keys) {
                if (changedEvent.isKeyChanged(bssCode, key)) {
                    val list = configMap.get(key)
                    if (list != null) {
                        for (callBack in list) {
                            // Each callback receives the current value, or an empty string if the
                            // key is now absent.
                            callBack.onKeyChanged(getString(key, ""))
                        }
                    }
                }
            }
        }
    }

    fun registerKeyChanged(key: String, callBack: ConfigKeyChangedCallBack) {
        synchronized(AppConfig::class.java) {
            if (configMap.get(key) == null) {
                val callBacks = ArrayList<ConfigKeyChangedCallBack>()
                callBacks.add(callBack)
                configMap.put(key, callBacks)
            } else {
                val callBacks = configMap.get(key)
                callBacks?.add(callBack)
            }
        }
    }

}
