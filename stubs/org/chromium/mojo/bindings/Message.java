// Stand-in for Chromium's mojo bindings Message: the bytes of one message (no handles here).
package org.chromium.mojo.bindings;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Message {
    private final ByteBuffer mBuffer;

    /** The message is the buffer's bytes from its position to its limit. */
    public Message(ByteBuffer buffer) {
        mBuffer = buffer.slice().order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The message's bytes, little-endian, starting at index 0. */
    public ByteBuffer getData() {
        return mBuffer;
    }

    /** Reads the message header; throws DeserializationException when it is not valid. */
    public ServiceMessage asServiceMessage() {
        return new ServiceMessage(this, new MessageHeader(this));
    }
}
