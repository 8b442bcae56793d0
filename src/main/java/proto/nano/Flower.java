/*
 * Defines nano protocol buffer message classes for a flower feature: adding and configuring
 * flowers, sending them, broadcasts of a send, config updates, and queries of recent senders and
 * flower counts. Each nested class keeps its data in public fields, and clear(), called from its
 * constructor, puts them back to defaults. writeTo emits each field that differs from its default,
 * in field-number order, and computeSerializedSize must count exactly those bytes under the same
 * conditions. mergeFrom reads tags until tag 0 or until parseUnknownField returns false, assigning
 * scalars and appending to maps and arrays, and the static parseFrom methods run it on a new
 * instance. Each class also carries a string-to-string extraInfo map.
 */
package proto.nano;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MapFactories;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Map;

/**
 * An interface with no methods of its own; it only groups the message classes, which as members of
 * an interface are implicitly public and static, so callers write Flower.FlowerAddReq and so on.
 */
public interface Flower {

    /**
     * Request whose only field is extraInfo, field number 1; an instance with a null map
     * serializes to nothing beyond what the base class writes.
     */
    final class FlowerAddReq extends MessageNano {

        /**
         * Shared zero-length array, created lazily by emptyArray(); volatile so the unlocked read
         * in the outer check sees a fully published array.
         */
        private static volatile FlowerAddReq[] _emptyArray;
        /**
         * Null means absent: writeTo and computeSerializedSize skip it, and mergeFrom stores back
         * whatever map InternalNano.mergeMapEntry returns for each entry it reads.
         */
        public Map<String, String> extraInfo;

        /**
         * The outer null check avoids locking once the array exists; the inner check under
         * InternalNano.LAZY_INIT_LOCK stops a second thread that passed the outer check from
         * replacing the array, so callers share one instance.
         */
        public static FlowerAddReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FlowerAddReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Construction goes through clear() so a new instance starts with the same defaults as a
         * reset one.
         */
        public FlowerAddReq() {
            clear();
        }

