package com.yy.yinfu.http;

/**
 * Makes Retrofit API instances for one base URL.
 */
public interface HttpService {
    <T> T create(Class<T> service);
}
