// Stand-in for Chromium's mojo bindings DeserializationException: thrown when incoming bytes do not
// hold a valid message (unchecked).
package org.chromium.mojo.bindings;

public class DeserializationException extends RuntimeException {
    public DeserializationException(String message) {
        super(message);
    }
}
