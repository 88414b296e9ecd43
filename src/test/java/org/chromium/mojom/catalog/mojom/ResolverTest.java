/*
 * Runs the generated Resolver binding end to end without a real message pipe. A proxy sends each
 * call to Pipe, which copies the message bytes and hands them to a stub over impl. The reply goes
 * back the same way, so every request and answer is encoded, copied and decoded. impl records each
 * method it runs in calls and builds its answer from its argument, so a wrong dispatch or a lost
 * argument shows up in answers. The tests check round trips and the exact request layout, refusal
 * of altered replies and requests, and the interface-control version messages.
 */
package org.chromium.mojom.catalog.mojom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.chromium.mojo.bindings.Interface;
import org.chromium.mojo.bindings.Message;
import org.chromium.mojo.bindings.MessageReceiver;
import org.chromium.mojo.bindings.MessageReceiverWithResponder;
import org.junit.Test;

public class ResolverTest {
    /**
     * Names of the impl methods that ran; an empty list proves a refused or control message never
     * reached impl.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Strings delivered to the proxy's callbacks; it stays empty when every reply is refused.
     */
    private final List<String> answers = new ArrayList<>();

    /** Answers from its input, so each answer shows which method got which argument. */
    private final Resolver impl = new Resolver() {
        @Override
        public void resolveInterfaces(String[] interfaces, ResolveInterfacesResponse callback) {
            calls.add("interfaces");
            callback.call("svc:" + String.join("+", interfaces));
        }

        @Override
        public void resolveMimeType(String mimeType, ResolveMimeTypeResponse callback) {
            calls.add("mime");
            callback.call("mime:" + mimeType);
        }

        @Override
        public void resolveProtocolScheme(String scheme, ResolveProtocolSchemeResponse callback) {
            calls.add("scheme");
            callback.call("scheme:" + scheme);
        }
    };

    /** The message pipe's part: each message crosses as a copy of its bytes, both ways. */
    private class Pipe implements MessageReceiverWithResponder {
        /**
         * Every message Pipe gets ends at this stub, which decodes it and calls impl; tests also
         * call it directly with handmade bytes.
         */
        final Interface.Stub<Resolver> stub = Resolver.MANAGER.buildStub(null, impl);
        /**
         * Copies of every request in the order sent, logged before the stub decodes them, so even
         * refused requests can be read or replayed.
         */
        final List<ByteBuffer> sent = new ArrayList<>();
        /**
         * Applied to each reply's copy before the proxy's responder sees it; the default leaves
         * the bytes as they are.
         */
        Consumer<ByteBuffer> alterReply = reply -> { };
        /**
         * One entry per reply, telling whether the proxy's responder accepted it.
         */
        final List<Boolean> repliesTaken = new ArrayList<>();

        @Override
        public boolean accept(Message message) {
            return stub.accept(cross(message, sent));
        }

        @Override
        public boolean acceptWithResponder(Message message, MessageReceiver responder) {
            // The reply is copied so alterReply can change the bytes the proxy decodes without
            // touching the stub's buffer. The stub is always told true, so a refused reply shows
            // only in repliesTaken.
            return stub.acceptWithResponder(cross(message, sent), reply -> {
                ByteBuffer bytes = copy(reply);
                alterReply.accept(bytes);
                repliesTaken.add(responder.accept(new Message(bytes)));
                return true;
            });
        }
    }

    private static ByteBuffer copy(Message message) {
        // Duplicating leaves the original message's position where it was, so the stub or
        // responder still reads it whole.
        ByteBuffer data = message.getData().duplicate();
        // Mojo's wire format is little-endian, and ByteBuffer.allocate starts big-endian, so
        // without this order the tests' getInt and getLong reads would come out byte-swapped.
        ByteBuffer bytes = ByteBuffer.allocate(data.remaining()).order(ByteOrder.LITTLE_ENDIAN);
        // flip sets the limit to the copied length and the position back to 0, ready to be read.
        bytes.put(data).flip();
        return bytes;
    }

    private static Message cross(Message message, List<ByteBuffer> log) {
        ByteBuffer bytes = copy(message);
        log.add(bytes);
        // The stub gets a duplicate, so decoding moves only that view's position and the logged
        // buffer keeps position 0 for later reads.
        return new Message(bytes.duplicate());
    }

