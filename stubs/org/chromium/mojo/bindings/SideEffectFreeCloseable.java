// Stand-in for Chromium's mojo bindings SideEffectFreeCloseable: a Closeable whose close does
// nothing.
package org.chromium.mojo.bindings;

import java.io.Closeable;

public class SideEffectFreeCloseable implements Closeable {
    @Override
    public void close() {
    }
}
