/*
 * Registry of codecs keyed by the data type each codec reports; register stores a codec under
 * getDataType() and replaces any earlier codec with the same key.
 */
package com.yy.cim.shared;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Codecs of message models, by the data type that tags their payloads. */
public class CodecManager<K, D, M> {
    public interface Codec<K, D, M> {
        M decode(D data);

        D encode(M model);

        K getDataType();

        Class<? extends M> getModelClass();
    }

    /**
     * A ConcurrentHashMap, so register may run on any thread; a null data type makes put throw.
     */
    private final Map<K, Codec<K, D, M>> codecs = new ConcurrentHashMap<>();

    public void register(Codec<K, D, M> codec) {
        codecs.put(codec.getDataType(), codec);
    }
}
