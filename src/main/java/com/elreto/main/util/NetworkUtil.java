/*
 * Resolves a host name or literal address, blocking on a DNS lookup when a name is given.
 */
package com.elreto.main.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkUtil {
    // 解析主机名或 IP 地址
    public static InetAddress getInetAddress(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
