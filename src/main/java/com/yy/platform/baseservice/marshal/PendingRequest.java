/*
 * Encodes and decodes packets through one little-endian ByteBuffer held in a field that several
 * methods replace. Subclass code calls the write methods in field order, and each write grows the
 * buffer when needed; serialize copies what was written, and marshal puts the 4-byte app id in
 * front of it. Decoding installs a buffer with unmarshal or readFrom, then calls the read methods
 * in the same order. Map and collection elements take their encoding from their Class: a primitive
 * field, or a nested packet that shares this buffer.
 */
package com.yy.platform.baseservice.marshal;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of every packet on the channel: little-endian; strings and short byte arrays carry a 2-byte
 * length, large byte arrays a 4-byte one; maps and collections a 4-byte count. marshal() puts the
 * app id in front of what serialize() wrote. A nested packet writes into, and reads from, the
 * buffer of the packet that holds it.
 */
public class PendingRequest {
    /**
     * Starts at 256 bytes. ensure may swap in a larger buffer, so a reference kept to the old one
     * stops seeing later writes.
     */
    protected ByteBuffer buffer = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
    private int appId;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public byte[] serialize() {
        // Copies bytes 0 to position through a flipped duplicate, so the live buffer keeps its
        // position and later writes still append.
        byte[] out = new byte[buffer.position()];
        ((ByteBuffer) buffer.duplicate().flip()).get(out);
        return out;
    }

    public byte[] marshal() {
        byte[] body = serialize();
        // For example, app id 7 and a 3-byte body give 7 bytes: 07 00 00 00, then the body.
        return ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(appId).put(body).array();
    }

    public void unmarshal(byte[] data) {
        // Reading starts at offset 0 of data, so a prefix written by marshal would be read as the
        // first field.
        buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void writeTo(ByteBuffer out) {
        // Adopts the outer packet's buffer, so this packet's writes append at the outer packet's
        // current position.
        buffer = out;
    }

    public void readFrom(ByteBuffer in) {
        buffer = in;
    }

    private void ensure(int size) {
        if (buffer.remaining() < size) {
            // Grows to twice the capacity plus the request; for example, capacity 256 and 10 bytes
            // needed gives 522. The order is set again because a fresh buffer starts big-endian.
            ByteBuffer bigger = ByteBuffer.allocate(buffer.capacity() * 2 + size).order(ByteOrder.LITTLE_ENDIAN);
            // Flip exposes exactly the bytes written so far, and put copies them to the start of
            // the new buffer.
            buffer.flip();
            buffer = bigger.put(buffer);
        }
    }

    public void writeInt(int value) {
        ensure(4);
        buffer.putInt(value);
    }

    public void writeLong(long value) {
        ensure(8);
        buffer.putLong(value);
    }

    public void writeByte(byte value) {
        ensure(1);
        buffer.put(value);
    }

    public void writeBytes(byte[] value) {
        // Null and empty arrays both write length 0, so a reader gets an empty array for either.
        int length = value == null ? 0 : value.length;
        ensure(2 + length);
        // The 2-byte length covers 0 to 65535 and is read back unsigned by readBytes; longer data
        // belongs in writeLargeBytes.
        buffer.putShort((short) length);
        if (length > 0) {
            buffer.put(value);
        }
    }

    public void writeLargeBytes(byte[] value) {
        int length = value == null ? 0 : value.length;
        ensure(4 + length);
        buffer.putInt(length);
        if (length > 0) {
            buffer.put(value);
        }
    }

    public <V> void writeMap(Map<String, V> map, Class<V> valueType) {
        writeInt(map == null ? 0 : map.size());
        if (map != null) {
            for (Map.Entry<String, V> entry : map.entrySet()) {
                // Keys are always written as 2-byte-length UTF-8 strings; a null key throws here.
                writeBytes(entry.getKey().getBytes(Charset.forName("UTF-8")));
                writeValue(entry.getValue(), valueType);
            }
        }
    }

    public <E> void writeCollection(Collection<E> items, Class<E> type) {
        writeInt(items == null ? 0 : items.size());
        if (items != null) {
            for (E item : items) {
                writeValue(item, type);
            }
        }
    }

    private void writeValue(Object value, Class<?> type) {
        // Matches the exact Class. String, Byte, Integer and Long get their field encodings, and
        // every other type is cast to PendingRequest and nested, so a Short, for example, throws
        // ClassCastException.
        if (type == String.class) {
            writeBytes(((String) value).getBytes(Charset.forName("UTF-8")));
        } else if (type == Byte.class) {
            writeByte((Byte) value);
        } else if (type == Integer.class) {
            writeInt((Integer) value);
        } else if (type == Long.class) {
            writeLong((Long) value);
        } else {
            writeMarshallable((PendingRequest) value);
        }
    }

    public ByteBuffer writeMarshallable(PendingRequest item) {
        // The item writes into this buffer. Adopting the item's buffer afterwards keeps any larger
        // buffer that the item's own writes grew to.
        item.writeTo(buffer);
        buffer = item.buffer;
        return buffer;
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public String readString(String charset) {
        return new String(readBytes(), Charset.forName(charset));
    }

    public byte[] readBytes() {
        // Masking reads the count as unsigned, so a stored FF FF gives 65535, not -1.
        byte[] out = new byte[buffer.getShort() & 0xffff];
        buffer.get(out);
        return out;
    }

    public byte[] readLargeBytes() {
        byte[] out = new byte[buffer.getInt()];
        buffer.get(out);
        return out;
    }

    public <K, V> Map<K, V> readMap(Class<K> keyType, Class<V> valueType) {
        Map<K, V> map = new HashMap<K, V>();
        // A zero or negative count gives an empty map, and a repeated key keeps its last value.
        for (int n = readInt(); n > 0; n--) {
            K key = keyType.cast(readValue(keyType));
            map.put(key, valueType.cast(readValue(valueType)));
        }
        return map;
    }

    private Object readValue(Class<?> type) {
        if (type == String.class) {
            return readString("UTF-8");
        } else if (type == Byte.class) {
            return buffer.get();
        } else if (type == Integer.class) {
            return readInt();
        } else if (type == Long.class) {
            return readLong();
        }
        return readMarshallable(type);
    }

    public Object readMarshallable(Class<?> type) {
        try {
            // Needs a no-argument constructor, which is opened even when it is not public; without
            // one, the IllegalArgumentException below results.
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            PendingRequest item = (PendingRequest) constructor.newInstance();
            // The base readFrom only shares the buffer and reads nothing; the item's fields are
            // consumed here only if its subclass overrides readFrom.
            item.readFrom(buffer);
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot read " + type.getName(), e);
        }
    }
}