    private static ByteBuffer buffer(int size) {
        // Zero-filled, so a handmade message needs puts only for its non-zero fields; absolute
        // puts leave the position at 0.
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    @Test
    public void eachMethodGetsTheImplementationsAnswerAcrossBytes() {
        Pipe pipe = new Pipe();
        // The whole chain from proxy to pipe, stub, impl and back through the responder runs on
        // this thread, so each answer is in answers as soon as its call returns.
        Resolver.Proxy proxy = Resolver.MANAGER.buildProxy(null, pipe);

        // The non-ASCII name checks that strings survive UTF-8 encoding and decoding.
        proxy.resolveInterfaces(new String[] {"a.B", "ç.D"}, answers::add);
        // An empty array still crosses, and String.join gives "", hence "svc:".
        proxy.resolveInterfaces(new String[0], answers::add);
        proxy.resolveMimeType("text/plain", answers::add);
        proxy.resolveProtocolScheme("mailto", answers::add);

        assertEquals(Arrays.asList("svc:a.B+ç.D", "svc:", "mime:text/plain", "scheme:mailto"),
                answers);
        assertEquals(Arrays.asList(true, true, true, true), pipe.repliesTaken);
        // The mime request as it crossed: header {32, v1} type 1 flags 1, params {16, v0} whose
        // pointer at 8 leads to the string array {8 + 10, 10} right behind it.
        ByteBuffer mime = pipe.sent.get(2);
        // 72 = 32 header + 16 params + 24 for the 18-byte string array padded to 8-byte alignment.
        assertEquals(72, mime.limit());
        assertEquals(32, mime.getInt(0));
        assertEquals(1, mime.getInt(4));
        assertEquals(1, mime.getInt(12));
        assertEquals(1, mime.getInt(16));
        assertEquals(16, mime.getInt(32));
        // Pointers are relative to their own position: 40 + 8 = 48, where the string array's
        // header starts.
        assertEquals(8L, mime.getLong(40));
        // 18 = 8-byte array header + 10 bytes of "text/plain".
        assertEquals(18, mime.getInt(48));
        assertEquals(10, mime.getInt(52));
        assertEquals('t', mime.get(56));
        // A null array takes the null-pointer path, which a non-nullable field refuses.
        assertThrows(RuntimeException.class, () -> proxy.resolveInterfaces(null, answers::add));
        // Still 4: the null array fails while encoding, before anything reaches the pipe.
        assertEquals(4, pipe.sent.size());
    }

    @Test
    public void replyWithWrongOrdinalFlagsOrPayloadIsRefused() {
        Pipe pipe = new Pipe();
        Resolver.Proxy proxy = Resolver.MANAGER.buildProxy(null, pipe);
        List<Consumer<ByteBuffer>> faults = Arrays.asList(
                reply -> reply.putInt(12, 2),   // resolveProtocolScheme's ordinal
                reply -> reply.putInt(16, 1),   // a request, not a response
                reply -> reply.putLong(40, 0)); // null string
        // Each call gets the next fault; the request is still valid, so impl runs every time, and
        // only the proxy's reply check fails.
        for (Consumer<ByteBuffer> fault : faults) {
            pipe.alterReply = fault;
            proxy.resolveMimeType("text/html", answers::add);
        }
        assertEquals(Arrays.asList(false, false, false), pipe.repliesTaken);
        // 3 runs prove the requests were accepted and only the altered replies were refused.
        assertEquals(3, calls.size());
        assertTrue(answers.isEmpty());
    }

    @Test
    public void requestWithMismatchedHeaderIsRefused() {
        Pipe pipe = new Pipe();
        Resolver.MANAGER.buildProxy(null, pipe).resolveProtocolScheme("ftp", answers::add);
        ByteBuffer valid = pipe.sent.get(0);
        // Drops the "scheme" entry of the valid call, so the check at the end sees only what the
        // altered requests caused.
        calls.clear();
        List<Consumer<ByteBuffer>> faults = Arrays.asList(
                request -> request.putInt(16, 0),  // no response expected
                request -> request.putInt(12, 7),  // no such method
                request -> request.putInt(32, 8)); // params too short for their version
        for (Consumer<ByteBuffer> fault : faults) {
            // A fresh copy per fault keeps faults from piling up; reading valid through a
            // duplicate keeps its position at 0 for the next copy.
            ByteBuffer request = buffer(valid.limit()).put(valid.duplicate()).flip();
            fault.accept(request);
            // The stub refuses before running impl, so this responder is never called.
            assertFalse(pipe.stub.acceptWithResponder(new Message(request), reply -> true));
        }
        // Without a responder no method is run.
        assertFalse(pipe.stub.accept(new Message(valid.duplicate())));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void interfaceVersionControlMessagesAnswerVersionZero() {
        // Control messages go straight to a stub here; no proxy or Pipe is needed.
        Interface.Stub<Resolver> stub = Resolver.MANAGER.buildStub(null, impl);
        // RUN (-1) expecting a response, request id 77: params {24, v0}, input size 16 tag 0,
        // pointer to QueryVersion {8, v0}.
        ByteBuffer run = buffer(64).putInt(0, 32).putInt(4, 1).putInt(12, -1).putInt(16, 1)
                .putLong(24, 77).putInt(32, 24).putInt(40, 16).putLong(48, 8).putInt(56, 8);
        List<ByteBuffer> replies = new ArrayList<>();
        assertTrue(stub.acceptWithResponder(new Message(run),
                reply -> replies.add(copy(reply))));
        ByteBuffer reply = replies.get(0);
        // The reply keeps name -1, sets flags 2 for a response and carries back request id 77 so a
        // caller can match it.
        assertEquals(-1, reply.getInt(12));
        assertEquals(2, reply.getInt(16));
        assertEquals(77L, reply.getLong(24));
        // Same relative-pointer rule as requests: the offset is counted from the pointer's
        // position 48.
        int result = 48 + (int) reply.getLong(48);
        assertEquals(16, reply.getInt(result));
        // 16 is the result struct's size, and the version field 8 bytes further on holds the
        // interface version, 0.
        assertEquals(0, reply.getInt(result + 8));

        // RUN_OR_CLOSE_PIPE (-2), no response: params {24, v0} pointing to RequireVersion {16, v0}.
        for (int required = 0; required <= 1; required++) {
            // Without an expected response the header is 24 bytes and has no request id, so params
            // start at 24; the pointer at 40 holds 8, which puts RequireVersion at 48 and its
            // version at 56.
            ByteBuffer require = buffer(64).putInt(0, 24).putInt(12, -2).putInt(24, 24)
                    .putInt(32, 16).putLong(40, 8).putInt(48, 16).putInt(56, required);
            // Requiring version 0 matches the interface version reported above and is accepted;
            // requiring 1 exceeds it and is refused.
            assertEquals(required == 0, stub.accept(new Message(require)));
        }
        // Neither kind of control message reaches impl.
        assertTrue(calls.isEmpty());
    }
}
