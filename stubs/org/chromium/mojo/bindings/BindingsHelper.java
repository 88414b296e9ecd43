// Stand-in for Chromium's mojo bindings BindingsHelper: the null-safe equals and hashCode used by
// generated structs.
package org.chromium.mojo.bindings;

public class BindingsHelper {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }
}