        public FlowerAddReq clear() {
            extraInfo = null;
            // -1 marks the cached serialized size as not yet computed, so after a reset the size
            // of the old contents is not reused.
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.extraInfo != null) {
                // Field 1 with key and value type codes 9 and 9; computeSerializedSize passes the
                // same number and codes, and the two must stay in step or the counted size will
                // not match the bytes written.
                InternalNano.serializeMapField(output, this.extraInfo, 1, 9, 9);
            }
            // Runs after this class's own fields, so anything the base class writes follows them.
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            // Starting from the base size keeps this total in line with the super.writeTo call at
            // the end of writeTo.
            int size = super.computeSerializedSize();
            // Same null test as writeTo: a null map adds zero bytes, a non-null map adds the size
            // of its entries.
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 1, 9, 9) : size;
        }

        /**
         * Reads tags until it sees 0, or until WireFormatNano.parseUnknownField returns false. A field that appears again
         * replaces the scalar value already held.
         */
        public FlowerAddReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Fetched once per call and handed to each mergeMapEntry call in the loop.
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tag 10 is field 1 shifted left three bits with wire type 2, (1 << 3) | 2, the
                // length-delimited form used for a map entry; each occurrence carries one
                // key-value pair.
                if (tag == 10) {
                    // Inside each entry the key is read under tag 10 and the value under tag 18,
                    // fields 1 and 2 of the entry, both length-delimited; passing the current map
                    // lets entries from several occurrences accumulate in one map.
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        /**
         * Builds a fresh instance and lets MessageNano.mergeFrom fill it from the whole array;
         * malformed bytes surface as InvalidProtocolBufferNanoException.
         */
        public static FlowerAddReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FlowerAddReq(), data);
        }

        /**
         * Reads from the stream's current position into a new instance, stopping where mergeFrom
         * stops.
         */
        public static FlowerAddReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FlowerAddReq().mergeFrom(input);
        }
    }

    /**
     * Response with result (field 1), flowerOwnedNum (field 2), timerStart (field 3) and extraInfo
     * (field 4).
     */
    final class FLowerAddRsp extends MessageNano {

        private static volatile FLowerAddRsp[] _emptyArray;
        /**
         * Written as int32 only when nonzero, so a receiver cannot tell an explicit 0 from an
         * absent field; both leave the default from clear().
         */
        public int result;
        public long flowerOwnedNum;
        public boolean timerStart;
        public Map<String, String> extraInfo;

        public static FLowerAddRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FLowerAddRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FLowerAddRsp() {
            clear();
        }

        public FLowerAddRsp clear() {
            this.result = 0;
            this.flowerOwnedNum = 0;
            this.timerStart = false;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            // Each check here has a twin in computeSerializedSize with the same condition and
            // field number; changing one without the other breaks the size count.
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                output.writeInt64(2, this.flowerOwnedNum);
            }
            // Only true is written; false is the default and costs no bytes, and mergeFrom leaves
            // timerStart false when field 3 never appears.
            if (this.timerStart) {
                output.writeBool(3, this.timerStart);
            }
            if (this.extraInfo != null) {
                // The map is field 4 here, so the outer tag mergeFrom tests is 34, (4 << 3) | 2.
                InternalNano.serializeMapField(output, this.extraInfo, 4, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.flowerOwnedNum);
            }
            if (this.timerStart) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.timerStart);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 4, 9, 9) : size;
        }

        public FLowerAddRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Tags 8, 16 and 24 are fields 1 to 3 with wire type 0, the varint form that
                // writeInt32, writeInt64 and writeBool produce.
                if (tag == 8) {
                    this.result = input.readInt32();
                } else if (tag == 16) {
                    this.flowerOwnedNum = input.readInt64();
                } else if (tag == 24) {
                    this.timerStart = input.readBool();
                } else if (tag == 34) {
                    // The entry's inner tags stay 10 and 18 whatever the outer field number,
                    // because they number the key and value inside the entry, not the message
                    // field.
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FLowerAddRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FLowerAddRsp(), data);
        }

        public static FLowerAddRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FLowerAddRsp().mergeFrom(input);
        }
    }

    /**
     * Request carrying only extraInfo as field 1, laid out and parsed the same way as
     * FlowerAddReq.
     */
    final class FlowerCfgReq extends MessageNano {

        private static volatile FlowerCfgReq[] _emptyArray;
        public Map<String, String> extraInfo;

        public static FlowerCfgReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FlowerCfgReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FlowerCfgReq() {
            clear();
        }

        public FlowerCfgReq clear() {
            // Only the map and the cached size need resetting; there are no scalar fields.
            extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 1, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 1, 9, 9) : size;
        }

        public FlowerCfgReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 10) {
                    // Same entry format as the other string maps in this file: key tag 10, value
                    // tag 18.
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FlowerCfgReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FlowerCfgReq(), data);
        }

        public static FlowerCfgReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FlowerCfgReq().mergeFrom(input);
        }
    }

    /**
     * Same first three fields as FLowerAddRsp, plus roomTotalFlowerNum as field 4, which pushes
     * extraInfo to field 5.
     */
    final class FLowerCfgRsp extends MessageNano {

        private static volatile FLowerCfgRsp[] _emptyArray;
        public int result;
        public long flowerOwnedNum;
        public boolean timerStart;
        /**
         * Int64 field 4; zero is not written.
         */
        public long roomTotalFlowerNum;
        public Map<String, String> extraInfo;

        public static FLowerCfgRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FLowerCfgRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FLowerCfgRsp() {
            clear();
        }

        public FLowerCfgRsp clear() {
            this.result = 0;
            this.flowerOwnedNum = 0;
            this.timerStart = false;
            this.roomTotalFlowerNum = 0;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                output.writeInt64(2, this.flowerOwnedNum);
            }
            if (this.timerStart) {
                output.writeBool(3, this.timerStart);
            }
            if (this.roomTotalFlowerNum != 0) {
                output.writeInt64(4, this.roomTotalFlowerNum);
            }
            if (this.extraInfo != null) {
                // Field 5, matching the tag 42, (5 << 3) | 2, that mergeFrom tests for.
                InternalNano.serializeMapField(output, this.extraInfo, 5, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.flowerOwnedNum);
            }
            if (this.timerStart) {
                size += CodedOutputByteBufferNano.computeBoolSize(3, this.timerStart);
            }
            if (this.roomTotalFlowerNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.roomTotalFlowerNum);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 5, 9, 9) : size;
        }

        public FLowerCfgRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.result = input.readInt32();
                } else if (tag == 16) {
                    this.flowerOwnedNum = input.readInt64();
                } else if (tag == 24) {
                    this.timerStart = input.readBool();
                } else if (tag == 32) {
                    this.roomTotalFlowerNum = input.readInt64();
                } else if (tag == 42) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FLowerCfgRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FLowerCfgRsp(), data);
        }

        public static FLowerCfgRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FLowerCfgRsp().mergeFrom(input);
        }
    }

    /**
     * Request naming a room, a receiver by UID and show ID, and a flower count, with fields 1 to 5
     * as scalars and extraInfo as field 6.
     */
    final class FlowerSendReq extends MessageNano {

        private static volatile FlowerSendReq[] _emptyArray;
        /**
         * roomID, sendtoShow and flowerNum are Java ints carried as uint32 on the wire.
         */
        public int roomID;
        public int sendtoShow;
        /**
         * receiverUID and receiverShowID are int64 fields 3 and 4.
         */
        public long receiverUID;
        public long receiverShowID;
        public int flowerNum;
        public Map<String, String> extraInfo;

        public static FlowerSendReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FlowerSendReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FlowerSendReq() {
            clear();
        }

        public FlowerSendReq clear() {
            this.roomID = 0;
            this.sendtoShow = 0;
            this.receiverUID = 0;
            this.receiverShowID = 0;
            this.flowerNum = 0;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.roomID != 0) {
                // roomID, sendtoShow and flowerNum are written with output.writeUInt32 and sized with computeUInt32Size,
                // while the result fields use writeInt32 and computeInt32Size. Each field's writer and sizer must stay
                // paired the same way in both methods.
                output.writeUInt32(1, this.roomID);
            }
            if (this.sendtoShow != 0) {
                output.writeUInt32(2, this.sendtoShow);
            }
            if (this.receiverUID != 0) {
                output.writeInt64(3, this.receiverUID);
            }
            if (this.receiverShowID != 0) {
                output.writeInt64(4, this.receiverShowID);
            }
            if (this.flowerNum != 0) {
                output.writeUInt32(5, this.flowerNum);
            }
            if (this.extraInfo != null) {
                // Field 6, matching tag 50, (6 << 3) | 2, in mergeFrom.
                InternalNano.serializeMapField(output, this.extraInfo, 6, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.roomID != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(1, this.roomID);
            }
            if (this.sendtoShow != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(2, this.sendtoShow);
            }
            if (this.receiverUID != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.receiverUID);
            }
            if (this.receiverShowID != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(4, this.receiverShowID);
            }
            if (this.flowerNum != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(5, this.flowerNum);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 6, 9, 9) : size;
        }

        public FlowerSendReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    // readUInt32 returns an int, so a wire value of 2^31 or more lands here as a
                    // negative number; writeUInt32 in writeTo sends the same 32 bits back.
                    this.roomID = input.readUInt32();
                } else if (tag == 16) {
                    this.sendtoShow = input.readUInt32();
                } else if (tag == 24) {
                    this.receiverUID = input.readInt64();
                } else if (tag == 32) {
                    this.receiverShowID = input.readInt64();
                } else if (tag == 40) {
                    this.flowerNum = input.readUInt32();
                } else if (tag == 50) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FlowerSendReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FlowerSendReq(), data);
        }

        public static FlowerSendReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FlowerSendReq().mergeFrom(input);
        }
    }

    /**
     * Response to a send with a result code (field 1), flowerOwnedNum (field 2) and extraInfo
     * (field 3).
     */
    final class FLowerSendRsp extends MessageNano {

        private static volatile FLowerSendRsp[] _emptyArray;
        /**
         * Values meant for result; none of this class's methods read them, and since SUCCESS is 0
         * a successful result is never written to the wire.
         */
        public static final int SUCCESS = 0;
        public static final int FAIL_FLOWER_SHORTAGE = 1;
        public static final int OTHER_FAIL = 2;
        public int result;
        public long flowerOwnedNum;
        public Map<String, String> extraInfo;

        public static FLowerSendRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FLowerSendRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FLowerSendRsp() {
            clear();
        }

        public FLowerSendRsp clear() {
            this.result = 0;
            this.flowerOwnedNum = 0;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                output.writeInt64(2, this.flowerOwnedNum);
            }
            if (this.extraInfo != null) {
                // Field 3 here, so mergeFrom looks for tag 26, (3 << 3) | 2.
                InternalNano.serializeMapField(output, this.extraInfo, 3, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (this.flowerOwnedNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(2, this.flowerOwnedNum);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 3, 9, 9) : size;
        }

        public FLowerSendRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.result = input.readInt32();
                } else if (tag == 16) {
                    this.flowerOwnedNum = input.readInt64();
                } else if (tag == 26) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FLowerSendRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FLowerSendRsp(), data);
        }

        public static FLowerSendRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FLowerSendRsp().mergeFrom(input);
        }
    }

    /**
     * Broadcast of a send with sender and receiver UIDs and nicknames, flower count, room total
     * and extraInfo as fields 1 to 7.
     */
    final class FLowerSendBroadcast extends MessageNano {

        private static volatile FLowerSendBroadcast[] _emptyArray;
        public long senderUID;
        /**
         * Must stay non-null: writeTo and computeSerializedSize call equals on it directly.
         * clear() sets it to the empty string, and mergeFrom only assigns what readString returns.
         */
        public String senderNick;
        public long receiverUID;
        public String receiverNick;
        public int flowerNum;
        public long roomTotalFlowerNum;
        public Map<String, String> extraInfo;

        public static FLowerSendBroadcast[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FLowerSendBroadcast[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FLowerSendBroadcast() {
            clear();
        }

        public FLowerSendBroadcast clear() {
            this.senderUID = 0;
            // Empty strings rather than null, so the equals checks in writeTo and
            // computeSerializedSize work on a fresh or reset instance.
            this.senderNick = "";
            this.receiverUID = 0L;
            this.receiverNick = "";
            this.flowerNum = 0;
            this.roomTotalFlowerNum = 0L;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.senderUID != 0) {
                output.writeInt64(1, this.senderUID);
            }
            // An empty nickname is treated as absent and not written, the string counterpart of
            // skipping zero numbers.
            if (!this.senderNick.equals("")) {
                output.writeString(2, this.senderNick);
            }
            if (this.receiverUID != 0) {
                output.writeInt64(3, this.receiverUID);
            }
            if (!this.receiverNick.equals("")) {
                output.writeString(4, this.receiverNick);
            }
            if (this.flowerNum != 0) {
                // Written as uint32 like flowerNum in FlowerSendReq, and sized with
                // computeUInt32Size below to match.
                output.writeUInt32(5, this.flowerNum);
            }
            if (this.roomTotalFlowerNum != 0) {
                output.writeInt64(6, this.roomTotalFlowerNum);
            }
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 7, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.senderUID != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.senderUID);
            }
            // Same empty-string test as writeTo; computeStringSize counts the tag, the length
            // prefix and the encoded bytes.
            if (!this.senderNick.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.senderNick);
            }
            if (this.receiverUID != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.receiverUID);
            }
            if (!this.receiverNick.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(4, this.receiverNick);
            }
            if (this.flowerNum != 0) {
                size += CodedOutputByteBufferNano.computeUInt32Size(5, this.flowerNum);
            }
            if (this.roomTotalFlowerNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(6, this.roomTotalFlowerNum);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 7, 9, 9) : size;
        }

        public FLowerSendBroadcast mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // The nested negated tests form one dispatch: 8 senderUID, 18 senderNick, 24
                // receiverUID, 34 receiverNick, 40 flowerNum, 48 roomTotalFlowerNum, 58 extraInfo;
                // any other tag falls to parseUnknownField at the innermost level.
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 24) {
                            if (tag != 34) {
                                if (tag != 40) {
                                    if (tag != 48) {
                                        if (tag != 58) {
                                            // Reached only when the tag matched none of the seven
                                            // fields.
                                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                                return this;
                                            }
                                        } else {
                                            this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                                        }
                                    } else {
                                        this.roomTotalFlowerNum = input.readInt64();
                                    }
                                } else {
                                    this.flowerNum = input.readUInt32();
                                }
                            } else {
                                // Each occurrence of field 4 replaces the previous nickname rather
                                // than appending.
                                this.receiverNick = input.readString();
                            }
                        } else {
                            this.receiverUID = input.readInt64();
                        }
                    } else {
                        this.senderNick = input.readString();
                    }
                } else {
                    this.senderUID = input.readInt64();
                }
            }
        }

        public static FLowerSendBroadcast parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FLowerSendBroadcast(), data);
        }

        public static FLowerSendBroadcast parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FLowerSendBroadcast().mergeFrom(input);
        }
    }

    /**
     * Update message carrying flowerOwnedNum (field 1) and extraInfo (field 2).
     */
    final class FLowerConfigUpdate extends MessageNano {

        private static volatile FLowerConfigUpdate[] _emptyArray;
        public long flowerOwnedNum;

        public Map<String, String> extraInfo;

        public static FLowerConfigUpdate[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FLowerConfigUpdate[0];
                    }
                }
            }
            return _emptyArray;
        }

        /**
         * Sets the defaults through clear(), as in the other classes.
         */
        public FLowerConfigUpdate() { clear(); }

        public FLowerConfigUpdate clear() {
            this.flowerOwnedNum = 0;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.flowerOwnedNum != 0) {
                output.writeInt64(1, this.flowerOwnedNum);
            }

            if (this.extraInfo != null) {
                // Field 2, matching tag 18 in mergeFrom.
                InternalNano.serializeMapField(output, this.extraInfo, 2, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.flowerOwnedNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.flowerOwnedNum);
            }

            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 2, 9, 9) : size;
        }

        public FLowerConfigUpdate mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while(true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                // Tag 8 is field 1 as a varint; tag 18 is field 2, the length-delimited map entry.
                if (tag == 8) {
                    this.flowerOwnedNum = input.readInt64();
                } else if (tag == 18) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static FLowerConfigUpdate parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FLowerConfigUpdate(), data);
        }

        public static FLowerConfigUpdate parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FLowerConfigUpdate().mergeFrom(input);
        }
    }

    /**
     * Request with a uid (field 1, int64) and extraInfo (field 2).
     */
    final class QueryRecentFLowerUsersReq extends MessageNano {

        private static volatile QueryRecentFLowerUsersReq[] _emptyArray;
        public long uid;
        public Map<String, String> extraInfo;

        public static QueryRecentFLowerUsersReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryRecentFLowerUsersReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryRecentFLowerUsersReq() {
            clear();
        }

        public QueryRecentFLowerUsersReq clear() {
            this.uid = 0;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.uid != 0) {
                output.writeInt64(1, this.uid);
            }
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 2, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.uid != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(1, this.uid);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 2, 9, 9) : size;
        }

        public QueryRecentFLowerUsersReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    // A repeated tag 8 overwrites uid with the last value read.
                    this.uid = input.readInt64();
                } else if (tag == 18) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static QueryRecentFLowerUsersReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryRecentFLowerUsersReq(), data);
        }

        public static QueryRecentFLowerUsersReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryRecentFLowerUsersReq().mergeFrom(input);
        }
    }

    /**
     * Response with result, errorInfo, uid, a repeated int64 list sendUids as field 4, and
     * extraInfo as field 5.
     */
    final class QueryRecentFLowerUsersRsp extends MessageNano {

        private static volatile QueryRecentFLowerUsersRsp[] _emptyArray;
        /**
         * Codes for result; SUCCESS equals the default 0 and so is never written.
         */
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public int result;
        /**
         * Must be non-null for writeTo and computeSerializedSize, which call equals on it; clear()
         * sets it to the empty string.
         */
        public String errorInfo;
        public long uid;
        /**
         * Repeated field 4: writeTo emits it unpacked, one tag 32 per value, while mergeFrom
         * accepts both that form and the packed tag 34 form and appends either to the existing
         * array.
         */
        public long[] sendUids;
        public Map<String, String> extraInfo;

        public static QueryRecentFLowerUsersRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryRecentFLowerUsersRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryRecentFLowerUsersRsp() {
            clear();
        }

        public QueryRecentFLowerUsersRsp clear() {
            this.result = 0;
            this.errorInfo = "";
            this.uid = 0L;
            // Reset to WireFormatNano.EMPTY_LONG_ARRAY rather than null. writeTo, computeSerializedSize and mergeFrom still
            // treat a null sendUids as empty.
            this.sendUids = WireFormatNano.EMPTY_LONG_ARRAY;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            if (!this.errorInfo.equals("")) {
                output.writeString(2, this.errorInfo);
            }
            if (this.uid != 0) {
                output.writeInt64(3, this.uid);
            }
            // Each value gets its own tag 32, (4 << 3) | 0; an empty array writes nothing.
            if (this.sendUids != null && this.sendUids.length > 0) {
                for (int i = 0; i < this.sendUids.length; i++) {
                    output.writeInt64(4, this.sendUids[i]);
                }
            }
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 5, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (!this.errorInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errorInfo);
            }
            if (this.uid != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.uid);
            }
            if (this.sendUids != null && this.sendUids.length > 0) {
                // Sums the varint length of each value without its tag; for example values 1 and
                // 300 take 1 and 2 bytes, so dataSize is 3.
                int dataSize = 0;
                for (int i = 0; i < this.sendUids.length; i++) {
                    long element = this.sendUids[i];
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
                }
                size += dataSize;
                // Adds one byte per element for its tag, since 32 is under 128 and fits in a
                // single varint byte; for the two values above the total is 3 + 2 = 5.
                size += (1 * this.sendUids.length);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 5, 9, 9) : size;
        }

        public QueryRecentFLowerUsersRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                // Dispatch on tag: 8 result, 18 errorInfo, 24 uid, 32 one unpacked sendUids run,
                // 34 one packed sendUids block, 42 extraInfo; other tags go to parseUnknownField.
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 24) {
                            if (tag != 32) {
                                if (tag != 34) {
                                    if (tag != 42) {
                                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                                            return this;
                                        }
                                    } else {
                                        this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                                    }
                                } else {
                                    // packed encoding: count the values first, then rewind and read them
                                    int length = input.pushLimit(input.readRawVarint32());
                                    // pushLimit returned the previous limit, kept in length for
                                    // popLimit; the position saved here is where the packed values
                                    // start, so they can be read a second time.
                                    int startPos = input.getPosition();
                                    int arrayLength = 0;
                                    // This pass only counts: it reads values and discards them
                                    // until the pushed limit is reached, which gives the exact
                                    // array size before allocating.
                                    while (input.getBytesUntilLimit() > 0) {
                                        input.readInt64();
                                        arrayLength++;
                                    }
                                    // Back to the first packed value so the second pass reads the
                                    // same bytes into the array.
                                    input.rewindToPosition(startPos);
                                    // Existing values are kept and new ones appended after them;
                                    // for example 2 existing values and a block of 3 give a 5-slot
                                    // array, with slots 0 and 1 copied and slots 2 to 4 read here.
                                    int i = this.sendUids == null ? 0 : this.sendUids.length;
                                    long[] newArray = new long[(i + arrayLength)];
                                    if (i != 0) {
                                        System.arraycopy(this.sendUids, 0, newArray, 0, i);
                                    }
                                    while (i < newArray.length) {
                                        newArray[i] = input.readInt64();
                                        i++;
                                    }
                                    this.sendUids = newArray;
                                    // Restores the outer limit saved by pushLimit so parsing
                                    // continues with the rest of the message.
                                    input.popLimit(length);
                                }
                            } else {
                                // unpacked encoding: consecutive tagged values
                                int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                                // New values go after any already held, as in the packed branch.
                                int i = this.sendUids == null ? 0 : this.sendUids.length;
                                long[] newArray = new long[(i + arrayLength)];
                                if (i != 0) {
                                    System.arraycopy(this.sendUids, 0, newArray, 0, i);
                                }
                                // Fills every slot but the last, calling input.readTag() after each
                                // value. The outer loop already consumed the first tag, so a run
                                // of n values has n-1 tags between them. For example, with 0
                                // existing and 3 new, slots 0 and 1 are filled here and take two
                                // input.readTag() calls.
                                while (i < newArray.length - 1) {
                                    newArray[i] = input.readInt64();
                                    input.readTag();
                                    i++;
                                }
                                // The last value is read with no input.readTag() after it, so the
                                // input.readTag() at the top of the outer loop reads whatever tag
                                // follows the run.
                                newArray[i] = input.readInt64();
                                // Replaces the field with the grown array; the old array is left
                                // unmodified.
                                this.sendUids = newArray;
                            }
                        } else {
                            // Int64 field 3; a later occurrence overwrites.
                            this.uid = input.readInt64();
                        }
                    } else {
                        this.errorInfo = input.readString();
                    }
                } else {
                    // Tag 8 is field 1, read as int32.
                    this.result = input.readInt32();
                }
            }
        }

        public static QueryRecentFLowerUsersRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryRecentFLowerUsersRsp(), data);
        }

        public static QueryRecentFLowerUsersRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryRecentFLowerUsersRsp().mergeFrom(input);
        }
    }

    /**
     * Request listing uids as repeated int64 field 1 plus extraInfo as field 2.
     */
    final class QueryFlowerNumbersReq extends MessageNano {


        private static volatile QueryFlowerNumbersReq[] _emptyArray;
        /**
         * Written unpacked with tag 8 per value; mergeFrom accepts the unpacked (tag 8) and packed
         * (tag 10) forms and appends to what is held.
         */
        public long[] uids;

        public Map<String, String> extraInfo;

        public static QueryFlowerNumbersReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryFlowerNumbersReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryFlowerNumbersReq() { clear(); }

        public QueryFlowerNumbersReq clear() {
            // An empty array, not null, is the default; the write, size and merge paths also
            // accept null and treat it as no values.
            this.uids = WireFormatNano.EMPTY_LONG_ARRAY;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {

            // One tag 8, (1 << 3) | 0, before each value; with no uids nothing is written.
            if (this.uids != null && this.uids.length > 0) {
                for (int i = 0; i < this.uids.length; i++) {
                    long element = this.uids[i];
                    output.writeInt64(1, element);
                }
            }

            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 2, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.uids != null && this.uids.length > 0) {
                int dataSize = 0;
                for (int i = 0; i < this.uids.length; i++) {
                    long element = this.uids[i];
                    dataSize += CodedOutputByteBufferNano.computeInt64SizeNoTag(element);
                }
                size += dataSize;
                // One byte per element for tag 8, which fits in a single varint byte.
                size += (1 * this.uids.length);
            }

            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 2, 9, 9) : size;
        }

        public QueryFlowerNumbersReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while(true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                if (tag == 8) {
                    // unpacked encoding: consecutive tagged values
                    int n = WireFormatNano.getRepeatedFieldArrayLength(input, 8);
                    // Count already held; new values land after them.
                    int i = this.uids == null ? 0 : this.uids.length;
                    long[] newArray = new long[(i + n)];
                    if (i != 0) {
                        System.arraycopy(this.uids, 0, newArray, 0, i);
                    }
                    while (true) {
                        // i2 mirrors i for one pass; the loop stops once i reaches the last slot,
                        // so for 1 existing value and a run of 3 it fills slots 1 and 2, calls
                        // readTag twice, and leaves i at 3 for the final read.
                        int i2 = i;
                        if (i2 >= newArray.length - 1) {
                            break;
                        }
                        newArray[i2] = input.readInt64();
                        // Consumes the tag 8 in front of the next value of the run; the run length
                        // counted by getRepeatedFieldArrayLength says how many such tags follow.
                        input.readTag();
                        i = i2 + 1;
                    }

                    // The final element is read with no trailing input.readTag(), so the next tag is
                    // left for the outer loop.
                    newArray[i] = input.readInt64();
                    this.uids = newArray;
                } else if (tag == 10) {
                    // packed encoding: count the values first, then rewind and read them
                    int length = input.pushLimit(input.readRawVarint32());
                    // Start of the packed payload, saved so the counting pass can be undone.
                    int startPos = input.getPosition();
                    int arrayLength = 0;
                    // Counting pass over the packed block, bounded by the limit pushed above.
                    while (input.getBytesUntilLimit() > 0) {
                        input.readInt64();
                        arrayLength++;
                    }
                    // Rewind so the values counted above are read again into the new array.
                    input.rewindToPosition(startPos);
                    int i = this.uids == null ? 0 : this.uids.length;
                    long[] newArray = new long[(i + arrayLength)];
                    if (i != 0) {
                        System.arraycopy(this.uids, 0, newArray, 0, i);
                    }

                    while (i < newArray.length) {
                        newArray[i] = input.readInt64();
                        i++;
                    }

                    this.uids = newArray;
                    // Pops back to the limit saved from pushLimit.
                    input.popLimit(length);
                } else if (tag == 18) {
                    // Tag 18 is the extraInfo entry, field 2.
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static QueryFlowerNumbersReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryFlowerNumbersReq(), data);
        }

        public static QueryFlowerNumbersReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryFlowerNumbersReq().mergeFrom(input);
        }
    }

    /**
     * Response with result, errorInfo, flowersNum as a map from Long to Long (field 3), and
     * extraInfo (field 4).
     */
    final class QueryFlowerNumbersRsp extends MessageNano {


        private static volatile QueryFlowerNumbersRsp[] _emptyArray;
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public int result;
        public String errorInfo;
        /**
         * Null means absent; each tag 26 occurrence adds one entry through mergeMapEntry.
         */
        public Map<Long, Long> flowersNum;
        public Map<String, String> extraInfo;

        public static QueryFlowerNumbersRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryFlowerNumbersRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryFlowerNumbersRsp() { clear(); }

        public QueryFlowerNumbersRsp clear() {
            this.result = 0;
            this.errorInfo = "";
            this.flowersNum = null;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            if (!this.errorInfo.equals("")) {
                output.writeString(2, this.errorInfo);
            }
            if (this.flowersNum != null) {
                // Type codes 4 and 4 differ from the 9 and 9 of the string maps and must be the
                // same in computeSerializedSize and mergeFrom for this field.
                InternalNano.serializeMapField(output, this.flowersNum, 3, 4, 4);
            }
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 4, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (!this.errorInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errorInfo);
            }
            if (this.flowersNum != null) {
                // Same field number and codes as writeTo.
                size += InternalNano.computeMapFieldSize(this.flowersNum, 3, 4, 4);
            }
            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 4, 9, 9) : size;
        }

        public QueryFlowerNumbersRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                if (tag == 8) {
                    this.result = input.readInt32();
                } else if (tag == 18) {
                    this.errorInfo = input.readString();
                } else if (tag == 26) {
                    // Inner key tag 8 and value tag 16 are fields 1 and 2 of the entry in varint
                    // form, unlike the 10 and 18 used for the length-delimited string entries.
                    this.flowersNum = InternalNano.mergeMapEntry(input, this.flowersNum, mapFactory, 4, 4, null, 8, 16);
                } else if (tag == 34) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static QueryFlowerNumbersRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryFlowerNumbersRsp(), data);
        }

        public static QueryFlowerNumbersRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryFlowerNumbersRsp().mergeFrom(input);
        }
    }

    /**
     * Request carrying only extraInfo, field 1.
     */
    final class QueryOneSongFlowerNumReq extends MessageNano {


        private static volatile QueryOneSongFlowerNumReq[] _emptyArray;

        public Map<String, String> extraInfo;

        public static QueryOneSongFlowerNumReq[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryOneSongFlowerNumReq[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryOneSongFlowerNumReq() { clear(); }

        public QueryOneSongFlowerNumReq clear() {
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {

            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 1, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();

            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 1, 9, 9) : size;
        }

        public QueryOneSongFlowerNumReq mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while(true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }

                // Tag 10 is the extraInfo entry, field 1.
                if (tag == 10) {
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static QueryOneSongFlowerNumReq parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryOneSongFlowerNumReq(), data);
        }

        public static QueryOneSongFlowerNumReq parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryOneSongFlowerNumReq().mergeFrom(input);
        }
    }

    /**
     * Response with result, errorInfo, flowerNum as int64 field 3, and extraInfo as field 4.
     */
    final class QueryOneSongFlowerNumRsp extends MessageNano {


        private static volatile QueryOneSongFlowerNumRsp[] _emptyArray;
        public static final int SUCCESS = 0;
        public static final int FAIL = 1;
        public int result;
        public String errorInfo;
        /**
         * A long here, written with writeInt64, unlike the int flowerNum sent as uint32 in
         * FlowerSendReq and FLowerSendBroadcast.
         */
        public long flowerNum;
        public Map<String, String> extraInfo;

        public static QueryOneSongFlowerNumRsp[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new QueryOneSongFlowerNumRsp[0];
                    }
                }
            }
            return _emptyArray;
        }

        public QueryOneSongFlowerNumRsp() { clear(); }

        public QueryOneSongFlowerNumRsp clear() {
            this.result = 0;
            this.errorInfo = "";
            this.flowerNum = 0L;
            this.extraInfo = null;
            this.cachedSize = -1;
            return this;
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.result != 0) {
                output.writeInt32(1, this.result);
            }
            // An empty errorInfo is not written; it must be non-null for this equals call.
            if (!this.errorInfo.equals("")) {
                output.writeString(2, this.errorInfo);
            }
            if (this.flowerNum != 0) {
                output.writeInt64(3, this.flowerNum);
            }
            if (this.extraInfo != null) {
                InternalNano.serializeMapField(output, this.extraInfo, 4, 9, 9);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (this.result != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.result);
            }
            if (!this.errorInfo.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(2, this.errorInfo);
            }
            if (this.flowerNum != 0) {
                size += CodedOutputByteBufferNano.computeInt64Size(3, this.flowerNum);
            }

            return this.extraInfo != null ? size + InternalNano.computeMapFieldSize(this.extraInfo, 4, 9, 9) : size;
        }

        public QueryOneSongFlowerNumRsp mergeFrom(CodedInputByteBufferNano input) throws IOException {
            MapFactories.MapFactory mapFactory = MapFactories.getMapFactory();
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                }
                if (tag == 8) {
                    this.result = input.readInt32();
                } else if (tag == 18) {
                    this.errorInfo = input.readString();
                } else if (tag == 24) {
                    // Tag 24 is field 3 as a varint.
                    this.flowerNum = input.readInt64();
                } else if (tag == 34) {
                    // Tag 34 is field 4, the extraInfo entry.
                    this.extraInfo = InternalNano.mergeMapEntry(input, this.extraInfo, mapFactory, 9, 9, null, 10, 18);
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }

        public static QueryOneSongFlowerNumRsp parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new QueryOneSongFlowerNumRsp(), data);
        }

        public static QueryOneSongFlowerNumRsp parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new QueryOneSongFlowerNumRsp().mergeFrom(input);
        }
    }
}
