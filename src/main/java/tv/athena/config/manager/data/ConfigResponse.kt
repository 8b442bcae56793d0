package tv.athena.config.manager.data

/** The server's answer: code 0 with the key/values, or another code. */
class ConfigResponse(val code: Int, val configs: Map<String, String>?)
