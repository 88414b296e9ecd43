// Stand-in for Chromium's mojo bindings InterfaceControlMessagesHelper: answers the interface
// control messages a stub receives.
// RUN (type -1) carries {24, 0}: a 16-byte input at 8 (size 16 at 8, tag 0 at 12) whose pointer at
// 16 leads to a QueryVersion {8, 0}; the reply carries the same layout with a pointer to
// QueryVersionResult {16, 0}, version (uint32) at 8.
// RUN_OR_CLOSE_PIPE (type -2) carries {24, 0} with a pointer at 16 to RequireVersion {16, 0},
// version at 8.
package org.chromium.mojo.bindings;

import org.chromium.mojo.system.Core;

public class InterfaceControlMessagesHelper {
    private static final int RUN_MESSAGE_ID = -1;
    private static final DataHeader[] PARAMS_VERSIONS = {new DataHeader(24, 0)};
    private static final DataHeader[] QUERY_VERSION_VERSIONS = {new DataHeader(8, 0)};
    private static final DataHeader[] VERSION_STRUCT_VERSIONS = {new DataHeader(16, 0)};

    /** Answers a version query with manager.getVersion(), under the request's id. */
    public static <I extends Interface, P extends Interface.Proxy> boolean handleRun(
            Core core, Interface.Manager<I, P> manager, ServiceMessage message,
            MessageReceiver responder) {
        Decoder params = new Decoder(message.getPayload());
        params.readAndValidateDataHeader(PARAMS_VERSIONS);
        // The input's tag at 12 is never read here, so every run input is answered as a version
        // query; Chromium's helper answers only a QueryVersion input that way.
        params.readPointer(16, false).readAndValidateDataHeader(QUERY_VERSION_VERSIONS);

        MessageHeader header = new MessageHeader(RUN_MESSAGE_ID,
                MessageHeader.MESSAGE_IS_RESPONSE_FLAG, message.getHeader().getRequestId());
        Encoder encoder = new Encoder(core, header.getSize() + 40);
        header.encode(encoder);
        Encoder response = encoder.getEncoderAtDataOffset(PARAMS_VERSIONS[0]);
        response.encode(16, 8);
        response.encode(0, 12);
        response.encodePointerTo(VERSION_STRUCT_VERSIONS[0], 16).encode(manager.getVersion(), 8);
        return responder.accept(encoder.getMessage());
    }

    /** True when the version the peer requires is one this interface has; false closes the pipe. */
    public static <I extends Interface, P extends Interface.Proxy> boolean handleRunOrClosePipe(
            Interface.Manager<I, P> manager, ServiceMessage message) {
        Decoder params = new Decoder(message.getPayload());
        params.readAndValidateDataHeader(PARAMS_VERSIONS);
        Decoder requireVersion = params.readPointer(16, false);
        requireVersion.readAndValidateDataHeader(VERSION_STRUCT_VERSIONS);
        return (requireVersion.readInt(8) & 0xffffffffL) <= manager.getVersion();
    }
}
