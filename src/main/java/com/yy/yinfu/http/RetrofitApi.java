/*
 * Builds Retrofit service proxies for one base URL on top of a single OkHttpClient that every
 * instance shares. The constructor sets up Gson and a Retrofit with the empty-body and Gson
 * converters and the RxJava2 call adapter, and create(Class) then returns the proxy. The shared
 * client has a disk cache and an interceptor that forces cache reads when offline.
 */
package com.yy.yinfu.http;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.yy.yinfu.http.converter.EmptyBodyConverterFactory;
import com.yy.yinfu.utils.NetworkUtils;
import tv.athena.util.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

class RetrofitApi implements HttpService {

    /**
     * 打开cache
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // With no network, the request gets CacheControl.FORCE_CACHE before it is sent.
            if (!NetworkUtils.isNetworkAvailable()) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }

            Response response = chain.proceed(request);


            if (NetworkUtils.isNetworkAvailable()) {
                String cacheControl = request.cacheControl().toString();

                return response.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            } else {
                // Offline, the caller receives a response whose Cache-Control is only-if-cached
                // with a max-stale allowance.
                return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 172800)
                        .removeHeader("Pragma")
                        .build();
            }
        }
    };

    /**
     * Created lazily by getOkHttpClient(); volatile so the double-checked lock hands other threads
     * a fully built client.
     */
    private static volatile OkHttpClient okHttpClient;

    Retrofit retrofit;

    public RetrofitApi(String baseUrl) {
        // Fields whose names start with an underscore are skipped both ways; nulls are written out
        // and HTML characters are not escaped.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().startsWith("_");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        // Converter factories are asked in the order added, so EmptyBodyConverterFactory sees each
        // response type first and passes non-empty bodies to the Gson converter after it.
        this.retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(EmptyBodyConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

    }

    static HttpService create(String baseUrl) {
        return new RetrofitApi(baseUrl);
    }

    @Override
    public <T> T create(Class<T> service) {
        return this.retrofit.create(service);
    }

    private static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (RetrofitApi.class) {
                if (okHttpClient == null) {
                    // Built on first use only. The cache is HttpCache under the app's cache
                    // directory, capped at 100 MiB, and every call shares the 5-second connect,
                    // read and write timeouts.
                    Cache cache = new Cache(new File(AppContext.INSTANCE.get().getCacheDir(), "HttpCache"), 1024 * 1024 * 100);
                    okHttpClient = new OkHttpClient.Builder()
                            .cache(cache)
                            .connectTimeout(5, TimeUnit.SECONDS)
                            .readTimeout(5, TimeUnit.SECONDS)
                            .writeTimeout(5, TimeUnit.SECONDS)
                            .addInterceptor(cacheInterceptor)
                            .build();
                }
            }
        }
        return okHttpClient;
    }

}
