// Stand-in for Chromium's mojo bindings Struct: base of the generated structs, which write their
// fields through an Encoder.
package org.chromium.mojo.bindings;

import org.chromium.mojo.system.Core;

public abstract class Struct {
    private final int mEncodedBaseSize;

    protected Struct(int encodedBaseSize, int version) {
        // version is dropped here, while Chromium's Struct keeps it alongside the base size.
        mEncodedBaseSize = encodedBaseSize;
    }

    protected abstract void encode(Encoder encoder);

    /** The header followed by this struct (and what it points to), as one message. */
    public ServiceMessage serializeWithHeader(Core core, MessageHeader header) {
        Encoder encoder = new Encoder(core, header.getSize() + mEncodedBaseSize);
        header.encode(encoder);
        encode(encoder);
        return new ServiceMessage(encoder.getMessage(), header);
    }
}
