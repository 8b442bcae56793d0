/*
 * Makes Retrofit return null for a response body of zero length, and hands every other body to
 * whichever converter follows it in the Retrofit chain.
 */
package com.yy.yinfu.http.converter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class EmptyBodyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // contentLength() is -1 when the length is unknown, so such bodies still reach the
                // delegate; only a known length of zero yields null.
                if (body.contentLength() == 0) {
                    return null;
                } else {
                    return delegate.convert(body);
                }
            }
        };
    }

    public static EmptyBodyConverterFactory create() {
        return new EmptyBodyConverterFactory();
    }
}
