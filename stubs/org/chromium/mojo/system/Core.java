// Stand-in for Chromium's mojo system API (org.chromium.mojo.system.Core). The bindings here only
// carry it along; messages cross as plain byte buffers, so it declares nothing.
package org.chromium.mojo.system;

public interface Core {
}
