package com.yy.yinfu.http;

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
        return RetrofitApi.create(baseUrl);
    }

}
