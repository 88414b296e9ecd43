// Stand-in for Chromium's mojo bindings MessageReceiverWithResponder: takes a request together with
// the receiver its reply goes to.
package org.chromium.mojo.bindings;

public interface MessageReceiverWithResponder extends MessageReceiver {
    boolean acceptWithResponder(Message message, MessageReceiver responder);
}
