/*
 * Carries a three-method request/response interface over Mojo messages, where each request holds
 * one string or string array and each reply holds one string. On the calling side, Proxy
 * serializes a params struct under a header with the method's ordinal and the expects-response
 * flag. It pairs that request with a ForwardToCallback receiver that validates, decodes and
 * delivers the reply to the caller's callback. On the serving side, Stub checks the header,
 * decodes the params by ordinal and calls the implementation with a ProxyToResponder, which
 * encodes the result as a response stamped with the request's id. MANAGER is the factory that
 * builds Proxy and Stub and names the interface for the control-message helpers.
 */
package org.chromium.mojom.catalog.mojom;

import java.util.Arrays;

import org.chromium.mojo.bindings.BindingsHelper;
import org.chromium.mojo.bindings.DataHeader;
import org.chromium.mojo.bindings.Decoder;
import org.chromium.mojo.bindings.DeserializationException;
import org.chromium.mojo.bindings.Encoder;
import org.chromium.mojo.bindings.Interface;
import org.chromium.mojo.bindings.InterfaceControlMessagesHelper;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.MessageHeader;
import org.chromium.mojo.bindings.MessageReceiver;
import org.chromium.mojo.bindings.MessageReceiverWithResponder;
import org.chromium.mojo.bindings.ServiceMessage;
import org.chromium.mojo.bindings.SideEffectFreeCloseable;
import org.chromium.mojo.bindings.Struct;
import org.chromium.mojo.system.Core;

/**
 * Groups the wire types for the interface. The only per-call state lives in the responder and
 * forwarder objects made for each request.
 */
class Resolver_Internal {
    /**
     * Bindings use this factory to get the interface name and version, to wrap an outgoing
     * receiver in a Proxy, and to wrap a local implementation in a Stub. Both Stub dispatch
     * methods pass it to the control-message helpers.
     */
    public static final Interface.Manager<Resolver, Resolver.Proxy> MANAGER =
            new Interface.Manager<Resolver, Resolver.Proxy>() {
                @Override
                public String getName() {
                    return "catalog::mojom::Resolver";
                }

                @Override
                public int getVersion() {
                    return 0;
                }

                @Override
                public Proxy buildProxy(Core core, MessageReceiverWithResponder messageReceiver) {
                    return new Proxy(core, messageReceiver);
                }

                @Override
                public Stub buildStub(Core core, Resolver impl) {
                    return new Stub(core, impl);
                }

                @Override
                public Resolver[] buildArray(int size) {
                    return new Resolver[size];
                }
            };

    /**
     * These values are the message type written into each header. Proxy writes them on requests,
     * Stub switches on them, and each responder and forwarder pair reuses the same one so a reply
     * is tied to its method. Changing one value must be matched on the other end of the pipe.
     */
    private static final int RESOLVE_INTERFACES_ORDINAL = 0;

    private static final int RESOLVE_MIME_TYPE_ORDINAL = 1;

    private static final int RESOLVE_PROTOCOL_SCHEME_ORDINAL = 2;

