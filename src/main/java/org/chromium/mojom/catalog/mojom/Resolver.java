/*
 * Each method takes a name and a callback, and the resolved service name arrives later through the
 * callback instead of a return value. MANAGER, taken from Resolver_Internal, is the shared handle
 * for building proxies of this interface.
 */
package org.chromium.mojom.catalog.mojom;

import org.chromium.mojo.bindings.Interface;

/**
 * Resolves interface names, mime types and protocol schemes to the name of the mojo service that
 * handles them. Each answer comes back through the call's callback.
 */
public interface Resolver extends Interface {

    /**
     * The client side, built by MANAGER.buildProxy: each call is sent as a message.
     */
    interface Proxy extends Resolver, Interface.Proxy {
    }

    Interface.Manager<Resolver, Resolver.Proxy> MANAGER = Resolver_Internal.MANAGER;

    /**
     * Several interface names go in, and one resolved service name comes back.
     */
    void resolveInterfaces(String[] interfaces, ResolveInterfacesResponse callback);

    interface ResolveInterfacesResponse {
        void call(String resolvedMojoName);
    }

    void resolveMimeType(String mimeType, ResolveMimeTypeResponse callback);

    interface ResolveMimeTypeResponse {
        void call(String resolvedMojoName);
    }

    void resolveProtocolScheme(String protocolScheme, ResolveProtocolSchemeResponse callback);

    interface ResolveProtocolSchemeResponse {
        void call(String resolvedMojoName);
    }
}
