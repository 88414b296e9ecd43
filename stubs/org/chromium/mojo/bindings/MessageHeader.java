// Stand-in for Chromium's mojo bindings MessageHeader. On the wire it is a struct of version 0
// (24 bytes) or, when a flag asks for or marks a response, version 1 (32 bytes): interface id at 8
// (0), type at 12, flags at 16, request id (int64) at 24.
package org.chromium.mojo.bindings;

public class MessageHeader {
    public static final int MESSAGE_EXPECTS_RESPONSE_FLAG = 1;
    public static final int MESSAGE_IS_RESPONSE_FLAG = 2;
    private static final int KNOWN_FLAGS = MESSAGE_EXPECTS_RESPONSE_FLAG | MESSAGE_IS_RESPONSE_FLAG;
    private static final DataHeader[] VERSION_ARRAY =
            new DataHeader[] {new DataHeader(24, 0), new DataHeader(32, 1)};

    private final int mSize;
    private final int mType;
    private final int mFlags;
    private final long mRequestId;

    public MessageHeader(int type, int flags, long requestId) {
        mSize = 32;
        mType = type;
        mFlags = flags;
        mRequestId = requestId;
    }

    /** Reads the header at the start of the message. */
    MessageHeader(Message message) {
        Decoder decoder = new Decoder(message);
        DataHeader header = decoder.readAndValidateDataHeader(VERSION_ARRAY);
        mSize = header.size;
        mType = decoder.readInt(12);
        mFlags = decoder.readInt(16);
        if (hasRequestId()) {
            if (header.elementsOrVersion < 1) {
                throw new DeserializationException("Message needs a request id but has none.");
            }
            mRequestId = decoder.readLong(24);
        } else {
            mRequestId = 0;
        }
    }

    private boolean hasRequestId() {
        return (mFlags & KNOWN_FLAGS) != 0;
    }

    /** Bytes before the payload. */
    public int getSize() {
        return mSize;
    }

    public int getType() {
        return mType;
    }

    public long getRequestId() {
        return mRequestId;
    }

    /** True when the header's known flags are exactly expectedFlags. */
    public boolean validateHeader(int expectedFlags) {
        return (mFlags & KNOWN_FLAGS) == expectedFlags;
    }

    public boolean validateHeader(int expectedType, int expectedFlags) {
        return mType == expectedType && validateHeader(expectedFlags);
    }

    /** Only built headers are written, and they always carry a request id. */
    void encode(Encoder encoder) {
        Encoder header = encoder.getEncoderAtDataOffset(VERSION_ARRAY[1]);
        header.encode(0, 8);
        header.encode(mType, 12);
        header.encode(mFlags, 16);
        header.encode(mRequestId, 24);
    }
}
