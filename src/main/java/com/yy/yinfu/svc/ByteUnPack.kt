/*
 * Holds a raw reply unparsed, for callers that decode the bytes themselves.
 */
package com.yy.yinfu.svc

import tv.athena.service.api.IUnPack

/**
 * Keeps the reply's bytes as they are.
 */
class ByteUnPack : IUnPack {
    var bytes: ByteArray = byteArrayOf()

    /**
     * Stores the array itself, not a copy, and never reports failure.
     */
    override fun unPack(data: ByteArray): Boolean {
        bytes = data
        return true
    }
}
