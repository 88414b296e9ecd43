// Stand-in for Chromium's mojo bindings Interface: the base of mojo interfaces, with the client side
// (Proxy, AbstractProxy), the service side (Stub) and the Manager that builds both.
package org.chromium.mojo.bindings;

import org.chromium.mojo.system.Core;

/**
 * Chromium's Interface extends Closeable and ConnectionErrorHandler; this stub declares neither,
 * so implementations here need no close or error hook.
 */
public interface Interface {

    /** The client side of an interface: its calls become messages. */
    interface Proxy extends Interface {
    }

    /** Base of generated proxies: sends each call's message to the receiver it was built with. */
    abstract class AbstractProxy implements Proxy {
        /** What a proxy sends through. */
        public static class HandlerImpl {
            private final Core mCore;
            private final MessageReceiverWithResponder mMessageReceiver;

            HandlerImpl(Core core, MessageReceiverWithResponder messageReceiver) {
                mCore = core;
                mMessageReceiver = messageReceiver;
            }

            public Core getCore() {
                return mCore;
            }

            public MessageReceiverWithResponder getMessageReceiver() {
                return mMessageReceiver;
            }
        }

        private final HandlerImpl mHandler;

        protected AbstractProxy(Core core, MessageReceiverWithResponder messageReceiver) {
            mHandler = new HandlerImpl(core, messageReceiver);
        }

        public HandlerImpl getProxyHandler() {
            return mHandler;
        }
    }

    /** Base of generated stubs: takes messages and calls the implementation. */
    abstract class Stub<I extends Interface> implements MessageReceiverWithResponder {
        private final Core mCore;
        private final I mImpl;

        public Stub(Core core, I impl) {
            mCore = core;
            mImpl = impl;
        }

        protected Core getCore() {
            return mCore;
        }

        protected I getImpl() {
            return mImpl;
        }
    }

    /** Names an interface and builds its proxies and stubs. */
    abstract class Manager<I extends Interface, P extends Interface.Proxy> {
        public abstract String getName();

        public abstract int getVersion();

        /** A proxy whose calls go to messageReceiver as messages. */
        public abstract P buildProxy(Core core, MessageReceiverWithResponder messageReceiver);

        /** A stub that hands the messages it takes to impl. */
        public abstract Interface.Stub<I> buildStub(Core core, I impl);

        public abstract I[] buildArray(int size);
    }
}
