// Stand-in for Chromium's mojo bindings Decoder: reads what Encoder writes and refuses bytes that do
// not hold it. Each struct or array must start 8-byte aligned, inside the message and after
// everything read before it.
package org.chromium.mojo.bindings;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Decoder {
    /** Tracks which bytes of the message have been read as headers and data. */
    private static class Validator {
        /**
         * Only byte ranges are claimed here; Chromium's validator also keeps count of handles,
         * which these messages cannot carry.
         */
        final int size;
        int nextFree;

        Validator(int size) {
            this.size = size;
        }

        void claim(int start, long end) {
            if (start % 8 != 0) {
                throw new DeserializationException("Data is not 8-byte aligned.");
            }
            if (start < nextFree) {
                throw new DeserializationException("Data overlaps data read before it.");
            }
            if (end < start + DataHeader.HEADER_SIZE || end > size) {
                throw new DeserializationException("Data lies outside the message.");
            }
            nextFree = (int) end;
        }
    }

    private final ByteBuffer mData;
    private final Validator mValidator;
    private final int mBase;

    public Decoder(Message message) {
        this(message.getData(), new Validator(message.getData().limit()), 0);
    }

    private Decoder(ByteBuffer data, Validator validator, int base) {
        mData = data;
        mValidator = validator;
        mBase = base;
    }

    private DataHeader readDataHeader() {
        if (mBase < 0 || mBase + DataHeader.HEADER_SIZE > mValidator.size) {
            throw new DeserializationException("Header lies outside the message.");
        }
        DataHeader header = new DataHeader(readInt(0), readInt(4));
        mValidator.claim(mBase, mBase + (header.size & 0xffffffffL));
        return header;
    }

    /**
     * Reads a struct header. A version this code knows must have that version's size; a newer one
     * must be at least as large as the newest known.
     */
    public DataHeader readAndValidateDataHeader(DataHeader[] versionArray) {
        DataHeader header = readDataHeader();
        DataHeader newest = versionArray[versionArray.length - 1];
        if (header.elementsOrVersion > newest.elementsOrVersion) {
            if (header.size < newest.size) {
                throw new DeserializationException("Struct of a newer version is too short.");
            }
            return header;
        }
        for (int i = versionArray.length - 1; i >= 0; --i) {
            if (versionArray[i].elementsOrVersion <= header.elementsOrVersion) {
                if (versionArray[i].size != header.size) {
                    break;
                }
                return header;
            }
        }
        throw new DeserializationException("Struct header matches no known version.");
    }

    /** Reads an array header whose elements are pointers; expectedLength -1 takes any length. */
    public DataHeader readDataHeaderForPointerArray(int expectedLength) {
        return readDataHeaderForArray(8, expectedLength);
    }

    private DataHeader readDataHeaderForArray(int elementSize, int expectedLength) {
        DataHeader header = readDataHeader();
        if (header.elementsOrVersion < 0 || header.size
                < DataHeader.HEADER_SIZE + (long) elementSize * header.elementsOrVersion) {
            throw new DeserializationException("Array is shorter than its length.");
        }
        if (expectedLength != -1 && header.elementsOrVersion != expectedLength) {
            throw new DeserializationException("Array has the wrong length.");
        }
        return header;
    }

    /** A decoder on the data the pointer at offset points to, or null for a null pointer. */
    public Decoder readPointer(int offset, boolean nullable) {
        long pointer = readLong(offset);
        if (pointer == 0) {
            if (!nullable) {
                throw new DeserializationException("Null pointer for a non-nullable field.");
            }
            return null;
        }
        long target = mBase + offset + pointer;
        if (pointer < 0 || target > Integer.MAX_VALUE) {
            throw new DeserializationException("Pointer leaves the message.");
        }
        return new Decoder(mData, mValidator, (int) target);
    }

    public String readString(int offset, boolean nullable) {
        Decoder decoder = readPointer(offset, nullable);
        if (decoder == null) {
            return null;
        }
        DataHeader header = decoder.readDataHeaderForArray(1, -1);
        byte[] bytes = new byte[header.elementsOrVersion];
        ByteBuffer data = mData.duplicate();
        data.position(decoder.mBase + DataHeader.HEADER_SIZE);
        data.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    int readInt(int offset) {
        return mData.getInt(mBase + offset);
    }

    long readLong(int offset) {
        return mData.getLong(mBase + offset);
    }
}
