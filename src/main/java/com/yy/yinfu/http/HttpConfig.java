package com.yy.yinfu.http;

import okhttp3.HttpUrl;

public class HttpConfig {

    /**
     * Null until setBaseUrl is called.
     */
    private static String baseUrl;

    public static void setBaseUrl(String baseUrl) {
        HttpConfig.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 创建API实例
     */
    public static HttpService createService(String baseUrl) {
        // Each call builds a new RetrofitApi; they share one OkHttpClient.
        return RetrofitApi.create(apiServer(baseUrl));
    }

    /**
     * The setting yinfu.api.server (scheme://host:port), when given, points every API host at
     * that one server; the base URL's path stays.
     */
    private static String apiServer(String baseUrl) {
        String server = System.getProperty("yinfu.api.server");
        return server == null ? baseUrl : server + HttpUrl.get(baseUrl).encodedPath();
    }

}
