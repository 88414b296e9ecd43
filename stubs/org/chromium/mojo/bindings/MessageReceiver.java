// Stand-in for Chromium's mojo bindings MessageReceiver: takes one message.
package org.chromium.mojo.bindings;

public interface MessageReceiver {
    /** Returns whether the message was taken. */
    boolean accept(Message message);
}
