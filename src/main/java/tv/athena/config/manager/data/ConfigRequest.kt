/*
 * The parameters of one config pull: optional extra info and the query key/values.
 */
package tv.athena.config.manager.data

class ConfigRequest(val extendInfo: String?, val requestParams: Map<String, String>)