    /**
     * Serving-side callback handed to the implementation. Calling it turns the result string into
     * a response message and pushes it into the receiver the stub got with the request.
     */
    static class ResolverResolveProtocolSchemeResponseParamsProxyToResponder
            implements Resolver.ResolveProtocolSchemeResponse {
        private final Core mCore;
        private final MessageReceiver mMessageReceiver;
        /**
         * Taken from the incoming request header and written back into the reply, so the reply can
         * be paired with the request it answers.
         */
        private final long mRequestId;

        ResolverResolveProtocolSchemeResponseParamsProxyToResponder(
                Core core, MessageReceiver messageReceiver, long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        @Override
        public void call(String resolvedMojoName) {
            ResolverResolveProtocolSchemeResponseParams _response =
                    new ResolverResolveProtocolSchemeResponseParams();
            _response.resolvedMojoName = resolvedMojoName;
            // The header joins this method's ordinal with the response flag, which is the exact
            // pair the matching forwarder validates. mCore is used only here, to serialize.
            ServiceMessage _message =
                    _response.serializeWithHeader(
                            mCore,
                            new MessageHeader(
                                    RESOLVE_PROTOCOL_SCHEME_ORDINAL,
                                    MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                                    mRequestId));
            // The boolean from accept is discarded, so a failed send is not reported back to the
            // implementation.
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Caller-side receiver for the reply to a protocol-scheme request. Closing it has no side
     * effect, and it forwards a decoded reply to the caller's callback.
     */
    static class ResolverResolveProtocolSchemeResponseParamsForwardToCallback
            extends SideEffectFreeCloseable implements MessageReceiver {
        private final Resolver.ResolveProtocolSchemeResponse mCallback;

        ResolverResolveProtocolSchemeResponseParamsForwardToCallback(
                Resolver.ResolveProtocolSchemeResponse callback) {
            mCallback = callback;
        }

        @Override
        public boolean accept(Message message) {
            try {
                ServiceMessage messageWithHeader = message.asServiceMessage();
                // A message whose type or flags differ from a response to this method is refused
                // before decoding, so a misrouted reply never reaches this callback. Returning
                // false signals that the message was not handled.
                if (!messageWithHeader
                        .getHeader()
                        .validateHeader(
                                RESOLVE_PROTOCOL_SCHEME_ORDINAL,
                                MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                ResolverResolveProtocolSchemeResponseParams response =
                        ResolverResolveProtocolSchemeResponseParams.deserialize(
                                messageWithHeader.getPayload());
                // Reached only after the header check and decoding both succeed. A
                // DeserializationException skips the callback and returns false instead of
                // propagating.
                mCallback.call(response.resolvedMojoName);
                return true;
            } catch (DeserializationException e) {
                return false;
            }
        }
    }

    /**
     * Wire form of the protocol-scheme reply: a 16-byte struct whose only field is a string
     * pointer at offset 8.
     */
    static final class ResolverResolveProtocolSchemeResponseParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        /**
         * Only version 0 is listed, so readAndValidateDataHeader checks each incoming header
         * against this single size-and-version pair.
         */
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String resolvedMojoName;

        /**
         * Keeps the version read from the wire. The public constructor always builds version 0 for
         * outgoing messages.
         */
        private ResolverResolveProtocolSchemeResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveProtocolSchemeResponseParams() {
            this(0);
        }

        /**
         * Wraps the message in a Decoder and leaves all field work to decode.
         */
        public static ResolverResolveProtocolSchemeResponseParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveProtocolSchemeResponseParams decode(Decoder decoder) {
            // A null decoder gives a null struct rather than an exception. deserialize always
            // passes a fresh, non-null decoder.
            if (decoder == null) {
                return null;
            }
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveProtocolSchemeResponseParams result =
                    new ResolverResolveProtocolSchemeResponseParams(
                            mainDataHeader.elementsOrVersion);
            // The field belongs to version 0, so every non-negative version reads it.
            if (mainDataHeader.elementsOrVersion >= 0) {
                // The false argument marks the string as non-nullable for the decoder.
                result.resolvedMojoName = decoder.readString(8, false);
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // Writes at the same offset 8 that decode reads, so a struct round-trips field for
            // field.
            encoder0.encode(this.resolvedMojoName, 8, false);
        }

        /**
         * Compares only the string, so two structs decoded under different versions but holding
         * the same name are equal.
         */
        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            // Exact class comparison. Because the class is final, this gives the same result as
            // instanceof would.
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveProtocolSchemeResponseParams other =
                    (ResolverResolveProtocolSchemeResponseParams) object;
            return BindingsHelper.equals(this.resolvedMojoName, other.resolvedMojoName);
        }

        @Override
        public int hashCode() {
            int result = 1;
            // Mixing in the class hash keeps the four single-string structs here from hashing
            // alike on equal strings. Worked example: result goes 1, then 31 + classHash, then 31
            // * (31 + classHash) + stringHash.
            result =
                    31 * result
                            + getClass().hashCode();
            result = 31 * result + BindingsHelper.hashCode(this.resolvedMojoName);
            return result;
        }
    }

    /**
     * Request payload for the protocol-scheme call. It has the same 16-byte layout as its reply,
     * with the scheme string at offset 8.
     */
    static final class ResolverResolveProtocolSchemeParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String protocolScheme;

        private ResolverResolveProtocolSchemeParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveProtocolSchemeParams() {
            this(0);
        }

        public static ResolverResolveProtocolSchemeParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveProtocolSchemeParams decode(Decoder decoder) {
            if (decoder == null) {
                return null;
            }
            // Header validation happens before any field is read. A size or version outside
            // VERSION_ARRAY throws, which Stub catches.
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveProtocolSchemeParams result =
                    new ResolverResolveProtocolSchemeParams(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                // Same slot and non-nullable flag that encode uses below.
                result.protocolScheme = decoder.readString(8, false);
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // Mirrors the read in decode; Proxy fills protocolScheme straight from the caller's
            // argument before this runs.
            encoder0.encode(this.protocolScheme, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveProtocolSchemeParams other =
                    (ResolverResolveProtocolSchemeParams) object;
            // Equality rests only on the scheme string; the stored version is ignored.
            return BindingsHelper.equals(this.protocolScheme, other.protocolScheme);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result =
                    31 * result
                            + getClass().hashCode();
            // Same 31-based mixing as the response struct, over the scheme string.
            result = 31 * result + BindingsHelper.hashCode(this.protocolScheme);
            return result;
        }
    }

    /**
     * Same responder pattern as the protocol-scheme one, but stamps RESOLVE_MIME_TYPE_ORDINAL, so
     * only the mime-type forwarder on the caller side accepts the reply.
     */
    static class ResolverResolveMimeTypeResponseParamsProxyToResponder
            implements Resolver.ResolveMimeTypeResponse {
        private final Core mCore;
        private final MessageReceiver mMessageReceiver;
        /**
         * Echoed into the reply header so the reply pairs with the mime-type request that produced
         * it.
         */
        private final long mRequestId;

        ResolverResolveMimeTypeResponseParamsProxyToResponder(
                Core core, MessageReceiver messageReceiver, long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        @Override
        public void call(String resolvedMojoName) {
            ResolverResolveMimeTypeResponseParams _response =
                    new ResolverResolveMimeTypeResponseParams();
            _response.resolvedMojoName = resolvedMojoName;
            // The response flag is set and the expects-response flag is not, which is the reverse
            // of the request header Proxy builds.
            ServiceMessage _message =
                    _response.serializeWithHeader(
                            mCore,
                            new MessageHeader(
                                    RESOLVE_MIME_TYPE_ORDINAL,
                                    MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                                    mRequestId));
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Caller-side receiver for the mime-type reply. It holds no state but the callback, so closing
     * it is a no-op.
     */
    static class ResolverResolveMimeTypeResponseParamsForwardToCallback
            extends SideEffectFreeCloseable implements MessageReceiver {
        private final Resolver.ResolveMimeTypeResponse mCallback;

        ResolverResolveMimeTypeResponseParamsForwardToCallback(
                Resolver.ResolveMimeTypeResponse callback) {
            mCallback = callback;
        }

        @Override
        public boolean accept(Message message) {
            try {
                ServiceMessage messageWithHeader = message.asServiceMessage();
                // A reply stamped with either of the other two ordinals fails here, even though
                // all three response structs share one layout.
                if (!messageWithHeader
                        .getHeader()
                        .validateHeader(
                                RESOLVE_MIME_TYPE_ORDINAL, MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                ResolverResolveMimeTypeResponseParams response =
                        ResolverResolveMimeTypeResponseParams.deserialize(
                                messageWithHeader.getPayload());
                // The callback runs synchronously inside accept, on whatever thread delivers the
                // message.
                mCallback.call(response.resolvedMojoName);
                return true;
            } catch (DeserializationException e) {
                return false;
            }
        }
    }

    /**
     * Reply payload for the mime-type call, laid out like the other single-string structs at 16
     * bytes.
     */
    static final class ResolverResolveMimeTypeResponseParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String resolvedMojoName;

        private ResolverResolveMimeTypeResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveMimeTypeResponseParams() {
            this(0);
        }

        public static ResolverResolveMimeTypeResponseParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveMimeTypeResponseParams decode(Decoder decoder) {
            if (decoder == null) {
                return null;
            }
            // The validated header supplies elementsOrVersion, which the struct keeps as its
            // version.
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveMimeTypeResponseParams result =
                    new ResolverResolveMimeTypeResponseParams(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                // Read only when the version check above admits the field; in this version-0
                // layout that means every valid header.
                result.resolvedMojoName = decoder.readString(8, false);
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // Offset 8 matches decode, keeping the layout symmetric.
            encoder0.encode(this.resolvedMojoName, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveMimeTypeResponseParams other =
                    (ResolverResolveMimeTypeResponseParams) object;
            // Equality ignores version and compares the name only.
            return BindingsHelper.equals(this.resolvedMojoName, other.resolvedMojoName);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result =
                    31 * result
                            + getClass().hashCode();
            // Hash and equals both rest on the same single field, so equal structs hash equally.
            result = 31 * result + BindingsHelper.hashCode(this.resolvedMojoName);
            return result;
        }
    }

    /**
     * Request payload for the mime-type call, carrying the mime type as its one string at offset
     * 8.
     */
    static final class ResolverResolveMimeTypeParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String mimeType;

        private ResolverResolveMimeTypeParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveMimeTypeParams() {
            this(0);
        }

        public static ResolverResolveMimeTypeParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveMimeTypeParams decode(Decoder decoder) {
            if (decoder == null) {
                return null;
            }
            // Rejects a header whose size and version pair is not in VERSION_ARRAY before touching
            // the body.
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveMimeTypeParams result =
                    new ResolverResolveMimeTypeParams(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                // The non-nullable flag means the decoder does not treat a missing string as a
                // valid null here.
                result.mimeType = decoder.readString(8, false);
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // Proxy sets mimeType from the caller's argument, so whatever the caller passes is
            // what gets written here.
            encoder0.encode(this.mimeType, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveMimeTypeParams other = (ResolverResolveMimeTypeParams) object;
            // Structs with equal mime strings are equal regardless of which constructor built
            // them.
            return BindingsHelper.equals(this.mimeType, other.mimeType);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result =
                    31 * result
                            + getClass().hashCode();
            // Combines the class hash with the mime string's hash in the same 31-based chain.
            result = 31 * result + BindingsHelper.hashCode(this.mimeType);
            return result;
        }
    }

    /**
     * Responder for the interfaces call. It has the same shape as the others but stamps
     * RESOLVE_INTERFACES_ORDINAL, and its request carries an array even though the reply is a
     * single string.
     */
    static class ResolverResolveInterfacesResponseParamsProxyToResponder
            implements Resolver.ResolveInterfacesResponse {
        private final Core mCore;
        private final MessageReceiver mMessageReceiver;
        /**
         * The id of the request being answered. Without it the reply header would carry no link to
         * its request.
         */
        private final long mRequestId;

        ResolverResolveInterfacesResponseParamsProxyToResponder(
                Core core, MessageReceiver messageReceiver, long requestId) {
            mCore = core;
            mMessageReceiver = messageReceiver;
            mRequestId = requestId;
        }

        @Override
        public void call(String resolvedMojoName) {
            ResolverResolveInterfacesResponseParams _response =
                    new ResolverResolveInterfacesResponseParams();
            _response.resolvedMojoName = resolvedMojoName;
            // Built fresh on each call, so calling the responder twice would send two separate
            // response messages.
            ServiceMessage _message =
                    _response.serializeWithHeader(
                            mCore,
                            new MessageHeader(
                                    RESOLVE_INTERFACES_ORDINAL,
                                    MessageHeader.MESSAGE_IS_RESPONSE_FLAG,
                                    mRequestId));
            mMessageReceiver.accept(_message);
        }
    }

    /**
     * Caller-side receiver for the interfaces reply. Stub never creates it; only
     * Proxy.resolveInterfaces does.
     */
    static class ResolverResolveInterfacesResponseParamsForwardToCallback
            extends SideEffectFreeCloseable implements MessageReceiver {
        private final Resolver.ResolveInterfacesResponse mCallback;

        ResolverResolveInterfacesResponseParamsForwardToCallback(
                Resolver.ResolveInterfacesResponse callback) {
            mCallback = callback;
        }

        @Override
        public boolean accept(Message message) {
            try {
                ServiceMessage messageWithHeader = message.asServiceMessage();
                // Checks for both the interfaces ordinal and the response flag; anything else is
                // refused undecoded.
                if (!messageWithHeader
                        .getHeader()
                        .validateHeader(
                                RESOLVE_INTERFACES_ORDINAL, MessageHeader.MESSAGE_IS_RESPONSE_FLAG)) {
                    return false;
                }
                ResolverResolveInterfacesResponseParams response =
                        ResolverResolveInterfacesResponseParams.deserialize(
                                messageWithHeader.getPayload());
                // The callback receives only the name; the decoded struct and its version are
                // dropped.
                mCallback.call(response.resolvedMojoName);
                return true;
            } catch (DeserializationException e) {
                return false;
            }
        }
    }

    /**
     * Reply payload for the interfaces call: one string at offset 8 in a 16-byte struct, the same
     * as the other replies.
     */
    static final class ResolverResolveInterfacesResponseParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String resolvedMojoName;

        private ResolverResolveInterfacesResponseParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveInterfacesResponseParams() {
            this(0);
        }

        public static ResolverResolveInterfacesResponseParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveInterfacesResponseParams decode(Decoder decoder) {
            if (decoder == null) {
                return null;
            }
            // A header outside the single listed version throws DeserializationException out of
            // decode.
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveInterfacesResponseParams result =
                    new ResolverResolveInterfacesResponseParams(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                // Read for any non-negative version, so the name is filled for every accepted
                // header.
                result.resolvedMojoName = decoder.readString(8, false);
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // The reply is encoded exactly as the other two replies are; only the header ordinal
            // tells them apart.
            encoder0.encode(this.resolvedMojoName, 8, false);
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveInterfacesResponseParams other =
                    (ResolverResolveInterfacesResponseParams) object;
            // Equal when both names match under BindingsHelper.equals.
            return BindingsHelper.equals(this.resolvedMojoName, other.resolvedMojoName);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result =
                    31 * result
                            + getClass().hashCode();
            // Chains the class hash with the name's hash.
            result = 31 * result + BindingsHelper.hashCode(this.resolvedMojoName);
            return result;
        }
    }

    /**
     * Request payload whose field is a pointer to an array of string pointers, so encode and
     * decode walk every element instead of handling one string.
     */
    static final class ResolverResolveInterfacesParams extends Struct {

        private static final int STRUCT_SIZE = 16;
        private static final DataHeader[] VERSION_ARRAY =
                new DataHeader[] {new DataHeader(STRUCT_SIZE, 0)};
        private static final DataHeader DEFAULT_STRUCT_INFO = VERSION_ARRAY[0];

        public String[] interfaces;

        private ResolverResolveInterfacesParams(int version) {
            super(STRUCT_SIZE, version);
        }

        public ResolverResolveInterfacesParams() {
            this(0);
        }

        public static ResolverResolveInterfacesParams deserialize(Message message) {
            return decode(new Decoder(message));
        }

        public static ResolverResolveInterfacesParams decode(Decoder decoder) {
            if (decoder == null) {
                return null;
            }
            DataHeader mainDataHeader = decoder.readAndValidateDataHeader(VERSION_ARRAY);
            ResolverResolveInterfacesParams result =
                    new ResolverResolveInterfacesParams(mainDataHeader.elementsOrVersion);
            if (mainDataHeader.elementsOrVersion >= 0) {
                // Follows the pointer stored at offset 8 to the separately laid out array.
                Decoder decoder1 = decoder.readPointer(8, false);
                {
                    // -1 is passed as the expected length, the same value encode uses. The count
                    // read from the array header then sizes the Java array, so a zero count yields
                    // an empty array.
                    DataHeader si1 = decoder1.readDataHeaderForPointerArray(-1);
                    result.interfaces = new String[si1.elementsOrVersion];
                    for (int i1 = 0; i1 < si1.elementsOrVersion; ++i1) {
                        // Each element is an 8-byte pointer after the array header. Element 2, for
                        // example, is read at 2 * 8 + DataHeader.HEADER_SIZE, which is 16 bytes
                        // plus the header size.
                        result.interfaces[i1] = decoder1.readString(((i1 * 8) + DataHeader.HEADER_SIZE), false);
                    }
                }
            }
            return result;
        }

        @Override
        protected final void encode(Encoder encoder) {
            Encoder encoder0 = encoder.getEncoderAtDataOffset(DEFAULT_STRUCT_INFO);
            // A null array is written as a null pointer at offset 8, not as an empty array.
            if (this.interfaces == null) {
                encoder0.encodeNullPointer(8, false);
            } else {
                // Allocates the array with the Java length and 8-byte slots, and returns an
                // encoder positioned over the array so the elements can be written into it.
                Encoder encoder1 = encoder0.encodePointerArray(this.interfaces.length, 8, -1);
                for (int i0 = 0; i0 < this.interfaces.length; ++i0) {
                    // Uses the same offset formula as decode, so element i is read back at index
                    // i.
                    encoder1.encode(this.interfaces[i0], ((i0 * 8) + DataHeader.HEADER_SIZE), false);
                }
            }
        }

        @Override
        public boolean equals(Object object) {
            if (object == this) {
                return true;
            }
            if (object == null) {
                return false;
            }
            if (getClass() != object.getClass()) {
                return false;
            }
            ResolverResolveInterfacesParams other = (ResolverResolveInterfacesParams) object;
            // deepEquals compares element by element, so two separately built arrays holding the
            // same strings in the same order are equal, and two null arrays are equal too.
            return Arrays.deepEquals(this.interfaces, other.interfaces);
        }

        @Override
        public int hashCode() {
            int result = 1;
            result =
                    31 * result
                            + getClass().hashCode();
            // deepHashCode is content-based, keeping the hash consistent with the deepEquals used
            // above.
            result = 31 * result + Arrays.deepHashCode(this.interfaces);
            return result;
        }
    }

    /**
     * Serving-side dispatcher that turns incoming messages into calls on the wrapped
     * implementation.
     */
    static final class Stub extends Interface.Stub<Resolver> {

        Stub(Core core, Resolver impl) {
            super(core, impl);
        }

        /**
         * Handles messages that want no reply. This interface has no such method, so the
         * close-pipe control message is the only one acted on and everything else returns false.
         */
        @Override
        public boolean accept(Message message) {
            try {
                ServiceMessage messageWithHeader = message.asServiceMessage();
                MessageHeader header = messageWithHeader.getHeader();
                // 0 requires that no flags be set. A request carrying the expects-response flag is
                // therefore refused here and has to arrive through acceptWithResponder.
                if (!header.validateHeader(0)) {
                    return false;
                }
                switch (header.getType()) {
                    // Interface control message: run or close pipe.
                    case -2:
                        return InterfaceControlMessagesHelper.handleRunOrClosePipe(
                                Resolver_Internal.MANAGER, messageWithHeader);
                }
            } catch (DeserializationException e) {
                // Decoding failures are printed and reported as unhandled rather than thrown to
                // the dispatcher.
                System.err.println(e.toString());
            }
            return false;
        }

        @Override
        public boolean acceptWithResponder(Message message, MessageReceiver receiver) {
            try {
                ServiceMessage messageWithHeader = message.asServiceMessage();
                MessageHeader header = messageWithHeader.getHeader();
                // Only messages flagged as expecting a response are dispatched, which matches the
                // flag Proxy sets on every request.
                if (!header.validateHeader(MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG)) {
                    return false;
                }
                switch (header.getType()) {
                    case RESOLVE_INTERFACES_ORDINAL:
                        {
                            // If decoding throws, the implementation is never called and the catch
                            // below returns false.
                            ResolverResolveInterfacesParams data =
                                    ResolverResolveInterfacesParams.deserialize(
                                            messageWithHeader.getPayload());
                                    // The responder holds the receiver and the request id, so the
                                    // implementation can reply after this method has already
                                    // returned true.
                                    getImpl().resolveInterfaces(
                                            data.interfaces,
                                            new ResolverResolveInterfacesResponseParamsProxyToResponder(
                                                    getCore(),
                                                    receiver,
                                                    header.getRequestId()));
                            return true;
                        }
                    case RESOLVE_MIME_TYPE_ORDINAL:
                        {
                            // The payload is decoded as mime-type params purely because of the
                            // ordinal in the header.
                            ResolverResolveMimeTypeParams data =
                                    ResolverResolveMimeTypeParams.deserialize(
                                            messageWithHeader.getPayload());
                                    // The implementation gets the decoded string and a responder
                                    // that answers under the mime-type ordinal.
                                    getImpl().resolveMimeType(
                                            data.mimeType,
                                            new ResolverResolveMimeTypeResponseParamsProxyToResponder(
                                                    getCore(),
                                                    receiver,
                                                    header.getRequestId()));
                            return true;
                        }
                    case RESOLVE_PROTOCOL_SCHEME_ORDINAL:
                        {
                            // Same decode-then-dispatch steps as the two cases above, for the
                            // protocol scheme.
                            ResolverResolveProtocolSchemeParams data =
                                    ResolverResolveProtocolSchemeParams.deserialize(
                                            messageWithHeader.getPayload());
                                    // The responder stamps the protocol-scheme ordinal, so only
                                    // the caller's protocol-scheme forwarder accepts the reply.
                                    getImpl().resolveProtocolScheme(
                                            data.protocolScheme,
                                            new ResolverResolveProtocolSchemeResponseParamsProxyToResponder(
                                                    getCore(),
                                                    receiver,
                                                    header.getRequestId()));
                            return true;
                        }
                    // Interface control message: run.
                    case -1:
                        // Unlike the close-pipe case in accept, this helper gets the core and the
                        // receiver, because the run message is answered with a reply of its own.
                        return InterfaceControlMessagesHelper.handleRun(
                                getCore(),
                                Resolver_Internal.MANAGER,
                                messageWithHeader,
                                receiver);
                }
                // Any ordinal not handled above is refused, and the caller sees false.
                return false;
            } catch (DeserializationException e) {
                System.err.println(e.toString());
                return false;
            }
        }
    }

    /**
     * Caller-side implementation of the interface. Each method fills a params struct, serializes
     * it with a request header, and registers a forwarder to receive the reply.
     */
    static final class Proxy extends Interface.AbstractProxy implements Resolver.Proxy {

        Proxy(Core core, MessageReceiverWithResponder messageReceiver) {
            super(core, messageReceiver);
        }

        @Override
        public void resolveInterfaces(
                String[] interfaces, Resolver.ResolveInterfacesResponse callback) {
            ResolverResolveInterfacesParams _message = new ResolverResolveInterfacesParams();
            // The caller's array reference is stored as is and serialized right after, inside this
            // call.
            _message.interfaces = interfaces;
            // The request id is sent as 0L. The serving-side responder echoes whatever id the
            // delivered header carries, and the forwarder given here is the object meant to
            // receive that reply.
            getProxyHandler()
                    .getMessageReceiver()
                    .acceptWithResponder(
                            _message.serializeWithHeader(
                                    getProxyHandler().getCore(),
                                    new MessageHeader(
                                            RESOLVE_INTERFACES_ORDINAL,
                                            MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG,
                                            0L)),
                            new ResolverResolveInterfacesResponseParamsForwardToCallback(callback));
        }

        @Override
        public void resolveMimeType(String mimeType, Resolver.ResolveMimeTypeResponse callback) {
            // Same send path as resolveInterfaces, with a single string in place of the array.
            ResolverResolveMimeTypeParams _message = new ResolverResolveMimeTypeParams();
            _message.mimeType = mimeType;
            // The expects-response flag is what makes Stub route this request through
            // acceptWithResponder rather than accept.
            getProxyHandler()
                    .getMessageReceiver()
                    .acceptWithResponder(
                            _message.serializeWithHeader(
                                    getProxyHandler().getCore(),
                                    new MessageHeader(
                                            RESOLVE_MIME_TYPE_ORDINAL, MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG, 0L)),
                            new ResolverResolveMimeTypeResponseParamsForwardToCallback(callback));
        }

        @Override
        public void resolveProtocolScheme(
                String protocolScheme, Resolver.ResolveProtocolSchemeResponse callback) {
            // Builds a version-0 struct, since the public constructor always uses version 0.
            ResolverResolveProtocolSchemeParams _message =
                    new ResolverResolveProtocolSchemeParams();
            _message.protocolScheme = protocolScheme;
            // The forwarder wraps the caller's callback and only runs it for a valid
            // protocol-scheme response.
            getProxyHandler()
                    .getMessageReceiver()
                    .acceptWithResponder(
                            _message.serializeWithHeader(
                                    getProxyHandler().getCore(),
                                    new MessageHeader(
                                            RESOLVE_PROTOCOL_SCHEME_ORDINAL,
                                            MessageHeader.MESSAGE_EXPECTS_RESPONSE_FLAG,
                                            0L)),
                            new ResolverResolveProtocolSchemeResponseParamsForwardToCallback(
                                    callback));
        }
    }
}
