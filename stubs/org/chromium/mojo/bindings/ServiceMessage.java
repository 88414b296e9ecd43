// Stand-in for Chromium's mojo bindings ServiceMessage: a message with a parsed header and the
// payload struct behind it.
package org.chromium.mojo.bindings;

import java.nio.ByteBuffer;

public class ServiceMessage extends Message {
    private final MessageHeader mHeader;

    ServiceMessage(Message message, MessageHeader header) {
        super(message.getData());
        mHeader = header;
    }

    public MessageHeader getHeader() {
        return mHeader;
    }

    /** The bytes after the header. */
    public Message getPayload() {
        ByteBuffer data = getData().duplicate();
        data.position(mHeader.getSize());
        return new Message(data);
    }

    @Override
    public ServiceMessage asServiceMessage() {
        return this;
    }
}
