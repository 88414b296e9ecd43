// Stand-in for Chromium's mojo bindings Encoder: writes structs, strings and pointer arrays into one
// little-endian buffer. Every struct or array starts 8-byte aligned after the ones before it, and a
// pointer holds the distance from its own position to the data it points to.
package org.chromium.mojo.bindings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.chromium.mojo.system.Core;

public class Encoder {
    /** The buffer shared by an encoder and the encoders it hands out. */
    private static class State {
        ByteBuffer buffer;
        int dataEnd;

        State(int sizeHint) {
            buffer = ByteBuffer.allocate((Math.max(sizeHint, 8) + 7) & ~7)
                    .order(ByteOrder.LITTLE_ENDIAN);
        }

        /** Reserves size bytes at the next 8-byte boundary and returns where they start. */
        int claim(int size) {
            int start = (dataEnd + 7) & ~7;
            dataEnd = start + size;
            if (dataEnd > buffer.capacity()) {
                int capacity = Math.max((dataEnd + 7) & ~7, 2 * buffer.capacity());
                ByteBuffer bigger = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
                bigger.put(buffer.array());
                buffer = bigger;
            }
            return start;
        }
    }

    private final State mState;
    private final int mBase;

    /**
     * The core is ignored here, unlike Chromium's Encoder, which keeps it in its encoder state.
     */
    public Encoder(Core core, int sizeHint) {
        this(new State(sizeHint), 0);
    }

    private Encoder(State state, int base) {
        mState = state;
        mBase = base;
    }

    /** Everything written so far, padded to 8 bytes. */
    public Message getMessage() {
        ByteBuffer data = mState.buffer.duplicate();
        data.position(0).limit((mState.dataEnd + 7) & ~7);
        return new Message(data);
    }

    /** Writes the header of a new struct or array and returns an encoder positioned on it. */
    public Encoder getEncoderAtDataOffset(DataHeader header) {
        Encoder encoder = new Encoder(mState, mState.claim(header.size));
        encoder.encode(header.size, 0);
        encoder.encode(header.elementsOrVersion, 4);
        return encoder;
    }

    void encode(int v, int offset) {
        mState.buffer.putInt(mBase + offset, v);
    }

    void encode(long v, int offset) {
        mState.buffer.putLong(mBase + offset, v);
    }

    public void encode(String v, int offset, boolean nullable) {
        if (v == null) {
            encodeNullPointer(offset, nullable);
            return;
        }
        byte[] bytes = v.getBytes(StandardCharsets.UTF_8);
        Encoder array = encodePointerTo(
                new DataHeader(DataHeader.HEADER_SIZE + bytes.length, bytes.length), offset);
        mState.buffer.position(array.mBase + DataHeader.HEADER_SIZE);
        mState.buffer.put(bytes);
    }

    public void encodeNullPointer(int offset, boolean nullable) {
        if (!nullable) {
            throw new IllegalArgumentException("Null given for a non-nullable field.");
        }
        encode(0L, offset);
    }

    /** Writes the header of an array of length pointers and points offset at it. */
    public Encoder encodePointerArray(int length, int offset, int expectedLength) {
        if (expectedLength != -1 && length != expectedLength) {
            throw new IllegalArgumentException(
                    "Array has " + length + " elements, " + expectedLength + " expected.");
        }
        return encodePointerTo(new DataHeader(DataHeader.HEADER_SIZE + 8 * length, length), offset);
    }

    /** Writes a new struct or array header and a pointer to it at offset. */
    Encoder encodePointerTo(DataHeader header, int offset) {
        Encoder encoder = getEncoderAtDataOffset(header);
        encode((long) (encoder.mBase - (mBase + offset)), offset);
        return encoder;
    }
}
